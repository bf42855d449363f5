// Part of the stand-in for the app's web API: brands, products and reviews (issue 18).
package stubserver;

final class BrandRoutes {

    static void register(Routes routes, State state) {
    }
}
