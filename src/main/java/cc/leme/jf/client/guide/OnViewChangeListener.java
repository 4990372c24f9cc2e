package cc.leme.jf.client.guide;

/**
 * 滚动监听接口
 *
 */
public interface OnViewChangeListener {
	/** 监听滚动到的第几个页面 */
	void OnViewChange(int view);
}
