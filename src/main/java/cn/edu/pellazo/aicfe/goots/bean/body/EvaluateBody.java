/*
 * Holds a request body that rates one target: a list of category/type/value items plus the target,
 * its owner and an evaluation type. evaluate_type defaults to "micro_course" until a setter
 * replaces it. Each Evaluate item is a mutable holder built through its three-argument
 * constructor.
 */
package cn.edu.pellazo.aicfe.goots.bean.body;

import java.io.Serializable;
import java.util.List;

public class EvaluateBody implements Serializable {

  private List<Evaluate> items;
  private String         target;
  private String         target_owner;
  /**
   * Every new instance starts with "micro_course"; setEvaluate_type overwrites it with whatever is
   * passed, null included.
   */
  private String         evaluate_type = "micro_course";

  public String getEvaluate_type() {
    return evaluate_type;
  }

  public List<Evaluate> getItems() {
    return items;
  }

  public String getTarget() {
    return target;
  }

  public String getTarget_owner() {
    return target_owner;
  }

  public void setEvaluate_type(String evaluate_type) {
    this.evaluate_type = evaluate_type;
  }

  public void setItems(List<Evaluate> items) {
    this.items = items;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public void setTarget_owner(String target_owner) {
    this.target_owner = target_owner;
  }

  /**
   * Declaring the three-argument constructor removes the implicit no-arg one, so each item must be
   * created with a category, a type and a numeric value.
   */
  public static class Evaluate {

    private String category;
    private String type;
    private double value;

    public Evaluate(String category, String type, double value) {
      this.category = category;
      this.type = type;
      this.value = value;
    }

    public String getCategory() {
      return category;
    }

    public String getType() {
      return type;
    }

    public double getValue() {
      return value;
    }

    public void setCategory(String category) {
      this.category = category;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setValue(double value) {
      this.value = value;
    }
  }
}
