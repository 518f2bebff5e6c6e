/*
 * Describes one extra resource attached to an answer: asset and resource ids, asset type, source
 * file name, title and an integer status. All values are mutable and set through plain accessors.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class AnswerExpandResouceResp implements Serializable {

  private String asset_id;
  private String asset_type;
  private String resource_id;
  private String source_file_name;
  private String title;
  private int status;

  /**
   * The shared constants offer 1, 2 and 0 as status values, and STATUS_TYPE holds an asset type
   * string. status starts at 0, which equals STATUS_ENCODEING, and setStatus accepts any int.
   */
  public static int STATUS_OK = 1;
  public static int STATUS_OKERROR =2;
  public static int STATUS_ENCODEING =0;
  public static String STATUS_TYPE = "document";

  /**
   * The accessor names are camelCase while the fields keep underscores, so getAssetId and
   * setAssetId read and write asset_id. resource_id keeps the underscore in its accessor names.
   */
  public String getAssetId() {
    return asset_id;
  }

  public String getAssetType() {
    return asset_type;
  }

  public String getResource_id() {
    return resource_id;
  }

  public String getSourceFileName() {
    return source_file_name;
  }

  public int getStatus() {
    return status;
  }

  public String getTitle() {
    return title;
  }

  public void setAssetId(String asset_id) {
    this.asset_id = asset_id;
  }

  public void setAssetType(String asset_type) {
    this.asset_type = asset_type;
  }

  public void setResource_id(String resource_id) {
    this.resource_id = resource_id;
  }

  public void setSourceFileName(String source_file_name) {
    this.source_file_name = source_file_name;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
