/*
 * Request body that holds only the teacher id passed to its constructor.
 */
package cn.edu.pellazo.aicfe.goots.bean.body;

import java.io.Serializable;

public class AddMasterCollectionBody implements Serializable {

  private String teacher_id;

  public AddMasterCollectionBody(String teacher_id) {
    this.teacher_id = teacher_id;
  }
}
