// Part of the stand-in for the app's web API: news, flashes and courses (issue 19).
package stubserver;

final class NewsRoutes {

    static void register(Routes routes, State state) {
    }
}
