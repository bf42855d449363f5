// Part of the stand-in for the app's web API: home, profiles, search and the app-wide popups (issue 16).
package stubserver;

final class HomeRoutes {

    static void register(Routes routes, State state) {
    }
}
