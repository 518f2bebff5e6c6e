/*
 * Request body with a single play_origin string that defaults to "hss" until setPlay_origin
 * replaces it.
 */
package cn.edu.pellazo.aicfe.goots.bean.body;

import java.io.Serializable;

public class ResourcePlayRecordBody implements Serializable {

  private String play_origin = "hss";

  public String getPlay_origin() {
    return play_origin;
  }

  public void setPlay_origin(String play_origin) {
    this.play_origin = play_origin;
  }
}
