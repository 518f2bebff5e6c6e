package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 上传成功的笔迹数据
 */
public class PathInfo {
}
