/*
 * Request body holding one favorite_type string, which must be given at construction and can be
 * replaced later.
 */
package cn.edu.pellazo.aicfe.goots.bean.body;

import java.io.Serializable;

public class FavoriteBody implements Serializable {

  private String favorite_type;

  public FavoriteBody(String favorite_type) {
    this.favorite_type = favorite_type;
  }

  public String getFavorite_type() {
    return favorite_type;
  }

  public void setFavorite_type(String favorite_type) {
    this.favorite_type = favorite_type;
  }
}
