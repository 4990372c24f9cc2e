/*
 * Shows the result of a practical activity from a PracticalProcessBean: a process log, a short
 * passage, a photo grid and an optional video thumbnail that starts playback when tapped. A
 * waiting message stands in for the content until updateUI receives a bean with a log or a
 * passage. updateUI stores the bean in a field that both the photo click handler and onClick read,
 * so taps act on the latest data. The photo adapter is created for the first non-empty image list
 * and reused after that.
 */
package com.norneren.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.PracticalProcessBean;
import com.norneren.util.WebResPlayManager;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PracticalResultFragment extends Fragment implements View.OnClickListener {
    private String TAG = PracticalResultFragment.class.getSimpleName();

    public static PracticalResultFragment newInstance() {
        return new PracticalResultFragment();
    }

    private PracticalProcessBean bean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practical_result, container, false);
        initView(view);
        return view;
    }


    private TextView tv_proccesslog;

    private TextView tv_shortpassage;

    private XGridView gv_photo;

    private TextView tv_wait_result;

    private LinearLayout ll_content;

    //初始化布局
    private void initView(View view) {
        tv_proccesslog = (TextView) view.findViewById(R.id.tv_proccesslog);
        tv_shortpassage = (TextView) view.findViewById(R.id.tv_shortpassage);
        gv_photo = (XGridView) view.findViewById(R.id.gv_photo);
        tv_wait_result = (TextView) view.findViewById(R.id.tv_wait_result);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

        tv_label_photo = (TextView) view.findViewById(R.id.tv_label_photo);
        tv_label_video = (TextView) view.findViewById(R.id.tv_label_video);
        ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);

        iv_show_video = (ImageView) view.findViewById(R.id.iv_show_video);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);

        // Starting state: the waiting text is visible and the content stays hidden until updateUI
        // has something to show.
        tv_wait_result.setVisibility(View.VISIBLE);
        ll_content.setVisibility(View.GONE);

        // The fragment handles the video tap itself in onClick.
        rl_video.setOnClickListener(this);
    }

    private TextView tv_label_photo;
    private TextView tv_label_video;

    private LinearLayout ll_video;
    private RelativeLayout rl_video;
    private ImageView iv_show_video;
    private ImageView iv_play;


    /**
     * Created in updateUI the first time there are photos and then kept; later calls only rebind
     * the URL list.
     */
    private ClassBrandAlbumAuditAdapter adapter;
    public void updateUI(PracticalProcessBean bean) {
        this.bean = bean;
        // Content appears when either the short passage or the process log is non-empty. A null
        // bean, or both fields empty, leaves the waiting text in place.
        if(bean != null && (!TextUtils.isEmpty(bean.getShortpassage())
                || !TextUtils.isEmpty(bean.getProccesslog()))
                ){
            tv_wait_result.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);

            tv_proccesslog.setText(bean.getProccesslog());
            tv_shortpassage.setText(bean.getShortpassage());

            // Util.getUrls turns the stored result image value into the list of display URLs,
            // given two image-size suffixes. An empty list hides both the photo label and the
            // grid.
            List<String> urlList = Util.getUrls(bean.getResultImg(), "@300w_300h_0e_100sh.jpg", "@900w_506h_0e_100sh.jpg");
            LogUtil.i(TAG, "urlList size = " + urlList.size());
            if(urlList.size() == 0){
                tv_label_photo.setVisibility(View.GONE);
                gv_photo.setVisibility(View.GONE);
            }else{
                tv_label_photo.setVisibility(View.VISIBLE);
                gv_photo.setVisibility(View.VISIBLE);

                if(adapter == null){
                    adapter = new ClassBrandAlbumAuditAdapter(getActivity(), urlList, false);
                    adapter.setOnItemClickListener(new ClassBrandAlbumAuditAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ToggleButton view, int position, boolean hasChoose, Button chooseBt) {
                            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                            // This reads the field, so the latest bean given to updateUI is used.
                            intent.putExtra("image_urls", Util.getImageOriginalList(PracticalResultFragment.this.bean.getResultImg(), "@900w_506h_0e_100sh.jpg"));
                            intent.putExtra("image_index", position);
                            startActivity(intent);
                        }
                    });
                    // The column count follows the image count: 1 to 3 images sit in one row, 4
                    // form a 2x2 grid, and 5 or more use 3 columns (7 images give rows of 3, 3 and
                    // 1). This runs only when the adapter is first created.
                    if (urlList.size() <= 3) {
                        gv_photo.setNumColumns(urlList.size());
                    } else if (urlList.size() == 4) {
                        gv_photo.setNumColumns(2);
                    } else {
                        gv_photo.setNumColumns(3);
                    }
                    gv_photo.setAdapter(adapter);
                }else{
                    // Reuses the existing adapter with the new list, so the grid keeps the column
                    // count chosen on the first call.
                    adapter.bindData(urlList);
                }
            }

            // The video block is shown only when both the video and its thumbnail are set.
            if(!TextUtils.isEmpty(bean.getVideo()) && !TextUtils.isEmpty(bean.getVideoimg())){
                tv_label_video.setVisibility(View.VISIBLE);
                ll_video.setVisibility(View.VISIBLE);
                rl_video.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(bean.getVideoimg(), iv_show_video, Util.getListviewDisplayImageOptions());
            }else{
                tv_label_video.setVisibility(View.GONE);
                ll_video.setVisibility(View.GONE);
                rl_video.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_video:
                LogUtil.d(TAG, "播放视频");
                // Reads the latest stored bean, and does nothing when no bean or no video is
                // stored.
                if(bean != null && !TextUtils.isEmpty(bean.getVideo())){
                    WebResPlayManager.playWebVideo(getActivity(), bean.getId(), bean.getVideo());
                }
                break;
        }
    }
}
