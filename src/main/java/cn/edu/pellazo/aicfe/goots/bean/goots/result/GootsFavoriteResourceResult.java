/*
 * Extends BaseResult with the favorite state of one resource: a favorite flag, the favorite record
 * id, a favorite count and a separate collect flag, all held as plain fields.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;

public class GootsFavoriteResourceResult extends BaseResult{

    /**
     * is_favorite and is_collect are independent booleans with their own setters, so both, either
     * or neither may be true.
     */
    private boolean is_favorite;
    private String favorite_id;
    /**
     * favorite_num defaults to 0 when never set.
     */
    private int favorite_num;
    private boolean is_collect;

    public String getFavorite_id() {
        return favorite_id;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public boolean isIs_collect() {
        return is_collect;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public void setIs_collect(boolean is_collect) {
        this.is_collect = is_collect;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
