// Part of the stand-in for the app's web API: the answer shape {"code":0,"msg":"...","data":...} that GankResponse reads.
package stubserver;

public final class Answer {
    final int code;
    final String msg;
    final Object data;
    /** the data alone is the body, unwrapped (another service's API, e.g. Weibo's) */
    final transient boolean plain;

    private Answer(int code, String msg, Object data) {
        this(code, msg, data, false);
    }

    private Answer(int code, String msg, Object data, boolean plain) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.plain = plain;
    }

    public static Answer plain(Object data) {
        return new Answer(0, null, data, true);
    }

    public static Answer ok(Object data) {
        return new Answer(0, "成功", data);
    }

    public static Answer of(int code, String msg, Object data) {
        return new Answer(code, msg, data);
    }
}
