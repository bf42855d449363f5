// Part of the stand-in for the app's web API: the market pair page (issue 21).
package stubserver;

final class MarketRoutes {

    static void register(Routes routes, State state) {
    }
}
