package com.veldelin.simpleness.utils;

/**
 * 下载状态接口 下载状态的定义：
 * 
 * <li>-2: PREPARE_DOWNLOAD 正在获取下载地址
 * <li>-1: IDLE 下载之前的状态
 * <li>0: DOWNLOADING 表示下载任务正在进行
 * <li>1: WAITING 等待下载，还未真正开始下载
 * <li>2: SUSPEND_DOWNLOAD 等待用户选择下载或者取消
 * <li>3: DOWNLOAD_FAIL:下载失败
 * <li>4: DOWNLOAD_SUCCESS:下载成功
 * <li>5: WAITING_NETWORK:等待wi-fi网络开启
 * <li>6: STOP_DOWNLOADING:手动暂停下载
 */
public interface DownloadConstant {
	/** 正在获取下载地址 */
	int PREPARE_DOWNLOAD = -2;
	/** 下载之前的准备状态 */
	int IDLE = -1;
	/** 表示下载任务正在进行 */
	int DOWNLOADING = 0;
	/** 等待下载，还未真正开始下载 */
	int WAITING = 1;
	/** 等待用户选择下载或者取消 */
	int SUSPEND_DOWNLOAD = 2;
	/** 下载失败 */
	int DOWNLOAD_FAIL = 3;
	/** 下载成功 */
	int DOWNLOAD_SUCCESS = 4;
	/** 等待wi-fi网络开启*/
	int WAITING_NETWORK = 5;
	/** 手动暂停下载 */
	int STOP_DOWNLOADING = 6;
	
	
	/**
	 * Message codes start at 1001 so they never collide with the download states -2 to 6 above.
	 */
	int MSG_NETWORK_DISCONNECT = 1001;
	int MSG_GETURL_FAIL = 1002;
	int	MSG_SERVER_TIMEOUT = 1003;
	int	MSG_NO_SPACE = 1004;
	int	MSG_UNKNOWN_FAIL = 1005;
	int	MSG_NO_AUTHORITY = 1006;//无权访问
	int	MSG_NO_EXIST = 1007;//不存在
	int	MSG_CONVERSION = 1008;//文件正在转换
	int	MSG_CONVERSION_FAIL = 1009;//文件转换失败
	int	MSG_FILE_HAS_DELETE = 1010;//文件已被删除
	int	MSG_FILE_DAMAGE = 1011;//文件已损坏
}
