// Stand-in for the ShareSDK sharing service: lets the code run; nothing is shared.
package cn.sharesdk.onekeyshare;

/** The look of the share dialog. */
public enum OnekeyShareTheme {
    CLASSIC
}
