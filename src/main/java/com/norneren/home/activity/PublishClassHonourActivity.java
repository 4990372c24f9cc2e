/*
 * Runs an Android screen that publishes a new class honour entry or edits or deletes an existing
 * one. The user picks a label through a dialog, exactly one prize tag, target classes (create mode
 * only), a star rating and one photo. requestNetworkData first shows cached prize and label lists,
 * then fetches prizes and, once that request ends, fetches labels; good responses are cached in
 * ACache and parsed with Gson. Pressing publish runs checkData, which starts the photo upload;
 * only the upload's onSuccess sends the create or save request, chosen by whether an existing
 * PrizeStartBean came in the intent.
 */
package com.norneren.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.LemePLVBaseActivity;
import cc.leme.jf.view.TagAdapter;
import cc.leme.jf.view.TagFlowLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.FileManagerUtil;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.SelectTimeDialog;
import com.norneren.home.bean.HonourLabelBean;
import com.norneren.home.bean.PrizeBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.school.bean.PrizeStartBean;
import com.norneren.util.ACache;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishClassHonourActivity extends LemePLVBaseActivity {
	
	/**
	 * Serves as the log tag, the request tag, the prefix of both ACache keys and part of the
	 * analytics page name.
	 */
	private String TAG = PublishClassHonourActivity.class.getSimpleName();
	private ImageView back;
	private Button btn_publish_prize;
	private TextView tv_please_time;
	private RelativeLayout rl_select_time;
	private RatingBar big_ratingbar;
	private ImageView iv_course_cover;
	private TagFlowLayout prize_name_layout;
	private TagFlowLayout prize_class_layout;
	
	private TagAdapter tagAdapter;
	private UploadOnePhotoProvider provider;
	private SelectTimeDialog selectTimeDialog;
	private ACache aCache;
	
	private PrizeStartBean bean;
	private String classId;
	private String className;
	private String label;
	/**
	 * Replaced as a whole list on each non-empty prize response; the prize tag adapter is rebuilt
	 * over the new list.
	 */
	private List<PrizeBean> prizeRows = new ArrayList<PrizeBean>();	//奖励名称列表
	private List<HonourLabelBean> labelRows = new ArrayList<HonourLabelBean>();
	/**
	 * Holds at most one prize, because selectPrizeItem clears it before adding; its element is the
	 * same object as in prizeRows, so setState on it changes what the tag shows.
	 */
	private List<PrizeBean> mSelectPrize = new ArrayList<PrizeBean>();//只能选一个
	/**
	 * Replaced by the app's class list in initData, so initData must run before initView builds
	 * the class adapter over it.
	 */
	private List<Classes> mClassRows = new ArrayList<Classes>();
	/**
	 * Classes toggled on in the class tags; their ids become the request body when publishing a
	 * new entry.
	 */
	private List<Classes> mSelectClass = new ArrayList<Classes>();
	
	/**
	 * Index into prizeRows of the selected prize, or -1 for none; reset whenever a new prize list
	 * is parsed so it never points into an old list.
	 */
	private int currentPrizeIndex = -1;//选中的reward_position
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_class_honour);
		initActivity();
	}
	
	@Override
	protected void initData() {
		mClassRows = getApp().getClassesList();
		aCache = ACache.get(FileManagerUtil.getDataCache());
		// A non-null bean switches the screen into edit mode: title, delete button, preselected
		// prize and the save request instead of create.
		bean = getIntent().getParcelableExtra("bean");
		classId = getIntent().getStringExtra("classid");
		className = getIntent().getStringExtra("className");
		LogUtil.i(TAG, "classId=" + classId + ",className=" + className);
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText(getString(R.string.publish_prize));
		tv_please_time = (TextView) findViewById(R.id.tv_please_time);
		btn_publish_prize = (Button) findViewById(R.id.btn_publish_prize);
		big_ratingbar = (RatingBar) findViewById(R.id.big_ratingbar);
		iv_course_cover = (ImageView) findViewById(R.id.iv_course_cover);
		rl_select_time = (RelativeLayout) findViewById(R.id.rl_select_time);
		prize_name_layout = (TagFlowLayout) findViewById(R.id.prize_name_layout);
		prize_class_layout = (TagFlowLayout) findViewById(R.id.prize_class_layout);
		
		// Selection only changes mSelectClass; the contains checks keep each class in it at most
		// once.
		prize_class_layout.setAdapter(new TagAdapter<Classes>(mClassRows) {
			@Override
			public View getView(ViewGroup parent, int position, Classes classes) {
				TextView tv = (TextView) LayoutInflater.from(PublishClassHonourActivity.this).inflate(R.layout.item_sick_tag, parent, false);
				tv.setText(classes.getClassname());
				return tv;
			}

			@Override
			public void onSelect(ViewGroup parent, View view, int position) {
				if(!mSelectClass.contains(mClassRows.get(position))){
					mSelectClass.add(mClassRows.get(position));
				}
			}

			@Override
			public void onUnSelect(ViewGroup parent, View view, int position) {
				if(mSelectClass.contains(mClassRows.get(position))){
					mSelectClass.remove(mClassRows.get(position));
				}
			}
		});
		
		initProvider();
		if (bean != null) {
			tv_common_title.setText(R.string.update);
			// The class picker is hidden when editing, so the target class comes from the classid
			// intent extra, and checkData skips the class check when bean is set.
			findViewById(R.id.ll_select_class).setVisibility(View.GONE);
			// A null label becomes "", which checkData treats as empty, so the user must pick one
			// before saving.
			label = bean.getLabel() == null ? "" : bean.getLabel();
			tv_please_time.setText(label);
			provider.displayImageByUrl(bean.getPrizeIcon(),Util.getListviewDisplayImageOptions());
			
			TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setText(R.string.delete);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(this);
			
			// Non-numeric or zero levels leave the rating bar at its layout default; for example
			// "3" parses to 3 and sets three stars.
			int level = 0;
			if (Util.isNumberString(bean.getStartlevel())) {
				level = Integer.parseInt(bean.getStartlevel());
			}
			LogUtil.i(TAG, "level=" + bean.getStartlevel() +" -- parse Int result=" + level);
			if (level > 0) {
				big_ratingbar.setRating(level);
			}
			
			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			if(!TextUtils.isEmpty(className)){
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(className);
			}
		}
	}

	private void initProvider() {
		// The same image view is passed twice, so it both opens photo selection and shows the
		// chosen or existing picture.
		provider = new UploadOnePhotoProvider(this, iv_course_cover, iv_course_cover);
		provider.setMaxPhotoCount(1);
		provider.setPictureIndex(0);
		provider.setUrlPathKey("other/");
		provider.setCallback(new UploadOnePhotoProvider.Callback() {
			@Override
			public void onTakePhoto(Intent intent) {
				// The result of this intent comes back through onActivityResult, which hands it to
				// the provider.
				startActivityForResult(intent, LemiActivity.TAKE_PHOTO);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}
			
			@Override
			public void onZoomPicture(Intent intent){}

			// Upload success is the only path that sends the create or save request, so
			// provider.getUrls already holds the uploaded photo when the params are built.
			@Override
			public void onSuccess() {
				if (bean == null) {
					submitData2Server();
				} else {
					saveData2Server();
				}
			}

			@Override
			public void onFailed() {}
		});
	}
	
	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		rl_select_time.setOnClickListener(this);
		btn_publish_prize.setOnClickListener(this);
	}
	

	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		// Cached lists are shown at once so the screen is usable before, or without, a network
		// response.
		if (aCache.getAsJSONObject(TAG + "prize") != null) {
			doPrizeResult(aCache.getAsJSONObject(TAG + "prize"));
		}
		if (aCache.getAsJSONObject(TAG + "label") != null) {
			doLabelResult(aCache.getAsJSONObject(TAG + "label"));
		}
	}
	
	@Override
	protected void requestNetworkData() {
		loadLocalData();
		JSONObject jsonObject = getPrizeListParams().getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "requestNetworkData: response=" + response);
				// The label request is chained here and in onMyError, so labels are fetched
				// whether or not the prize request succeeds, and only after it ends.
				submitLabelReq();
				try {
					// Only code "0" is cached and parsed; any other code leaves the locally cached
					// list on screen.
					if ("0".equals(response.getString("code"))) {
						aCache.put(TAG + "prize", response);
						doPrizeResult(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				submitLabelReq();
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}
	
	private void doPrizeResult(JSONObject response) {
		try {
			// A missing or empty body keeps the previous prizeRows and selection; a non-empty one
			// replaces the list and clears the selection.
			if (response.has("body") && response.getJSONArray("body").length() >= 1) {
				JSONArray ja = response.getJSONArray("body");
				prizeRows = parseItems(ja, PrizeBean.class);
				currentPrizeIndex = -1;
				mSelectPrize.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The adapter is rebuilt over the current rows; with no rows at all the prize layout is
		// left untouched.
		if(prizeRows.size()!=0){
			tagAdapter = new TagAdapter<PrizeBean>(prizeRows) {
				@Override
				public View getView(ViewGroup parent, int position,PrizeBean bean) {
					TextView tv = (TextView) LayoutInflater.from(PublishClassHonourActivity.this).inflate(R.layout.item_sick_tag, parent, false);
					tv.setText(bean.getName());
					// The tag's look follows the bean's state field ("1" shows as selected), not
					// the layout's own checked state.
					if("1".equals(bean.getState())){
						tv.setTextColor(Color.parseColor("#ffffff"));
						tv.setBackgroundResource(R.drawable.checked_sick_bg);
					}else {
						tv.setTextColor(Color.parseColor("#666666"));
						tv.setBackgroundResource(R.drawable.normal_sick_bg);
					}
					return tv;
				}

				@Override
				public void onSelect(ViewGroup parent, View view, int position) {}

				@Override
				public void onUnSelect(ViewGroup parent, View view, int position) {}
				
			};
			
			// Built-in checking is turned off so clicks only reach onTagClick, and selectPrizeItem
			// alone decides what is selected.
			prize_name_layout.setCheckable(false);
			prize_name_layout.setAdapter(tagAdapter);
			prize_name_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
				@Override
				public void onTagClick(ViewGroup parent, View view, int position) {
					selectPrizeItem(position);
				}
			});
			
		}
		
		//编辑时选中已有的奖项
		if(bean == null || TextUtils.isEmpty(bean.getRedflagId()) || prizeRows == null || prizeRows.size() <= 0){
			return;
		}else{
			int position = -1;
			for(int i=0;i<prizeRows.size();i++){
				if(bean.getRedflagId().equals(prizeRows.get(i).getId())){
					position = i;
					break;
				}
			}
			if(position >= 0){
				selectPrizeItem(position);
			}
		}
	}
	
	
	/**
	 * Keeps single selection: with currentPrizeIndex 1 and position 3, row 3 becomes the only
	 * selected prize with state "1", row 1 goes back to "0" and the index becomes 3. Clicking the
	 * selected tag again changes nothing, so a prize cannot be deselected, only swapped.
	 */
	private void selectPrizeItem(int position){
		LogUtil.i(TAG, "currentPrizeIndex=" + currentPrizeIndex + ",position=" + position);
		//选中奖项 item
		if (currentPrizeIndex != position && prizeRows != null && position < prizeRows.size()) {
			mSelectPrize.clear();
			mSelectPrize.add(prizeRows.get(position));
			mSelectPrize.get(0).setState("1");
			if (currentPrizeIndex != -1) {
				prizeRows.get(currentPrizeIndex).setState("0");
			}
			currentPrizeIndex = position;
		}
		// Redraws the tags so the new state colours show; it is null when no prize list has
		// arrived.
		if(tagAdapter != null){
			tagAdapter.notifyDataSetChanged();
		}
	}
	
	private void submitLabelReq(){
		JSONObject jsonObject = getLabelParams().getJsonObject();
		LogUtil.d(TAG, "submitLabelReq: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "submitLabelReq: response=" + response);
				// optString gives "" for a missing code, which matches neither branch and leaves
				// the labels unchanged; code "1030" empties them.
				if ("0".equals(response.optString("code"))) {
					aCache.put(TAG + "label", response);
					doLabelResult(response);
				} else if ("1030".equals(response.optString("code"))) {
					labelRows.clear();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
			}
		});
	}
	
	private void doLabelResult(JSONObject response) {
		try {
			// A missing or empty body leaves the existing labels as they are.
			if (response.has("body") && response.getJSONArray("body").length() >= 1) {
				JSONArray ja = response.getJSONArray("body");
				labelRows.clear();
				labelRows.addAll(parseLabelItems(ja, HonourLabelBean.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request shape as the prize list, but action "7" asks for labels.
	 */
	private JsonRequest getLabelParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "78");
		req.put("action", "7");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		return req;
	}
	
	/**
	 * ListType wraps the element class so Gson can read the JSON array into a List of that type.
	 */
	private List<PrizeBean> parseItems(JSONArray array, Class<PrizeBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(),new ListType(clazz));
	}
	
	private List<HonourLabelBean> parseLabelItems(JSONArray array, Class<HonourLabelBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(),new ListType(clazz));
	}
	
	private JsonRequest getPrizeListParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "78");
		req.put("action", ActionUtils.ACTION_PRIZE_LIST);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		return req;
	}
	
	@Override
	public void onClick(View view) {
		// tv_right only has this listener in edit mode, so delete can only start from there.
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.tv_right:
			showDelDialog();
			break;
		case R.id.rl_select_time:
			if (selectTimeDialog == null) {
				// The dialog is built once with labelRows, which later loads refill in place.
				selectTimeDialog = new SelectTimeDialog(this, labelRows);
				selectTimeDialog.setCanceledOnTouchOutside(true);
				selectTimeDialog.setListenerCallback(new SelectTimeDialog.SelectTimeCallback() {
					@Override
					public void setSelectCallback(HonourLabelBean bean) {
						label = bean.getLabel();
						tv_please_time.setText(label);
					}
				});
			}
			// The dialog gets the current label each time it opens; its callback writes the pick
			// back to label and the text view.
			selectTimeDialog.showSelectDialog(label);
			break;
		case R.id.btn_publish_prize:
			checkData();
			break;
		}
	}

	/**
	 * 显示底部删除对话框
	 */
	private void showDelDialog() {
		// Confirming calls delData2Server; the position the dialog passes back is not used.
		DeleteDialog deleteDialog = new DeleteDialog(this);
		String title = "是否确定删除？";
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				delData2Server();
			}
		});
		deleteDialog.show();
	}
	
	//发布优秀班级光荣榜
	private void submitData2Server(){
		// The selected classes go into body as objects holding one id each; for example two picked
		// classes give [{"id":a},{"id":b}].
		JSONObject jsonObject = getNewDataParams().getJsonObject();
		JSONArray array = new JSONArray();
		try {
			for(Classes bean : mSelectClass){
				JSONObject item = new JSONObject();
				item.put("id", bean.getClassid());
				array.put(item);
			}
			jsonObject.put("body", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "submitData2Server: requestParams=" + jsonObject);
		
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG, "submitData2Server: response=" + response);
				if ("0".equals(response.optString("code"))) {
					// Broadcasts an update action and sets result 1 before finishing, so other
					// screens can refresh.
					sendBroadcast(new Intent("com.norneren.home.activity.ClassHonourActivity_update_action"));
					Util.toast(R.string.publish_successful);
					// Sets the chosen prize's state back to "0" before the screen closes.
					resetState();
					setResult(1);
					finish();
				} else {
					Util.toast(R.string.publish_failed);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.toast(R.string.error_network_wrong);
			}
		});
	}
	
	private JsonRequest getNewDataParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "78");
		req.put("action", ActionUtils.ACTION_PUBLISH_PRIZE);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		req.put("label", label);
		// The cast drops fractions, so a rating of 3.5 is sent as "3".
		int rate = (int) big_ratingbar.getRating();
		req.put("startlevel", rate + "");
		// Relies on checkData having rejected an empty selection; with no prize chosen, get(0)
		// would throw.
		req.put("redFlagId", mSelectPrize.get(0).getId());
		req.put("prizeIcon", provider.getUrls());
		return req;
	}

	/**
	 * Checks run in order and only the first failing one shows a toast; when all pass, the photo
	 * upload starts and its callback sends the request. A zero rating counts as missing.
	 */
	private void checkData() {
		if (TextUtils.isEmpty(label)) {
			Util.toast(getString(R.string.please_select_time));
		} else if (mSelectPrize.size() == 0) {
			Util.toast(getString(R.string.please_select_prize));
		} else if (bean == null && mSelectClass.size() == 0) {
			Util.toast(getString(R.string.please_select_class));
		} else if (big_ratingbar.getRating() == 0) {
			Util.toast(getString(R.string.please_give_score));
		} else {
			provider.uploadPhoto();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}
	
	/**
	 * Does nothing when no prize is selected; otherwise it undoes the state "1" that
	 * selectPrizeItem set.
	 */
	public void resetState(){
		if (currentPrizeIndex != -1) {
			prizeRows.get(currentPrizeIndex).setState("0");
		}
	}
	
	//修改优秀班级光荣榜
	private void saveData2Server(){
		// The progress dialog is shown here and hidden in both the success and error callbacks.
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getSaveDataParams().getJsonObject();
		LogUtil.d(TAG, "saveData2Server: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "saveData2Server: response=" + response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					Util.toast("保存成功");
					setResult(1);
					finish();
				} else {
					Util.toast("保存失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(R.string.error_network_wrong);
				Util.hideProgress();
			}
		});
	}
	
	/**
	 * Action "32" updates the entry named by bean.getId() for the class from the intent; unlike
	 * the create request it carries no sid and takes cid from LemiApp.getInstance().
	 */
	private JsonRequest getSaveDataParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "78");
		req.put("action", "32");
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("id", bean.getId());
		req.put("classid", classId);
		req.put("label", label);
		int rate = (int) big_ratingbar.getRating();
		req.put("startlevel", rate + "");
		req.put("redFlagId", mSelectPrize.get(0).getId());
		req.put("prizeIcon", provider.getUrls());
		return req;
	}
	
	//删除优秀班级光荣榜
	private void delData2Server(){
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getDelDataParams().getJsonObject();
		LogUtil.d(TAG, "delData2Server: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "delData2Server: response=" + response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					Util.toast(R.string.del_successfully);
					setResult(1);
					finish();
				} else {
					Util.toast(R.string.del_failed);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(R.string.error_network_wrong);
				Util.hideProgress();
			}
		});
	}
	
	/**
	 * Action "33" deletes the entry named by bean.getId() for the class from the intent; it needs
	 * bean, which only edit mode has.
	 */
	private JsonRequest getDelDataParams(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "78");
		req.put("action", "33");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", bean.getId());
		req.put("classid", classId);
		return req;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps the provider kept for the picked photo.
		provider.clearSelectBitmapList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the provider, which handles the photo result started from
		// onTakePhoto.
		provider.onActivityResult(requestCode, resultCode,data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name joins the version key and TAG; onPause ends the same page name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
	}

}
