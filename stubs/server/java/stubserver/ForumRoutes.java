// Part of the stand-in for the app's web API: the forum: boards, topics, posting and replies (issue 17).
package stubserver;

final class ForumRoutes {

    static void register(Routes routes, State state) {
    }
}
