package cn.fenlavo.qfhx;

/** Answer of an HttpClient request, handed back on the main thread. */
public interface HttpCallback {
    void onSuccess(Object data);

    void onFail(Object data);
}
