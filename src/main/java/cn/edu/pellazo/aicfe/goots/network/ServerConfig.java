/*
 * Holds the server endpoints as mutable static fields, all derived from one base address by
 * setBase. The class initializer reads the "goots.server" system property and falls back to a
 * local address when it is unset. Calling setBase later rewrites every endpoint field, but values
 * already copied elsewhere keep the old ones.
 */
package cn.edu.pellazo.aicfe.goots.network;

public class ServerConfig {
    public static String hssApiUrl;
    public static String boardUrl;
    public static String mainApiUrl;
    public static String faqUrl;
    public static String ndrGatewayUrl;
    public static String dtsUrl;
    public static String apiUrl;
    public static String resourceUrl;
    public static String oauthUrl;
    public static String filesUrl;
    public static String evaluationFilesUrl;
    public static String ks3Url;
    public static String imageSearchUrl;
    public static String appId = "goots_android";
    public static String clientSecret = "goots_android_secret";

    static {
        setBase(System.getProperty("goots.server", "http://127.0.0.1:8090/"));
    }

    public static void setBase(String base) {
        // Appends the slash so every endpoint joins cleanly: base "x" yields filesUrl "x/files/".
        if (!base.endsWith("/")) {
            base += "/";
        }
        hssApiUrl = base + "hss/";
        boardUrl = base + "board/";
        mainApiUrl = base + "main/";
        faqUrl = base + "faq/";
        ndrGatewayUrl = base + "ndr/";
        dtsUrl = base + "dts/";
        apiUrl = base + "api/";
        resourceUrl = base + "res/";
        oauthUrl = base + "oauth/";
        filesUrl = base + "files/";
        evaluationFilesUrl = base + "eval/";
        ks3Url = base + "ks3/";
        imageSearchUrl = base + "imgsearch/";
    }
}
