// Stand-in for the ShareSDK sharing service: lets the code run; nothing is shared.
package cn.sharesdk.wechat.moments;

/** The WeChat moments platform's name. */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
