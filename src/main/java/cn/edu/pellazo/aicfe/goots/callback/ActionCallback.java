/*
 * Callback interface that reports a typed server response string or a typed exception.
 */
package cn.edu.pellazo.aicfe.goots.callback;

public interface ActionCallback {
    //完成服务器交互
    void onMessage(int type, String data);

    //错误
    void onError(int type, Exception e);
}
