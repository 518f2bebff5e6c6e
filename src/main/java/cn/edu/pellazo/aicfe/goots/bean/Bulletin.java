package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 系统通知
 */
public class Bulletin {
}
