/*
 * Binds one student award record per list row: award name, student winner, award time, publisher
 * line and an optional attachment label, with the award-level line hidden. The publisher shown
 * depends on the record's type field. Tapping the attachment label opens a one-button confirmation
 * dialog, and its callback hands the file URL to an ACTION_VIEW intent.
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
import com.norneren.school.bean.PrizeRecordOfStudentBean;
import com.teltaria.mxteacher.gardener.R;

import java.util.List;

@SuppressWarnings("ALL")
public class PrizeRecordOfStudentAdapter extends CommonAdapter<PrizeRecordOfStudentBean> {

    public PrizeRecordOfStudentAdapter(Context context, List<PrizeRecordOfStudentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PrizeRecordOfStudentBean item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_teacher_name = helper.getView(R.id.tv_teacher_name);
        TextView tv_type = helper.getView(R.id.tv_type);
        TextView tv_prize_time = helper.getView(R.id.tv_prize_time);
        TextView tv_oper = helper.getView(R.id.tv_oper);

        TextView tv_file = helper.getView(R.id.tv_file);

        tv_name.setText(item.getName() == null ? "" : item.getName());
        tv_teacher_name.setText(item.getStuName() == null ? "获奖人：" : "获奖人：" + item.getStuName());
        // Student records carry no award level, so the level line is hidden on every bind.
        tv_type.setVisibility(View.GONE);
        tv_prize_time.setText(item.getTime() == null ? "获奖时间：" : "获奖时间：" + item.getTime());
        String name = "";
        // Type "2" takes the publisher from the parent name field, and any other type, including
        // null, uses the teacher name. A null name becomes an empty string.
        if ("2".equals(item.getType())) {
            name = item.getParentName() == null ? "" : item.getParentName();
        } else {
            name = item.getTeachername() == null ? "" : item.getTeachername();
        }
        String time = Util.strToDate(0, item.getOpertime(), null);
        tv_oper.setText("发布人：" + name + "\r" + time);
        // The attachment label shows only when both the URL and the file name are non-empty, and
        // is set to GONE otherwise so recycled rows are reset.
        if (!TextUtils.isEmpty(item.getFileurl()) && !TextUtils.isEmpty(item.getFile())) {
            tv_file.setVisibility(View.VISIBLE);
            tv_file.setText(item.getFile());
        } else {
            tv_file.setVisibility(View.GONE);
        }

        helper.setViewClickable(R.id.tv_file);
        helper.setViewClickable(R.id.iv_photo);
    }

    @Override
    public void onItemClick(int rId, final PrizeRecordOfStudentBean data, int position) {
        // Only the attachment id is acted on here.
        switch (rId) {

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
        // The dialog only asks for confirmation; the file is opened from its callback.
        DeleteDialog tipDialog = new DeleteDialog(mContext);
        tipDialog.showOneButtonSetText(mContext.getString(R.string.sure), mContext.getString(R.string.are_you_sure_download_file));
        tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The URL is handed to whichever app handles ACTION_VIEW. If none exists, the
                // exception is caught and a toast is shown instead.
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
