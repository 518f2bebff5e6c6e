/*
 * Holds a name with either a plain value string or a set of display attributes for a row: type,
 * two red-point flags, icon resource, divider size, whether a next page exists, and optional
 * content text. Apart from name, the two constructors fill different fields, so the fields a
 * constructor leaves out keep their defaults: null strings, 0 ints and false flags.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class NameValue {
  private String name;

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * value stays null when the six-argument constructor is used, so null-check getValue() for such
   * rows.
   */
  private String value;

  public NameValue(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * 以本类为父类的二级页面的类型
   */
  private int type;
  /**
   * 是否显示小红点
   */
  private boolean isRedPoint;
  /**
   * 是否显示大红点
   */
  private boolean isRightRedPoint=false;
  /**
   * 图标资源
   */
  private int iconRes;
  /**
   * 是否显示大分割线(默认false，代表显示小分割线)
   */
  private boolean showBigLine;
  /**
   * 是否有下一级页面
   */
  private boolean hasNext;
  /**
   * 表示内容表述页面(一般用于html)
   */
  private String content;

  public int getType() {
    return type;
  }

  public boolean isRedPoint() {
    return isRedPoint;
  }

  public int getIconRes() {
    return iconRes;
  }

  public boolean isShowBigLine() {
    return showBigLine;
  }

  public boolean isHasNext() {
    return hasNext;
  }

  public String getContent() {
    return content;
  }

  public boolean isRightRedPoint() {
    return isRightRedPoint;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setRedPoint(boolean redPoint) {
    isRedPoint = redPoint;
  }

  public void setRightRedPoint(boolean rightRedPoint) {
    isRightRedPoint = rightRedPoint;
  }

  public void setIconRes(int iconRes) {
    this.iconRes = iconRes;
  }

  public void setShowBigLine(boolean showBigLine) {
    this.showBigLine = showBigLine;
  }

  public void setHasNext(boolean hasNext) {
    this.hasNext = hasNext;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * This constructor leaves value and content null and isRightRedPoint false; a row that needs
   * them must set them afterwards through their setters.
   */
  public NameValue(String name, int type, boolean isRedPoint, int iconRes, boolean showBigLine, boolean hasNext) {
    this.name = name;
    this.type = type;
    this.isRedPoint = isRedPoint;
    this.iconRes = iconRes;
    this.showBigLine = showBigLine;
    this.hasNext = hasNext;
  }
}
