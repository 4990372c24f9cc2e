/*
 * Fills announcement rows with the time, content, teacher name, optional attachment name, avatar
 * and title, adding a red urgent prefix when flagged. It also shows a picture grid drawn by
 * ImageView9Event and a repeat icon. Taps on the delete icon and the attachment are registered in
 * convert and passed by onItemClick to mCallBack with the view id and row position.
 * showPopupWindow offers a copy-to-clipboard menu below a given view.
 */
package com.norneren.classbrand.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.classbrand.bean.AnnounceBean;
import com.norneren.client.util.Util;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

public class ClassBrandAnnounceAdapter extends CommonAdapter<AnnounceBean> {

    /**
     * Width of one grid image: with screenWidth 1080 and 67 dp at density 3 (201 px), (1080-201)/3
     * = 293 px.
     */
    private int left = 0; // 图片宽度

    public ClassBrandAnnounceAdapter(Context context, List<AnnounceBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // 减去ListView两边的padding值  减去图片之间的间隙
        left = (Util.screenWidth - Util.dip2px(context, 67.0F)) / 3;
    }

    @Override
    public void convert(ViewHolder helper, AnnounceBean item) {
        helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true));
        helper.setText(R.id.tv_announce_content, item.getContent());
        helper.setText(R.id.tv_teacher_name, item.getOpername());

        // setGone's flag means shown when true, as the hide-attachment case shows; a state other
        // than "0", null included, shows the file name.
        if ("0".equals(item.getState())) {// 不显示附件
            helper.setGone(R.id.tv_announce_file, false);
        } else {
            helper.setGone(R.id.tv_announce_file, true);
            helper.setText(R.id.tv_announce_file,  item.getFileName());
        }

        helper.setImageByParam(R.id.iv_announce_icon, item.getCphotourl(), 0, R.drawable.my_default_photo);

        // 公告紧急通知标识
        TextView tv = (TextView) helper.getView(R.id.tv_announce_title);
        // Any cpsstate other than "0", null included, adds the prefix; the title is then parsed as
        // HTML along with it.
        if ("0".equals(item.getCpsstate())) {
            tv.setText(item.getTitle());
        } else {
            String beforeTitle = "<font color=\"#ff5454\">【紧急通知】</font>";
            tv.setText(Html.fromHtml(beforeTitle + item.getTitle()));
        }

        // Registering both views lets their taps reach onItemClick with this row's position.
        helper.setViewClickable(R.id.iv_announce_delete);
        helper.setViewClickable(R.id.tv_announce_file);

        LinearLayout ll_photos = (LinearLayout) helper.getView(R.id.show_imageview_include);
        // A new ImageView9Event is built on every bind for this row's picture string, sized by
        // left; null or empty hides the grid.
        if (!TextUtils.isEmpty(item.getPicture())) {
            ll_photos.setVisibility(View.VISIBLE);
            ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.getPicture(), left);
            imageView9Event.init9ImageView();
        } else {
            ll_photos.setVisibility(View.GONE);
        }
        // 周期循环标志
        helper.setGone(R.id.iv_is_cycle, "1".equals(item.getCycle()));
    }
    
	private PopupWindow popupWindow;
	
	/**
	 * The field always holds the newest popup, which is the one the copy button's listener
	 * dismisses after copying content.
	 */
	private void showPopupWindow(View v, final String content) {
		// 获取自定义布局文件的视图  
		View layout = LayoutInflater.from(mContext).inflate(R.layout.menu_cirle_item_content, null); 
		// 复制文字到剪切板
		layout.findViewById(R.id.tv_copy_text).setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				Util.copyText2Clipboard(mContext, content);
				popupWindow.dismiss();  
			}
		});
		// 创建PopupWindow实例  
		popupWindow = new PopupWindow(layout,  
				LinearLayout.LayoutParams.WRAP_CONTENT,  
		        LinearLayout.LayoutParams.WRAP_CONTENT);  

		// 点击其他地方消失  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);  
		// 显示PopupWindow  
		popupWindow.showAsDropDown(v, 0, 2);
	}

    @Override
    public void onItemClick(int rId, AnnounceBean data, int position) {
        // Only these two ids are forwarded; any other id is ignored, and nothing happens while
        // mCallBack is null.
        switch (rId) {
            case R.id.tv_announce_file:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.tv_announce_file, position);
                }
                break;
            case R.id.iv_announce_delete:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.iv_announce_delete, position);
                }
                break;
        }
    }
}
