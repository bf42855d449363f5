// Part of the stand-in for the app's web API: the path registry. Each area registers its paths from its own class
// (CoreRoutes, ...), called from the StubServer constructor.
package stubserver;

import java.util.HashMap;
import java.util.Map;

public final class Routes {

    public interface Route {
        Answer handle(Req req) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();

    /** path without the leading slash, e.g. "index/check_version" */
    public void add(String path, Route route) {
        routes.put(path, route);
    }

    Route find(String path) {
        return routes.get(path);
    }
}
