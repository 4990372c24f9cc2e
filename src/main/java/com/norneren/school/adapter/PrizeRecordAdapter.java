/*
 * Binds one award record per list row. convert fills the award name, winner, award level, award
 * time, publisher line and an optional attachment label, then marks the attachment label and photo
 * as clickable. onItemClick receives the id of the tapped view. A photo tap opens the image viewer
 * on the record's single photo URL. An attachment tap shows a one-button confirmation dialog whose
 * callback hands the file URL to an ACTION_VIEW intent.
 */
package com.norneren.school.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.school.bean.PrizeRecordBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class PrizeRecordAdapter extends CommonAdapter<PrizeRecordBean> {

    public PrizeRecordAdapter(Context context, List<PrizeRecordBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PrizeRecordBean item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_teacher_name = helper.getView(R.id.tv_teacher_name);
        TextView tv_type = helper.getView(R.id.tv_type);
        TextView tv_prize_time = helper.getView(R.id.tv_prize_time);
        TextView tv_oper = helper.getView(R.id.tv_oper);

        TextView tv_file = helper.getView(R.id.tv_file);

        tv_name.setText(item.getAwardsinformation() == null ? "" : item.getAwardsinformation());
        // A null winner name still shows the bare "获奖人：" prefix rather than hiding the line.
        tv_teacher_name.setText(item.getTeachername() == null ? "获奖人：" : "获奖人：" + item.getTeachername());
        // Type codes "1" to "4" map to a level label, and any other value, including null, keeps
        // "未定级". For example, "3" shows "奖项类型：市级". Comparing from the literal side means a null
        // type cannot throw.
        String prizeType = "未定级";
        if ("1".equals(item.getAwardstype())) {
            prizeType = "国家级";
        } else if ("2".equals(item.getAwardstype())) {
            prizeType = "省级";
        } else if ("3".equals(item.getAwardstype())) {
            prizeType = "市级";
        } else if ("4".equals(item.getAwardstype())) {
            prizeType = "区级";
        }
        tv_type.setText("奖项类型：" + prizeType);
        tv_prize_time.setText(item.getAwardstime() == null ? "获奖时间：" : "获奖时间：" + item.getAwardstime());
        String name = item.getManagername() == null ? "" : item.getManagername();
        String time = Util.strToDate(0, item.getOpertime(), null);
        // Publisher name and formatted operation time share one TextView, separated by a carriage
        // return.
        tv_oper.setText("发布人：" + name + "\r" + time);
        // The attachment label appears only when both the URL and its display name are non-empty.
        // Otherwise it is set to GONE, so a recycled row cannot keep the previous item's file
        // name.
        if (!TextUtils.isEmpty(item.getFileurl()) && !TextUtils.isEmpty(item.getFile())) {
            tv_file.setVisibility(View.VISIBLE);
            tv_file.setText(item.getFile());
        } else {
            tv_file.setVisibility(View.GONE);
        }

        // These are the two view ids that onItemClick switches on.
        helper.setViewClickable(R.id.tv_file);
        helper.setViewClickable(R.id.iv_photo);
    }

    @Override
    public void onItemClick(int rId, final PrizeRecordBean data, int position) {
        switch (rId) {

            //点击图片
            case R.id.iv_photo:
                ArrayList<String> strings = new ArrayList<>();
                // The viewer gets a one-element list, so index 0 selects that photo.
                strings.add(data.getPhotoul());
                Util.imageBrower(mContext, 0, strings);
                break;

            //点击附件
            case R.id.tv_file:
                initTipDialog(data.getFileurl());
                break;
        }
    }

    /**
     * 初始化提示框
     */
    private void initTipDialog(final String fileUrl) {
        // The dialog only asks for confirmation; nothing is opened until its callback runs.
        DeleteDialog tipDialog = new DeleteDialog(mContext);
        tipDialog.showOneButtonSetText(mContext.getString(R.string.sure), mContext.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // ACTION_VIEW passes the URL to another app to download or display. If no app can
                // handle it, the exception is caught and a toast is shown instead of crashing.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                try {
                    mContext.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Util.toast("没有可以打开该文件的应用");
                }
            }
        });
        tipDialog.show();
    }

}
