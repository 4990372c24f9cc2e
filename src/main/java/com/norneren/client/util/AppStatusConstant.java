package com.norneren.client.util;

/**
 * App当前状态
 */
public class AppStatusConstant {

	/**正常运行*/
	public final static int STATUS_NORMAL = 2;
	/**退出应用*/
	public final static int STATUS_FORCE_KILLED = -1;


	/**返回到首页 回到 主界面*/
	public final static int ACTION_BACK_TO_HOME = 0;
	/**app 重启动 回到 主界面*/
	public final static int ACTION_RESTART_APP = 1;

	/**附带在Intent中的Key 代表 值*/
	public final static String KEY_HOME_ACTION = "key_home_action";
	
}
