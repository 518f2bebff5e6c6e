/*
 * Token exchange result with code, msg and a data wrapper. data stays null when it was not filled,
 * so check it before calling getToken.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 用平台 access_token 换取双师辅导系统 token 的结果
 */
public class HDYunGetDtsToken {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
