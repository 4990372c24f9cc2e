/*
 * Adds scroll updates and a link to the tracked RCViewFlow on top of the view-switch callback.
 */
package io.rong.app.utils;

import io.rong.app.ui.RCViewFlow;

public interface FlowIndicator extends RCViewFlow.ViewSwitchListener {

	public void onScrolled(int h, int v, int oldh, int oldv);

	public void setViewFlow(RCViewFlow view);

}
