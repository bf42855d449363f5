// Part of the stand-in for the app's web API: messages and chat (issue 20).
package stubserver;

final class MsgRoutes {

    static void register(Routes routes, State state) {
    }
}
