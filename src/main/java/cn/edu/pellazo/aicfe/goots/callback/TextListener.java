/*
 * Callback interface that delivers either text alone or text paired with a URL string.
 */
package cn.edu.pellazo.aicfe.goots.callback;

public interface TextListener {
    void onText(String content);

    void onTextPair(String text, String url);
}
