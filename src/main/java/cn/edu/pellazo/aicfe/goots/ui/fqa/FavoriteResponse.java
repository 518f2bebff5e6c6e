/*
 * Holds one favorite id string, exposed read-only through its getter.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

/**
 * 收藏回答的 返回数据
 */
public class FavoriteResponse {

    private String favoriteId;

    public String getFavoriteId() {
        return favoriteId;
    }
}
