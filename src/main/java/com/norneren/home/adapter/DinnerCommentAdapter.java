/*
 * Lists rated comments with optional photos and parses the paged reply that fills them.
 * handleHttpResult stores the three rating totals from the first page and an adapter-wide state
 * flag from every page. convert reads that flag to decide whether rows show the author's name and
 * icon or an anonymous label. The photo strip width is derived once, in the constructor.
 */
package com.norneren.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.home.bean.DinnderCommentBean;
import com.norneren.mt.client.view.ImageView9Event;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DinnerCommentAdapter extends CommonAdapter<DinnderCommentBean> {

	private String goodComment = "";
	private String sosoComment = "";
	private String badComment = "";
	/**
	 * Shared by all rows: "1" reveals names and icons, and any other value anonymises every row.
	 * It starts at "0" until a reply arrives.
	 */
	private String state = "0";
	private int left = 0;

	public DinnerCommentAdapter(Context context, List<DinnderCommentBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		// A third of the screen width after 50dp is removed; for example, if dip2px returns 150 on
		// a 1080-pixel screen, left is (1080 - 150) / 3 = 310.
		left = (Util.screenWidth - Util.dip2px(context, 50)) / 3;
	}

	@Override
	public void convert(ViewHolder helper, DinnderCommentBean item) {
		helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm", true));
		helper.setText(R.id.tv_announce_content, item.getContent());
		// Types "1" and "2" pick their own images; every other value, including null, falls
		// through to the third image.
		if ("1".equals(item.getType())) {
			helper.setImageResource(R.id.iv_dinner_range, R.drawable.img_good_comment);
		} else if ("2".equals(item.getType())) {
			helper.setImageResource(R.id.iv_dinner_range, R.drawable.img_common_comment);
		} else {
			helper.setImageResource(R.id.iv_dinner_range, R.drawable.img_bad_comment);
		}
		if (state.equals("1")) {
			helper.setText(R.id.tv_teacher_name, item.getName());
			helper.setImageByParam(R.id.iv_announce_icon, item.getIcon(), 0, R.drawable.my_default_photo);
		} else {
			helper.setText(R.id.tv_teacher_name, "匿名用户");
			helper.setImageResource(R.id.iv_announce_icon, R.drawable.my_default_photo);
		}

		helper.setText(R.id.tv_announce_title, item.getContent());
		LinearLayout ll_photos = helper.getView(R.id.show_imageview_include);
		if (!TextUtils.isEmpty(item.getPhotourl())) {
			ll_photos.setVisibility(View.VISIBLE);
			// A new ImageView9Event rebuilds the photo strip from the photo URL string on each
			// bind, using left as its width argument.
			ImageView9Event imageView9Event = new ImageView9Event(mContext, ll_photos, item.getPhotourl(), left);
			imageView9Event.init9ImageView();
		} else {
			ll_photos.setVisibility(View.GONE);
		}
	}

	/**
	 * The totals are read only from page 1, so all three are empty strings until the first page
	 * has loaded.
	 */
	public String[] getCommentCount() {
		return new String[] { goodComment, sosoComment, badComment };
	}

	@Override
	public void onItemClick(int rId, DinnderCommentBean data, int position) {
		switch (rId) {
		case R.id.iv_announce_delete:
			if (mCallBack != null) {
				mCallBack.refresh(R.id.iv_announce_delete, position);
			}
			break;
		}

	}

	@Override
	public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<DinnderCommentBean> clazz,
			Handler httpHandler) {
		sendMsg(httpHandler, 4096);
		try {
			// Codes "0" and "1030" are both handled as success.
			if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
				if (pageNum == 1) {
					// A missing good, common, bad or state key throws JSONException, which skips
					// binding and sends 4097 on page 1 only.
					goodComment = response.getString("good");
					sosoComment = response.getString("common");
					badComment = response.getString("bad");

				}
				state = response.getString("state");
				List<DinnderCommentBean> rows;
				if (response.has("body") && response.getJSONArray("body").length() >= 1) {
					JSONArray ja = response.getJSONArray("body");
					rows = parseItems(ja, clazz);
				} else {
					rows = new ArrayList<>();
				}
				if (pageNum == 1) {
					bindData(rows);
				} else {
					appendData(rows);
					if (rows.size() == 0) {
						sendMsg(httpHandler, 4098);
					}
				}
				sendMsg(httpHandler, 4099);
			} else {
				if (pageNum == 1) {
					sendMsg(httpHandler, 4097);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageNum == 1) {
				sendMsg(httpHandler, 4097);
			}
		}
	}

}
