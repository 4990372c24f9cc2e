/*
 * Lays out teachers as a grid of square photos, each with a name, a course and a role badge, and
 * also parses paged server responses for this list. handleHttpResult reports progress to a Handler
 * through sendMsg with numeric codes and passes the parsed rows to bindData.
 */
package com.norneren.school.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.school.bean.TeacherInfoBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListAdapter extends CommonAdapter<TeacherInfoBean> {

	private int width = 0;
	private final int lineNum = 4;

	public TeacherListAdapter(Context context, List<TeacherInfoBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		// 15dp spacing converted to pixels
		int dip15 = (int) (Util.screenDip / 160f * 15 + 0.5f);
		// Four columns with five 15dp gaps, counting both edges. At screenDip 480 the gap is
		// (int)(480/160·15+0.5) = 45px, so on a 1080px screen each photo is (1080 − 225) / 4 =
		// 213px.
		width = (Util.screenWidth - dip15 * (lineNum + 1)) / lineNum;
	}

	@Override
	public void convert(ViewHolder helper, TeacherInfoBean item) {
		TextView tvName = helper.getView(R.id.tv_name);
		TextView tvWork = helper.getView(R.id.tv_work);
		ImageView iv_photo = helper.getView(R.id.iv_photo);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_photo.getLayoutParams();
		params.width = width;
		params.height = width;
		iv_photo.setLayoutParams(params);

		tvName.setText(item.getName());
		if (!TextUtils.isEmpty(item.getCourse())) {
			tvWork.setVisibility(View.VISIBLE);
			tvWork.setText(item.getCourse());
		} else {
			// INVISIBLE rather than GONE keeps the space the course line takes up.
			tvWork.setVisibility(View.INVISIBLE);
		}
		if("1".equals(item.getRoles())){
			helper.setVisibility(R.id.iv_role,true);
			helper.setImageResource(R.id.iv_role,R.drawable.iv_school_principal);
		}else if("8".equals(item.getRoles())){
			helper.setVisibility(R.id.iv_role,true);
			helper.setImageResource(R.id.iv_role,R.drawable.iv_class_head_teacher);
		}else{
			helper.setVisibility(R.id.iv_role,false);
		}
		helper.setImageByUrl(R.id.iv_photo, item.getPhotourl(),R.drawable.my_default_photo);
	}


	@Override
	public void onItemClick(int rId, TeacherInfoBean data, int position) {

	}

	@Override
	public void handleHttpResult(@NonNull JSONObject response, int pageNum,
								 Class<TeacherInfoBean> clazz, Handler httpHandler) {
		sendMsg(httpHandler, 4096);
		try {
			// Both codes take the success path. A missing code, or a body that is not an array,
			// throws JSONException and goes to the catch.
			if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
				List<TeacherInfoBean> rows = null;
				if (response.has("body") && response.getJSONArray("body").length() >= 1) {
					JSONArray ja = response.getJSONArray("body");
					rows = parseItems(ja, clazz);
				} else {
					rows = new ArrayList<>();
				}

				// Both branches bind the rows. Only later pages send 4098 when they come back
				// empty, and 4099 follows on every success.
				if (pageNum == 1) {
					bindData(rows);
				} else {
					bindData(rows);
					if (rows.size() == 0) {
						sendMsg(httpHandler, 4098);
					}
				}
				sendMsg(httpHandler, 4099);
			} else {
				// Failures are reported only for the first page; a failed later page sends nothing
				// after the initial 4096.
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
