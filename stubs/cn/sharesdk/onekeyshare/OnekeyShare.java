// Stand-in for the ShareSDK sharing service: lets the code run; nothing is shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The share dialog. No sharing platform is reachable here, so show() opens nothing and no
 * callback follows.
 */
public class OnekeyShare {

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setPlatform(String platform) {
    }

    /**
     * The listener is dropped in this stub; ShareSDK's OnekeyShare keeps it and reports the
     * share's result to it.
     */
    public void setCallback(PlatformActionListener callback) {
    }

    public void setSilent(boolean silent) {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
    }
}
