/*
 * Binds one circle post per row and handles that row's actions. convert decides which controls are
 * visible from the post and the current user: delete, teacher badge, praise state and pinned
 * marker. It fills the text and avatar, then picks a single-cover layout for label "20" or a
 * text-plus-photo-grid layout for every other label. Taps on the delete, praise and cover views
 * arrive in onItemClick, which hands delete and cover taps to mCallBack and sends praises to the
 * server itself. A successful praise updates the item in mDatas and redraws the list instead of
 * reloading it.
 */
package com.teltaria.mt.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mt.circle.bean.MainCircleBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleListAdapter extends CommonAdapter<MainCircleBean> {

    private String TAG = CircleListAdapter.class.getSimpleName();
    private int viewHeight = 0;
    /**
     * Viewing scope set through setRange. Only the value "0" matters here: it withholds the
     * manager's delete control, so only the poster's own items show it.
     */
    private String range = "1";

    /**
     * Holds the most recently created copy popup so that its copy action can dismiss it.
     */
    private PopupWindow popupWindow;

    public CircleListAdapter(Context context, List<MainCircleBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void convert(ViewHolder helper, final MainCircleBean item) {
        // Cover height is a third of the screen height, recomputed on every bind; for example,
        // 1920 px gives 640 px.
        viewHeight = Util.screenHight / 3;
        // Managers see the delete control on every post unless range is "0". Everyone else sees it
        // only on posts whose mobile equals the current cid.
        if (LemiApp.getInstance().isManageRoles() && !"0".equals(range)) {
            helper.getView(R.id.delete_linear).setVisibility(View.VISIBLE);
        } else {
            if (item.getMobile() != null && item.getMobile().equals(LemiApp.getInstance().getCid())) {
                helper.getView(R.id.delete_linear).setVisibility(View.VISIBLE);
            } else {
                helper.setGone(R.id.delete_linear, false);
            }
        }
        // Only oper values "1" and "2" change the teacher badge; any other value leaves the badge
        // as it was last set.
        if ("1".equals(item.getOper())) {
            helper.setGone(R.id.iv_teacher, false);
        } else if ("2".equals(item.getOper())) {
            helper.setGone(R.id.iv_teacher, true);
        }
        String praisecount = item.getPraisecount();
        String replytotal = item.getReplytotal();
        // A zero count is replaced by the action label, so "0" shows the praise text while "3"
        // shows 3. The reply count is handled the same way.
        if ("0".equals(item.getPraisecount())) {
            praisecount = mContext.getString(R.string.praise);
        }
        if ("0".equals(item.getReplytotal())) {
            replytotal = mContext.getString(R.string.comment);
        }
        helper.setText(R.id.tv_circle_name, Util.getPrivateMobile(item.getOpername()));
        helper.setText(R.id.tv_activity_praise, praisecount);
        helper.setText(R.id.tv_activity_reply, replytotal);
        helper.setText(R.id.tv_label, item.getLabelname());
        String date = Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime, date);
        // Only an empty location hides the row. INVISIBLE keeps the row's layout space.
        if ("".equals(item.getLoc())) {
            helper.getView(R.id.loc_linear).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.loc_linear).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_activity_address, item.getLoc());
        }
        // These two ids, plus ly_activity2 for label "20", are the ids onItemClick switches on.
        helper.setViewClickable(R.id.delete_linear);
        helper.setViewClickable(R.id.praise_linear);

        // A photo URL of 10 characters or fewer is treated as absent, and the default avatar is
        // shown instead.
        if (item.getPhotourl() != null && item.getPhotourl().length() > 10) {
            helper.setRoundedImageByUrl(R.id.iv_circle_head_icon, Util.getSmallPath(item.getPhotourl(), null));
        } else {
            helper.setImageResource(R.id.iv_circle_head_icon, R.drawable.my_default_photo2);
        }

        final String uid = item.getUid();
        // The avatar tap is wired only when the post has a non-blank uid.
        if (!Util.isBlank(uid)) {
            helper.getView(R.id.iv_circle_head_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oper = item.getOper();
                    // The profile page opens in WebViewActivity with uid, oper and t=5 in the
                    // query, the webview menu hidden and the home page title.
                    String url = "http://www.app-server.example/share?id=" + uid + "&oper=" + oper + "&t=5";
                    Intent goPersonInfo = new Intent(mContext, WebViewActivity.class);
                    goPersonInfo.putExtra("outsideurl", url);
                    goPersonInfo.putExtra("hideWebviewMenu", true);
                    goPersonInfo.putExtra("title", mContext.getString(R.string.home_page));
                    goPersonInfo.putExtra("setShare", true);
                    // mContext must be an Activity here, since the transition call that follows
                    // casts it.
                    mContext.startActivity(goPersonInfo);
                    ((Activity) mContext).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });
        }
        // Label "20" posts use ly_activity2: content text plus one cover image a third of the
        // screen high. All other posts use ly_activity with text and a photo grid.
        if ("20".equals(item.getLabel())) {
            helper.setText(R.id.tv_video_content, item.getContent());
            helper.getView(R.id.iv_activity_icon).setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));
            // Only the first URL from the file list is shown. A null or empty list leaves the
            // cover image unchanged.
            ArrayList<String> path = Util.getUrls(item.getFiles(), "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
            if (path != null && path.size() != 0) {
                helper.setImageByUrl2(R.id.iv_activity_icon, path.get(0));
            }
            helper.getView(R.id.ly_activity).setVisibility(View.GONE);
            helper.getView(R.id.ly_activity2).setVisibility(View.VISIBLE);
            helper.setViewClickable(R.id.ly_activity2);
        } else {
            /*含有图片布局*/
            LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
            TextView tvContext = (TextView) helper.getView(R.id.tv_activity_content);
            final String content = item.getContent();
            tvContext.setText(item.getContent());
            // Empty content hides the text view rather than leaving a blank line.
            if (TextUtils.isEmpty(content)) {
                tvContext.setVisibility(View.GONE);
            } else {
                tvContext.setVisibility(View.VISIBLE);
                tvContext.setText(content);
            }
            // A non-empty file list builds the photo grid inside ll_photos through
            // ImageView9Event; without files the grid is hidden.
            if (!TextUtils.isEmpty(item.getFiles())) {
                helper.getView(R.id.ly_activity).setVisibility(View.VISIBLE);
                helper.getView(R.id.ly_activity2).setVisibility(View.GONE);
                ll_photos.setVisibility(View.VISIBLE);
                ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.getFiles());
                imageView9Event.init9ImageView();
            } else {
                ll_photos.setVisibility(View.GONE);
                helper.getView(R.id.ly_activity2).setVisibility(View.GONE);
                helper.getView(R.id.ly_activity).setVisibility(View.VISIBLE);
            }
        }

        // Praise state "1" shows the filled icon and a red count. Any other value shows the plain
        // icon and a gray count, so each branch sets both the icon and the color.
        if ("1".equals(item.getPraisestate())) {
            helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise_h);
            ((TextView) helper.getView(R.id.tv_activity_praise)).setTextColor(
                    mContext.getResources().getColor(R.color.red_light));
        } else {
            helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise);
            ((TextView) helper.getView(R.id.tv_activity_praise)).setTextColor(
                    mContext.getResources().getColor(R.color.common_gray_title));
        }
        /*置顶显示标示*/
        if ("1".equals(item.getStick())) {
            helper.getView(R.id.iv_set_top).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_set_top).setVisibility(View.GONE);
        }
    }

    /**
     * 弹出复制文本框
     *
     * @param v
     * @param content
     */
    private void showPopupWindow(View v, final String content) {
        // Inflates a one-action menu whose copy item puts content on the clipboard and then closes
        // the popup held in the field.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.menu_cirle_item_content, null);
        layout.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "复制文字到剪切板：" + content);
                Util.copyText2Clipboard(mContext, content);
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, together with the outside-touchable and focusable settings,
        // lets a tap outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // Shown just below the anchor view, 2 px down.
        popupWindow.showAsDropDown(v, 0, 2);
    }

    @Override
    public void onItemClick(int rId, final MainCircleBean data, final int position) {
        switch (rId) {
            case R.id.delete_linear:
                if (mCallBack != null)
                    mCallBack.refresh(position);
                break;
            case R.id.praise_linear:
                doPraise(data, position);
                break;
            case R.id.ly_activity2:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.ly_activity2, position);
                }
                break;
        }
    }

    private void doPraise(final MainCircleBean data, final int position) {
        // Posts a cmd "104" request built by doPraiseReq.
        JSONObject request = doPraiseReq(data).getJsonObject();
        MyRequest.requestPost("http://www.app-server.example/jsonclient", request, "104", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    String code = result.getString("code");
                    // Code "0" means success: the count is bumped locally (for example, "4"
                    // becomes "5"), praise state is set to "1" and the list is redrawn. The next
                    // convert therefore shows the red praised look without a refetch. Code "1011"
                    // shows a toast, and any other code does nothing.
                    if ("0".equals(code)) {
                        // The new count is read from data but written to mDatas at position, so
                        // both must refer to the same post.
                        int praisecount = Integer.valueOf(data.getPraisecount());
                        praisecount++;
                        mDatas.get(position).setPraisecount(String.valueOf(praisecount));
                        mDatas.get(position).setPraisestate("1");
                        notifyDataSetChanged();
                    } else if ("1011".equals(code)) {
                        Util.toast(R.string.you_had_already_set_top);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server errors only show a toast; the item is left unchanged.
                Util.toast(R.string.praise_failed);
            }
        });
    }

    private JsonRequest doPraiseReq(MainCircleBean data) {

        // cid and tid identify the current user and id identifies the post. Action "5" travels
        // with cmd "104" in the request doPraise sends.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", "5");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("id", data.getId());
        req.put("opername", LemiApp.getInstance().getMy().getUserName());
        return req;
    }
}
