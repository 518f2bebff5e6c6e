package cn.edu.pellazo.aicfe.goots.liveplayer.model;

/**
 * 画面缩放模式：NONE 不缩放（铺满视图），FIT 按视频比例完整显示
 */
public enum VideoScaleMode {
    NONE,
    FIT
}
