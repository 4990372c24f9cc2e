/*
 * Shows, and lets a teacher submit, the process evaluation of one student's internship. The
 * fragment is built through newInstance, and onAttach reads pid and stuid back from its arguments.
 * The view starts with the entry form showing. It switches to the read-only evaluation only when
 * the host passes updateUI a bean whose four required fields are all filled. Submitting checks the
 * comment and the score label, then uploads the chosen photos through Upload9PhotoProvider; only
 * the provider's onSuccess callback posts the evaluation, so the uploaded photo URLs exist when
 * getDataParams reads them. The host hears of a successful post through Callback.
 */
package com.norneren.home.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.component.xGridView.XGridView;
import com.norneren.classbrand.adapter.ClassBrandAlbumAuditAdapter;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.home.bean.PracticalProcessBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.norneren.view.Upload9PhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 实习实践--实习过程评价
 */

public class PracticalUnderwayFragment extends Fragment implements View.OnClickListener{
    /**
     * Used both as the log tag and as the request tag of the evaluation post.
     */
    private String TAG = PracticalUnderwayFragment.class.getSimpleName();
    private Upload9PhotoProvider photoProvider;
    private ClassBrandAlbumAuditAdapter adapter;
    /**
     * Score picked in the dialog, from 0 to 5. It stays 0 until the user confirms a value, and it
     * is sent as middlescore.
     */
    private int currentScore = 0;
    private XGridView xg_photo;
    private EditText et_comment;
    private TextView tv_set_score;
    private TextView tv_submit;
    private TextView tv_teacher_name;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_score;
    private ImageView iv_teacher_head;
    /**
     * Stored by updateUI even when the bean is incomplete; the image click listener reads this
     * field, not the bean it was created with.
     */
    private PracticalProcessBean bean;
    /**
     * May stay null; it is checked before use, so without it a successful post only shows a toast.
     */
    private Callback callback;
    /**
     * Kept in a field so the button listeners and onPause can dismiss the dialog that is currently
     * shown.
     */
    private AlertDialog alertDialog;
    /**
     * Stays empty until onAttach fills it from the arguments set by newInstance.
     */
    private String pid = "";
    private String stuid = "";
    private RelativeLayout rl_have_comment;
    private RelativeLayout rl_not_comment;
    private String stuName = "";

    /**
     * Passes the ids through the arguments bundle rather than fields, so a fragment that the
     * system re-creates still receives them in onAttach.
     */
    public static PracticalUnderwayFragment newInstance(String pid, String stuid) {
        Bundle args = new Bundle();
        args.putString("pid", pid);
        args.putString("stuid", stuid);
        PracticalUnderwayFragment fragment = new PracticalUnderwayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needs arguments to be set, as newInstance does; a missing key yields the empty string.
        pid = getArguments().getString("pid","");
        stuid = getArguments().getString("stuid","");
        LogUtil.i(TAG,"onAttach pid="+pid+",stuid="+stuid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practical_underway,container,false);
        initView(view);
        return view;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    private void initView(View view) {
        rl_have_comment = (RelativeLayout) view.findViewById(R.id.rl_have_comment);
        rl_not_comment = (RelativeLayout) view.findViewById(R.id.rl_not_comment);
        iv_teacher_head = (ImageView) view.findViewById(R.id.iv_teacher_head);
        tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        xg_photo = (XGridView) view.findViewById(R.id.xgv_photo);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        tv_set_score = (TextView) view.findViewById(R.id.tv_set_score);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        // setFilters replaces every filter the layout gave the comment field, so this EmojiFilter
        // is the only one left.
        et_comment.setFilters(new InputFilter[]{new EmojiFilter()});
        // The initial state is the entry form; updateUI reverses these two views once a complete
        // evaluation exists.
        rl_have_comment.setVisibility(View.GONE);
        rl_not_comment.setVisibility(View.VISIBLE);
        initPhotoProvider(view);
        setListener();
    }

    /**
     * 初始化拍照获取
     * @param view
     */
    private void initPhotoProvider(View view) {
        XGridView xg_add_photo = (XGridView)view.findViewById(R.id.xg_add_photo);
        photoProvider = new Upload9PhotoProvider(getActivity(), xg_add_photo);
        photoProvider.setUrlPathKey("other/");
        // The provider reports through these callbacks: camera intents to start, and upload
        // success or failure.
        photoProvider.setCallback(new Upload9PhotoProvider.Callback() {
            @Override
            public void onTakePhoto(Intent intent) {
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult, which hands it to the provider.
                startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
                getActivity().overridePendingTransition( R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void onSuccess() {
                // The upload has finished here, so getUrls in getDataParams already holds the
                // uploaded URLs.
                submitData2Server();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void setListener() {
        tv_submit.setOnClickListener(this);
        tv_set_score.setOnClickListener(this);
    }

    /**
     * Stores the bean, then returns with the form left visible if the bean is null or any of
     * teacher name, evaluation time, content or score is empty. Otherwise it shows the existing
     * evaluation in place of the form.
     */
    public void updateUI(PracticalProcessBean bean){
        this.bean = bean;
        if(bean == null || TextUtils.isEmpty(bean.getTeacher_name()) || TextUtils.isEmpty(bean.getEvaluation_time()) || TextUtils.isEmpty(bean.getProccess_content()) || TextUtils.isEmpty(bean.getMiddlescore())){
            return;
        }
        rl_have_comment.setVisibility(View.VISIBLE);
        rl_not_comment.setVisibility(View.GONE);
        tv_teacher_name.setText(bean.getTeacher_name());
        String time = bean.getEvaluation_time();
        if(TextUtils.isEmpty(time)){
            tv_time.setVisibility(View.GONE);
        } else {
            // Drops a trailing fractional second, for example "12:30:00.0" becomes "12:30:00".
            if(time.endsWith(".0")){
                time = time.replace(".0","");
            }
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(time);
        }
        // Loads the teacher's avatar asynchronously into the head view.
        ImageLoader.getInstance().displayImage(bean.getTeacher_icon(),iv_teacher_head, Util.getDisplayImageOptions());
        tv_content.setText(bean.getProccess_content());
        tv_score.setText(bean.getMiddlescore()+"分");
        final List<String> urlList = Util.getUrls(bean.getProccessImg(),"@300w_300h_0e_100sh.jpg","@900w_506h_0e_100sh.jpg");
        LogUtil.i(TAG,"urlList size = "+urlList.size());
        // With no image URLs the grid is hidden and the adapter is neither created nor updated.
        if(urlList.size() == 0){
            xg_photo.setVisibility(View.GONE);
        } else {
            xg_photo.setVisibility(View.VISIBLE);
            // The adapter and column count are set up once; later calls only rebind the list, so
            // the column count keeps its first value.
            if (adapter == null) {
                adapter = new ClassBrandAlbumAuditAdapter(getActivity(), urlList,false);
                adapter.setOnItemClickListener(new ClassBrandAlbumAuditAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt) {
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        // The pager gets the full image list built from the current bean, plus the
                        // clicked position as its start index.
                        intent.putExtra("image_urls", Util.getImageOriginalList(PracticalUnderwayFragment.this.bean.getProccessImg(),"@900w_506h_0e_100sh.jpg"));
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });
                // Column rule: 1 to 3 images fill a single row, 4 images form a 2 by 2 grid, and 5
                // or more use 3 columns; for example, 7 images give 3 rows of 3, 3 and 1.
                if(urlList.size() <= 3){
                    xg_photo.setNumColumns(urlList.size());
                } else if (urlList.size() == 4){
                    xg_photo.setNumColumns(2);
                } else {
                    xg_photo.setNumColumns(3);
                }
                xg_photo.setAdapter(adapter);
            } else {
                adapter.bindData(urlList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in setListener send clicks here.
        switch (v.getId()){
            case R.id.tv_submit:
                LogUtil.i(TAG,"提交");
                submitData();
                break;
            case R.id.tv_set_score:
                LogUtil.i(TAG,"选择评分");
                showSelectScoreDialog();
                break;
        }
    }

    /**
     * Builds a new dialog on each call, with a number wheel that starts at the current score.
     */
    private void showSelectScoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final NumberPicker numberPicker = new NumberPicker(getActivity());
        builder.setTitle("请选择评分");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed through the field, which holds the dialog built below.
                alertDialog.dismiss();
                currentScore = numberPicker.getValue();
                tv_set_score.setText(currentScore+"分");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The range is set before setValue because NumberPicker clamps the value to its current
        // range.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(5);
        numberPicker.setValue(currentScore);
        // currentScore takes the wheel's value only on confirm, so cancel keeps the score the label
        // shows.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                LogUtil.i(TAG,"oldVal="+oldVal+",newVal="+newVal);
            }
        });
        builder.setView(numberPicker);
        alertDialog = builder.create();
        alertDialog.show();
        // Hides the soft keyboard the comment field may have opened, so it does not cover the
        // dialog.
        Util.hideSoftInputView(getActivity());
    }

    /**
     * Checks the trimmed comment first and then the score label, showing a toast for the first one
     * that is empty. When both pass it only starts the photo upload; the post itself runs later
     * from the provider's onSuccess.
     */
    private void submitData() {
        String content = et_comment.getText().toString().trim();
        String score = tv_set_score.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Util.toast("请输入评价内容。");
        } else if (TextUtils.isEmpty(score)) {
            Util.toast("请选择评分");
        } else {
            photoProvider.uploadPhoto();
        }
    }

    /**
     * Shows a progress dialog and posts the evaluation. The progress dialog is hidden in both the
     * success and the error callback; a code of "0" counts as success and any other code as
     * failure.
     */
    private void submitData2Server(){
        Util.showProgress(getActivity(),getString(R.string.progress_requesting),false);
        JSONObject jsonObject = getDataParams().getJsonObject();
        LogUtil.d(TAG,"submitData2Server: requestParams=" + jsonObject);
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG,"submitData2Server: response=" + response);
                String responseCode = response.optString("code");
                if ("0".equals(responseCode)) {
                    Util.toast(R.string.published_successfully);
                    if(callback != null){
                        callback.onSubmitDataSuccess();
                    }
                } else {
                    Util.toast(R.string.published_failed);
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                // Shows the network-error toast only while the fragment is still attached.
                if (isAdded()) {
                    Util.toast(R.string.error_network_wrong);
                }
            }
        });
    }

    /**
     * Collects every field of the evaluation post. The comment is sent untrimmed, although
     * submitData trims it to check for emptiness.
     */
    private JsonRequest getDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "88");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("pid",pid); //实习ID
        req.put("stuid", stuid); //student id
        req.put("proccess_content",et_comment.getText().toString());
        req.put("teacher_id", LemiApp.getInstance().getMy().getId());
        req.put("teacher_name", LemiApp.getInstance().getMy().getUserName());
        // Sends the string form of whatever the provider returns from getUrls.
        req.put("proccessurl",photoProvider.getUrls().toString());
        // Sends the confirmed score, for example "3" after the user picked 3 and pressed the
        // confirm button.
        req.put("middlescore",String.valueOf(currentScore));
        return req;
    }
    /**
     * Implemented by the host to learn that an evaluation was stored on the server.
     */
    public interface Callback{
        void onSubmitDataSuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the provider, which handles the TAKE_PHOTO request started in
        // onTakePhoto.
        photoProvider.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the score dialog when the fragment pauses, so it is not left showing over a
        // window that is going away.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

}
