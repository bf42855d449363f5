// Part of the stand-in for the app's web API: the answer shape {"code":0,"msg":"...","data":...} that GankResponse reads.
package stubserver;

public final class Answer {
    final int code;
    final String msg;
    final Object data;

    private Answer(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Answer ok(Object data) {
        return new Answer(0, "成功", data);
    }

    public static Answer of(int code, String msg, Object data) {
        return new Answer(code, msg, data);
    }
}
