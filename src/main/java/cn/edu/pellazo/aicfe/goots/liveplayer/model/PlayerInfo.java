package cn.edu.pellazo.aicfe.goots.liveplayer.model;

/**
 * 播放器准备完成时的信息
 */
public class PlayerInfo {
}
