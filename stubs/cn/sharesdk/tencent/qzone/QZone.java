// Stand-in for the ShareSDK sharing service: lets the code run; nothing is shared.
package cn.sharesdk.tencent.qzone;

/** The QQ zone platform's name. */
public class QZone {
    public static final String NAME = "QZone";
}
