package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 导学老师分页列表（与老师列表同一结构）
 */
public class RecommendBean extends TeacherListBean {
}
