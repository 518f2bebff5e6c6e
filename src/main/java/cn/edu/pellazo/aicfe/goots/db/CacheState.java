package cn.edu.pellazo.aicfe.goots.db;

public interface CacheState {
	/** 全部状态分类：
	 * 0: 未请求下载 
	 * 1: 已下载失败
	 * 2: 已下载完成 
	 * 3：已暂停
	 * 4：正在下载中 */
	public static final int INIT = 0;
	public static final int FAIL = 1;
	public static final int FINISH = 2;
	public static final int PAUSE = 3;
	public static final int PROGRESS = 4;
}
