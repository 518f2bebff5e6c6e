/*
 * Holds one page of unread community comment messages: the MessageInfo list in content plus four
 * paging counters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/** 社区未读评论-消息实体类 */
public class MessageEntity {

  /**
   * 消息列表
   */
  private List<MessageInfo> content;
  /**
   * number, number_of_elements, total_elements and total_pages are stored as given and never
   * checked against each other or against content.size(); each reads 0 until set.
   */
  private int number;
  private int number_of_elements;
  private int total_elements;
  private int total_pages;

  public List<MessageInfo> getContent() {
    return content;
  }

  public int getNumber() {
    return number;
  }

  public int getNumber_of_elements() {
    return number_of_elements;
  }

  public int getTotal_elements() {
    return total_elements;
  }

  public int getTotal_pages() {
    return total_pages;
  }

  public void setContent(List<MessageInfo> content) {
    this.content = content;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public void setNumber_of_elements(int number_of_elements) {
    this.number_of_elements = number_of_elements;
  }

  public void setTotal_elements(int total_elements) {
    this.total_elements = total_elements;
  }

  public void setTotal_pages(int total_pages) {
    this.total_pages = total_pages;
  }


}
