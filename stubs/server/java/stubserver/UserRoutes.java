// Part of the stand-in for the app's web API: the "me" tab: login, registration, account, favourites, my lists (issue 15).
package stubserver;

final class UserRoutes {

    static void register(Routes routes, State state) {
    }
}
