/*
 * Callback that receives a rotation value when the orientation changes.
 */
package io.rong.app.utils;

public interface IOrientationChangedObserver {
	/**
	 * 传输方向值
	 * 
	 * @param rotation
	 */
	public void OnOrientationChanged(int rotation);
}
