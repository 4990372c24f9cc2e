/*
 * Builds the form for publishing or editing an activity: theme, start, end and sign-up deadline
 * times, province and city, address, price, sign-up count, details and up to nine photos. Photos
 * live in the static Bimp.tempSelectBitmapList, which the album, gallery and camera flows fill and
 * GridAdapter renders; the screen clears it when it closes. On send, checkData validates the form
 * and splits photos into local files and already-hosted URLs. UploadFileTask uploads the local
 * files on a background thread and reports through myhandler, whose success message runs save.
 * save posts doAdd's request, and doResult closes the screen on code "0". When the intent carries
 * an "update" extra, fetchData loads the existing record by id and showData fills the form.
 */
package com.norneren.more.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.photo.AlbumActivity;
import cc.leme.jf.photo.GalleryActivity;
import cc.leme.jf.photo.util.Bimp;
import cc.leme.jf.photo.util.ImageItem;
import cc.leme.jf.photo.util.PhotoFileUtils;
import cc.leme.jf.photo.util.PublicWay;
import cc.leme.jf.view.SelectPictureDialog;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.db.DBManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.LatLngInfo;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.City;
import com.norneren.mt.client.service.CityBean;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.ProvinceBean;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.activity.SOSOLocationActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick dispatches every tapped control by its view id.
 */
public class PublishDetailActivity extends LemiActivity implements View.OnClickListener {
	/**
	 * 图片的唯一标识
	 */
	private static final int TAKE_PICTURE = 0x000001;

	private static String TAG = PublishDetailActivity.class.getSimpleName();

	private ImageView mBack, mLoc;
	private TextView mPlace, mStartTime, mEndTime, mCloseSignup, mSave, mTitle;
	private EditText mSignupNum, mTheme, mLocation, mContent, mMoney;
	// 存放图片路径
	private ArrayList<String> paths;
	// 记录总路径
	private StringBuilder builder = new StringBuilder();

	private GridAdapter adapter;
	/**
	 * Message shown by the progress dialog in save; getIntentData sets it, and both of its
	 * branches pick the same string.
	 */
	private String showTitle = "";
	private File photoFile;
	private XGridView noScrollgridview;
	/**
	 * type records which date the shared time picker is filling: "1" is the start, "2" the end and
	 * "3" the sign-up deadline. onClick sets it before showing pvTime.
	 */
	private String id, type, theme;
	/**
	 * x and y hold longitude and latitude as strings, taken from the location screen's result. pid
	 * and cityid hold the province and city ids, from the picker or from a loaded record.
	 */
	private String url, content, cityid, pid, x, y, mAddress, themeType;

	private OptionsPickerView pvOptions;
	private View parentView;
	private SelectPictureDialog selectPictureDialog;
	private TimePickerView pvTime;
	/**
	 * Static, so one dialog instance is shared by every instance of this screen; showMyProgress
	 * creates it lazily and onDestroy dismisses and clears it.
	 */
	private static ProgressDialog pd;
	private ArrayList<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
	/**
	 * options2Items.get(i) holds the cities of provinces.get(i); the picker callback indexes both
	 * lists with the same first option.
	 */
	private ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<ArrayList<CityBean>>();
	/**
	 * Message codes for myhandler; the upload task sends them from its background thread.
	 */
	private static final int IMAGE_UPLOAD_SUCCESS = 0x1001;
	private static final int IMAGE_UPLOAD_FAIL = 0x1002;
	private static final int ADD_GROWTH_SUCCESS = 0x1003;
	private static final int SHOW_UPLOAD_STATUS = 0x1004;
	/**
	 * Photo URLs already on the server (pathType "1"), which doAdd joins after any newly uploaded
	 * ones.
	 */
	private List<String> urlList = new ArrayList<String>();

	/**
	 * 开始时间
	 */
	private Date mStartDate;
	/** 开始时间的文本内容 */
	private String mStartText;
	/** 结束时间的文本内容 */
	private String mEndText;
	/** 报名截止时间的文本内容 */
	private String mCloseText;
	/**
	 * 结束时间
	 */
	private Date mEndDate;

	/** 报名截止时间 */
	private Date mCloseDate;
	/**
	 * Request code for the location screen, matched in onActivityResult.
	 */
	public final int SELECT_LOCATION = 0x7b;
	public static Bitmap bimap;

	/**
	 * Runs on the main thread, so the upload task can drive UI changes and the network save
	 * through it; IMAGE_UPLOAD_SUCCESS continues into save, which shows its own progress message.
	 */
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case IMAGE_UPLOAD_SUCCESS:
				save();
				break;
			case IMAGE_UPLOAD_FAIL:
				// 图片上传失败
				Util.toast(getMyString(R.string.error_save_fail));
				hideMyProgress();
				break;
			case ADD_GROWTH_SUCCESS:
				Util.toast(getMyString(R.string.ok_save_success));
				break;
			case SHOW_UPLOAD_STATUS:
				// msg.obj is the 1-based index of the file being uploaded, so the second of three
				// files shows 2 in the formatted message.
				int index = (Integer) msg.obj;
				String txt = String.format(getString(R.string.upload_image_please_wait_moment), index);
				showMyProgress(txt);
				break;
			default:
				break;
			}
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.more_publish_detail, null);
		setContentView(parentView);
		// initView must run first: getIntentData writes to mMoney and mTitle, and the state
		// restore below writes to mContent.
		initView();
		getIntentData();

		// Without a theme extra, the send button reads as confirm instead of its layout text.
		if (theme == null) {
			mSave.setText(getMyString(R.string.txt_confirm));
		}

		// Restores the camera temp file path, so a camera result that arrives after this screen
		// was recreated can still read the full-size photo. Also restores the detail text saved in
		// the nested "state" bundle.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("photoFile");
			if (photoPath != null) {
				photoFile = new File(photoPath);
			}
			Bundle bundle = savedInstanceState.getBundle("state");
			if (bundle != null) {
				content = bundle.getString("text");
				if (mContent != null) {
					mContent.setText(content);
				}
			}
		}

		// Bitmap of the add-photo icon, kept in a static field.
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.addphoto);
		initPickerTime();
		initClickEvent();
		initDialog();
		initScrollowView();

		// Network work runs only when connected: an "update" extra loads the existing record by
		// id, and the province and city lists for the picker are always read from the local
		// database.
		if (checkNetState()) {
			Bundle b = getIntent().getExtras();
			if (b.getString("update") != null) {
				id = b.getString("id");
				fetchData();
			}
			new QueryDataTask().execute();
		}
	}

	private void initView() {
		noScrollgridview = (XGridView) findViewById(R.id.xgv_photo);
		mSave = (TextView) findViewById(R.id.tv_send);
		mCloseSignup = (TextView) findViewById(R.id.tv_publish_close_time);
		mStartTime = (TextView) findViewById(R.id.tv_start_time);
		mEndTime = (TextView) findViewById(R.id.tv_end_time);
		mPlace = (TextView) findViewById(R.id.tv_place);
		mLoc = (ImageView) findViewById(R.id.iv_loc);
		mBack = (ImageView) findViewById(R.id.back);
		mSignupNum = (EditText) findViewById(R.id.et_publish_num);
		mTheme = (EditText) findViewById(R.id.et_publish_theme);
		mLocation = (EditText) findViewById(R.id.et_publish_loc);
		mContent = (EditText) findViewById(R.id.et_content);
		mMoney = (EditText) findViewById(R.id.et_publish_money);
		mTitle = (TextView) findViewById(R.id.tv_title);

		mTheme.setFilters(new InputFilter[] { new EmojiFilter() });
		mLocation.setFilters(new InputFilter[] { new EmojiFilter() });
		mContent.setFilters(new InputFilter[] { new EmojiFilter() });
	}

	private void getIntentData() {
		// Both branches pick the same progress title; an "update" extra also disables the price
		// field while editing.
		showTitle = getIntent().getStringExtra("update");
		if (TextUtils.isEmpty(showTitle)) {
			showTitle = getMyString(R.string.progress_requesting);
		} else {
			showTitle = getMyString(R.string.progress_requesting);
			mMoney.setEnabled(false);
		}

		// The type extra is sent back as ptid in doAdd unless showData replaces it with the loaded
		// record's value.
		themeType = getIntent().getStringExtra("type");
		theme = getIntent().getStringExtra("theme");
		mTitle.setText(theme);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops pending upload messages so none reach save or the dialog after the screen is gone.
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	private void showMyProgress(String message) {
		// Reuses the static dialog if present and only updates its message; setCancelable(false)
		// keeps the back key from dismissing it.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	private void hideMyProgress() {
		// Only a dialog that is showing is cancelled and released.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.cancel();
				pd = null;
			}
		}
	}

	private void initScrollowView() {
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// getCount appends one add-photo cell while fewer than nine photos exist, so a
				// position equal to the list size is that cell. With three photos, position 3
				// opens the picture source dialog, and positions 0 to 2 open the gallery at that
				// index.
				if (position == Bimp.tempSelectBitmapList.size()) {
					hideSoftInputView();
					selectPictureDialog.show();
				} else {
					Intent intent = new Intent(PublishDetailActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}

			}
		});

	}

	private void initClickEvent() {
		mBack.setOnClickListener(this);
		mPlace.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mCloseSignup.setOnClickListener(this);
		mSave.setOnClickListener(this);
	}

	private void initDialog() {
		selectPictureDialog = new SelectPictureDialog(PublishDetailActivity.this);
		// Choosing the album opens AlbumActivity, which fills the shared photo list; choosing the
		// camera goes through photo and onActivityResult.
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			@Override
			public void selectPhotoCallback() {
				Intent intent = new Intent(PublishDetailActivity.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}

			@Override
			public void photographCallback() {
				photo();
			}
		});
	}

	private void initPickerTime() {
		pvOptions = new OptionsPickerView<>(this);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes provinces and option2 indexes that province's city list in
				// options2Items; the label joins the place prefix with both names.
				String tx = getMyString(R.string.txt_publish_place) + provinces.get(options1).getPickerViewText()
						+ options2Items.get(options1).get(option2).getPickerViewText();
				pid = provinces.get(options1).getId();
				cityid = options2Items.get(options1).get(option2).getId();
				mPlace.setText(tx);
			}
		});

		mLoc.setOnClickListener(this);

		// 时间选择器
		pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
		// One picker serves all three dates; type, set in onClick, decides which one a selection
		// fills.
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				if (type != null) {
					// 活动开始时间
					if (type.equals("1")) {
						// A start is rejected when a chosen end is not strictly later: an end of
						// 10:00 with a start of 10:00 clears the start and resets its label. With
						// no end chosen yet, any start is accepted.
						mStartDate = date;
						if (mEndDate != null) {
							if (mEndDate.getTime() <= mStartDate.getTime()) {
								Util.toast(getMyString(R.string.error_publish_time_fail));
								mStartTime.setText(getMyString(R.string.txt_publish_start_time));
								mStartDate = null;
							} else {
								mStartText = getTime(date);
								mStartTime.setText(getMyString(R.string.txt_publish_start_time) + "  " + mStartText);
							}
						} else {
							mStartText = getTime(date);
							mStartTime.setText(getMyString(R.string.txt_publish_start_time) + "  " + mStartText);
						}

					}
					// 活动结束时间
					else if (type.equals("2")) {
						// The end must be strictly after a chosen start, the same rule checked
						// from the other side.
						mEndDate = date;
						if (mStartDate != null) {
							if (mEndDate.getTime() <= mStartDate.getTime()) {
								Util.toast(getMyString(R.string.error_publish_time_fail));
								mEndTime.setText(getMyString(R.string.txt_publish_end_time));
								mEndDate = null;
							} else {
								mEndTime.setText(getMyString(R.string.txt_publish_end_time) + "  " + getTime(date));
								mEndText = getTime(date);
							}
						} else {
							mEndTime.setText(getMyString(R.string.txt_publish_end_time) + "  " + getTime(date));
							mEndText = getTime(date);
						}
					}
					// 活动报名截止时间
					else if (type.equals("3")) {
						// The deadline may equal the start but not fall after it: a start of 10:00
						// with a deadline of 10:30 is rejected, while 10:00 is accepted. Only the
						// Date fields are compared, so times loaded by showData, which sets just
						// the text fields, are not checked here.
						mCloseDate = date;
						if (mStartDate != null) {
							if (mStartDate.getTime() < mCloseDate.getTime()) {
								Util.toast(getMyString(R.string.error_publish_time_fail2));

								mCloseSignup.setText(getMyString(R.string.txt_publish_signup_end_time));
								mCloseDate = null;
							} else {
								mCloseSignup
										.setText(getMyString(R.string.txt_publish_signup_end_time) + "  " + getTime(date));
								mCloseText = getTime(date);
							}
						} else {
							mCloseSignup.setText(getMyString(R.string.txt_publish_signup_end_time) + "  " + getTime(date));
							mCloseText = getTime(date);
						}
					}

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			// Clears the static photo state shared with the album and gallery screens, so the next
			// visit starts with no photos and Bimp.max at 0; onKeyUp and doResult do the same.
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			break;
		case R.id.tv_start_time:
			hideSoftInputView();
			type = "1";
			pvTime.show();
			break;
		case R.id.tv_end_time:
			hideSoftInputView();
			type = "2";
			pvTime.show();
			break;
		case R.id.tv_send:
			hideSoftInputView();
			checkData();
			break;
		case R.id.tv_place:
			hideSoftInputView();
			pvOptions.show();
			break;
		case R.id.tv_publish_close_time:
			hideSoftInputView();
			type = "3";
			pvTime.show();
			break;

		case R.id.iv_loc:

			Intent intent = new Intent(this, SOSOLocationActivity.class);
			intent.putExtra("locate", "1");
			intent.putExtra("isSetSOS", true);
			// Passes the last chosen coordinates so the location screen can open there; y is
			// latitude and x is longitude, matching how onActivityResult stores them.
			if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
				LatLngInfo latLngInfo = new LatLngInfo();
				latLngInfo.lat = Double.parseDouble(y);
				latLngInfo.lng = Double.parseDouble(x);
				intent.putExtra("latLngInfo", latLngInfo);
			}
			startActivityForResult(intent, SELECT_LOCATION);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照获取图片
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With external storage mounted, the camera writes a full-size image to a timestamped temp
		// file. Otherwise no output is set, and onActivityResult falls back to the thumbnail in
		// the result extras.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			photoFile = new File(PhotoFileUtils.SDPATH, "temp_" + System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(photoFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		} else {
			LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
		}
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Ignores the result once nine photos exist or when the camera did not return
			// RESULT_OK.
			if (Bimp.tempSelectBitmapList.size() < 9 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				ImageItem takePhoto = new ImageItem();
				Bitmap bm;
				// Prefers the temp file, read through getSmallBitmap, over the thumbnail bitmap in
				// the result extras.
				if (photoFile != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					bm = PhotoFileUtils.getSmallBitmap(photoFile.getAbsolutePath());
				} else {
					bm = (Bitmap) data.getExtras().get("data");
				}
				// The bitmap is re-saved under a timestamp name in PhotoFileUtils.SDPATH and that
				// path is stored on the item; the camera temp file is then deleted.
				PhotoFileUtils.saveBitmap(bm, fileName);
				takePhoto.setImagePath(PhotoFileUtils.SDPATH + fileName + ".jpg");
				if (photoFile != null) {
					PhotoFileUtils.deleteTempFile(photoFile.getAbsolutePath());
				}
				LogUtil.d(TAG, takePhoto.getImagePath());
				Bimp.tempSelectBitmapList.add(takePhoto);
			}
			break;

		case SELECT_LOCATION:
			// The result is read only when data came back: lng goes to x and lat to y, and a
			// returned detail address fills the address field.
			if (data != null) {
				LatLngInfo latLngInfo = (LatLngInfo) data.getSerializableExtra("latLngInfo");
				x = String.valueOf(latLngInfo.lng);
				y = String.valueOf(latLngInfo.lat);
				mAddress = data.getStringExtra("detailaddress");
				if (mAddress != null) {
					mLocation.setText(mAddress);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 监听返回键
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key on release, after the same cleanup as the back button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			PublicWay.activityList.clear();
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public static String getTime(Date date) {
		// The pattern yyyy-MM-dd HH:mm is the same one checkData passes to Util.compareTime, so
		// stored texts compare consistently.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera temp path because the camera screen may outlive this one; onCreate
		// reads it back.
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
		Bundle bundle = new Bundle();
		// The trimmed detail text goes into a nested bundle stored under "state".
		content = mContent.getText().toString().trim();
		if (content != null) {
			bundle.putString("text", content);
			outState.putBundle("state", bundle);
		}
		LogUtil.d("onSaveInstanceState", outState.toString());
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i++) {
				s.charAt(i);
			}
		}
		return path;
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		// Redraws the grid after returning from the album, gallery or camera, which change the
		// shared photo list.
		adapter.update();
		super.onRestart();
	}

	private void checkData() {
		// Fields are checked in form order, and the first failure shows its message and stops. The
		// sign-up count is the only field that may be left empty.
		if (Util.isBlank(mTheme.getText().toString().trim())) {
			Util.toast(getMyString(R.string.error_publish_theme_empty));
			mTheme.requestFocus();
			return;
		} else if (Util.isBlank(mStartText)) {
			Util.toast(getMyString(R.string.error_publish_start_time_empty));
			return;
		} else if (Util.isBlank(mEndText)) {
			Util.toast(getMyString(R.string.error_publish_end_time_empty));
			return;
		} else if (Util.isBlank(mCloseText)) {
			Util.toast(getMyString(R.string.error_publish_signup_end_time_empty));
			return;
		} else if (Util.isBlank(mPlace.getText().toString().trim())) {
			Util.toast(getMyString(R.string.error_publish_place_empty));
			return;
		} else if (Util.isBlank(mLocation.getText().toString().trim())) {
			Util.toast(getMyString(R.string.error_publish_location_empty));
			return;
		} else if (Util.isBlank(mMoney.getText().toString().trim())) {
			Util.toast(getMyString(R.string.error_publish_price_empty));
			return;
		} else if (Util.isBlank(mContent.getText().toString().trim())) {
			Util.toast(getMyString(R.string.error_publish_detail_empty));
			return;
		} else if (Bimp.tempSelectBitmapList.size() <= 0) {
			Util.toast(getMyString(R.string.error_publish_less_one_photo));
			return;
		} else if (Util.compareTime(mStartText, mEndText, "yyyy-MM-dd HH:mm") == 1) {
			Util.toast(getMyString(R.string.error_publish_time_fail));
			return;
		} else if (Util.compareTime(mCloseText, mStartText, "yyyy-MM-dd HH:mm") == 1) {
			Util.toast(getMyString(R.string.error_publish_time_fail2));
			return;
		}
		// Resets the upload list, the hosted URL list and the shared builder before each attempt,
		// so a retry after a failed upload does not reuse earlier URLs.
		paths = new ArrayList<String>();
		urlList.clear();
		builder.setLength(0);
		if (Bimp.tempSelectBitmapList.size() > 0) {
			for (ImageItem path : Bimp.tempSelectBitmapList) {
				// Items with pathType "1" are already hosted and keep their URL; every other item
				// is a local file to upload.
				if (path.pathType.equals("1")) {
					urlList.add(path.getImagePath());
				} else {
					paths.add(path.getImagePath());
				}
			}
		}

		// 检查是否有图片上传
		if (paths != null && paths.size() != 0) {
			new UploadFileTask(paths).execute();
		} else {
			save();
		}
	}

	private void save() {
		// showTitle is shown while the request runs, and both callbacks hide it.
		showMyProgress(showTitle);
		JSONObject jo = doAdd().getJsonObject();
		LogUtil.d(TAG, jo.toString());

		MyRequest.requestPost("http://www.app-server.example/jsonclient", jo, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				hideMyProgress();
				doResult(result);
			}

			@Override
			public void onMyError(VolleyError error) {
				hideMyProgress();
				LogUtil.d(TAG, error);
				Util.toast(getMyString(R.string.error_network_wrong));
			}
		});
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		// A new record sends action 9; an edit sends action 10 with the id read in onCreate.
		if (getIntent().getExtras().getString("update") == null) {
			req.put("action", "9");
		} else {
			req.put("id", id);
			req.put("action", "10");
		}
		req.put("tid", "0");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("name", mTheme.getText().toString().trim());
		req.put("starttime", mStartText);
		req.put("endtime", mEndText);
		req.put("apply_time", mCloseText);
		req.put("pid", pid);
		req.put("cityid", cityid);
		req.put("address", mLocation.getText().toString().trim());
		req.put("price", mMoney.getText().toString().trim());

		// enter_num is sent only when filled, and it is not trimmed.
		if (!Util.isBlank(mSignupNum.getText().toString())) {
			req.put("enter_num", mSignupNum.getText().toString());
		}
		req.put("content", mContent.getText().toString().trim());

		// Hosted URLs are appended after any uploaded ones, with ';' between them; the builder's
		// emptiness decides whether to skip the first separator. Uploaded "a;b" plus hosted "c"
		// gives "a;b;c", while hosted "c" and "d" alone give "c;d".
		if (urlList.size() > 0) {
			for (String urlString : urlList) {
				if (builder.toString().equals("")) {
					builder.append(urlString);
				} else {
					builder.append(";");
					builder.append(urlString);
				}
			}
		}
		req.put("photourl", builder.toString());
		req.put("ptid", themeType);
		return req;
	}

	@Override
	public void hideSoftInputView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips when nothing has focus, since there is then no window token to hide the keyboard
		// from.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void doResult(JSONObject jo) {
		try {
			// Code "0" means success: edits and new records show different messages, the launching
			// intent is returned with result code 1 plus the end time and theme, and the shared
			// photo state is cleared. Any other code only shows a failure toast and keeps the form
			// open.
			if ("0".equals(jo.getString("code"))) {
				if (getIntent().getExtras().getString("update") != null) {
					Util.toast(getMyString(R.string.ok_save_success));
				} else {
					Util.toast(getMyString(R.string.ok_save_success_and_waiting));
				}
				Intent intent = getIntent();
				intent.putExtra("endtime", mEndText);
				intent.putExtra("theme", mTheme.getText().toString().trim());
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				PublicWay.activityList.clear();
				Bimp.tempSelectBitmapList.clear();
				Bimp.max = 0;
			} else {
				Util.toast(getMyString(R.string.error_save_fail));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	/**
	 * Renders Bimp.tempSelectBitmapList as grid cells plus an add-photo cell, reading the static
	 * list on every call instead of holding its own copy.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		private DisplayImageOptions options;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = Util.getListviewDisplayImageOptions();
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Nine photos fill the grid with no add cell; below nine, the add cell is appended, so
			// two photos give three cells.
			if (Bimp.tempSelectBitmapList.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmapList.size() + 1);
		}

		/**
		 * Items and ids are unused; getView reads the static list by position.
		 */
		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Util.setImageViewWight(holder.image, 4, 1.0f);
			// The cell at the list size is the add-photo cell.
			if (position == Bimp.tempSelectBitmapList.size()) {

				holder.image.setImageResource(R.drawable.addphoto);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}

			} else {
				// Items with pathType "0" already carry a bitmap; items with "1" are URLs loaded
				// by ImageLoader with the list display options.
				String type = Bimp.tempSelectBitmapList.get(position).pathType;
				if ("0".equals(type)) {
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.image.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
				} else if ("1".equals(type)) {
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(Bimp.tempSelectBitmapList.get(position).getImagePath(), holder.image,
							options);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created on the thread that builds the adapter, so the loading thread's messages refresh
		 * the grid on that thread; what 1 calls notifyDataSetChanged on the activity's adapter
		 * field.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * The background thread raises Bimp.max one step at a time until it reaches the list size,
		 * posting a refresh per step and one at the end. For example, max 0 and size 3 post 4
		 * refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max >= Bimp.tempSelectBitmapList.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	private void setImage(String photo) {
		// Replaces the shared list with the record's photos, each marked pathType "1", so the grid
		// loads it by URL and checkData sends it back as a hosted URL instead of uploading it.
		Bimp.tempSelectBitmapList.clear();
		if (photo != null) {
			// Only a value longer than 5 characters yields images. A single URL with no ';' adds
			// one image.
			if (photo.length() > 5) {
				String[] imagePathArray = photo.split(";");
				for (String string : imagePathArray) {
					if (!Util.isBlank(string)) {
						ImageItem takePhoto = new ImageItem();
						takePhoto.imagePath = string;
						takePhoto.pathType = "1";
						Bimp.tempSelectBitmapList.add(takePhoto);
					}
				}
			}
		}
		// Refreshes the grid through the background loading loop.
		adapter.loading();
	}

	/**
	 * 上传活动图片
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> path;

		public UploadFileTask(ArrayList<String> paths) {
			path = paths;
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty path list returns early without posting to myhandler, so no save follows.
			if ((path == null) || (path.size() == 0)) {
				LogUtil.d("lemi", "path null");
				return "";
			}
			String tid = "0";
			for (int i = 0; i < path.size(); i++) {
				// Before each file, the 1-based index is posted so the dialog shows upload
				// progress.
				myhandler.sendMessage(myhandler.obtainMessage(SHOW_UPLOAD_STATUS, (Integer) (i + 1)));
				url = Util.uploadFile(path.get(i), "m", LemiApp.getInstance().getCid(), tid);
				// An empty URL stops the loop at that file: the failure message hides the dialog
				// and no save follows.
				if (TextUtils.isEmpty(url)) {
					myhandler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
					return "";
				} else {
					// URLs are joined with ';' except after the last one, so three files give
					// "a;b;c". checkData cleared the builder beforehand, and doAdd later appends
					// hosted URLs to it.
					builder.append(url);
					if (path.size() > 1 && i != path.size() - 1) {
						builder.append(";");
					}
				}
			}
			// Success is reported through myhandler, which calls save on the main thread; the
			// returned string is not used.
			myhandler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
			return builder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Loads the province and city lists for the place picker from the local database.
	 */
	class QueryDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			LogUtil.d(TAG, "query province");
			try {
				DBManager db = new DBManager(PublishDetailActivity.this);
				// Provinces are the rows whose parent id is "0"; they are added to provinces on
				// the background thread.
				List<City> cities = db.queryCityByPid("0");
				db.closeDB();
				for (City c : cities) {
					ProvinceBean p = new ProvinceBean();
					p.setId(c.getId());
					p.setPname(c.getFname());
					provinces.add(p);
				}
			} catch (Exception ex) {
				LogUtil.d("province", "query db", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cities are queried on the main thread, opening the database once per province, and
			// appended in province order so each city list lines up with its province.
			for (ProvinceBean province : provinces) {
				try {
					DBManager db = new DBManager(PublishDetailActivity.this);
					ArrayList<CityBean> cities = new ArrayList<CityBean>();
					List<City> city = db.queryCityByPid(province.getId());
					for (City c : city) {
						CityBean cb = new CityBean();
						cb.setId(c.getId());
						cb.setCname(c.getFname());
						cities.add(cb);
					}
					db.closeDB();
					options2Items.add(cities);
				} catch (Exception ex) {
					LogUtil.d("City", "query db", ex);
				}
			}
			pvOptions.setPicker(provinces, options2Items, true);
			pvOptions.setLabels(null, null, null);
			pvOptions.setTitle(getMyString(R.string.txt_select_city));
			pvOptions.setCyclic(false);
			pvOptions.setSelectOptions(18, 2);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page tracking; onPause ends the same page key.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(UmengEventKey.my_publish_publish);
		MobclickAgent.onEvent(PublishDetailActivity.this, UmengEventKey.my_publish_publish);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(UmengEventKey.my_publish_publish);
	}

	private void fetchData() {
		// Uses Util's own progress dialog, not the static pd used by save.
		Util.showProgress(this, getMyString(R.string.progress_requesting), false);
		JSONObject jo = doQuery().getJsonObject();
		LogUtil.d(TAG, jo.toString());

		MyRequest.requestPost("http://www.app-server.example/jsonclient", jo, "41", new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				Util.hideProgress();
				showData(result);
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				LogUtil.d(TAG, error);
				Util.toast(getMyString(R.string.error_network_wrong));
			}
		});
	}

	public JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		// action 5 with the record id fetches one record for editing.
		req.put("action", "5");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", id);
		return req;
	}

	protected void showData(JSONObject jo) {
		JSONObject json;
		try {
			if ("0".equals(jo.getString("code"))) {
				// Only the first element of body is read.
				json = jo.getJSONArray("body").getJSONObject(0);
				themeType = json.getString("ptid");
				mTheme.setText(json.getString("name"));
				mTheme.setSelection(json.getString("name").length());
				pid = json.getString("provinceid");
				cityid = json.getString("cityid");
				if (json.has("pname") && json.has("cname"))
					mPlace.setText(getMyString(R.string.txt_publish_place) + json.getString("pname") + json.getString("cname"));
				else
					mPlace.setText(getMyString(R.string.txt_publish_place));
				mLocation.setText(json.getString("address"));
				setImage((String) json.get("logo"));
				// A price equal to the localized free label is shown as 0.
				if (json.getString("price").equals(getMyString(R.string.txt_free))) {
					mMoney.setText("0");
				} else {
					mMoney.setText(json.getString("price"));
				}
				// A missing or empty sign-up count, or one above 9999999, leaves the field blank;
				// otherwise the value is shown.
				if (!json.has("enter_num") || json.getString("enter_num").equals("")) {
					mSignupNum.setText("");
				} else if (Integer.valueOf(json.getString("enter_num")) > 9999999) {
					mSignupNum.setText("");
				} else {
					mSignupNum.setText(json.getString("enter_num"));
				}
				mContent.setText(json.getString("content"));
				mStartTime.setText(getMyString(R.string.txt_publish_start_time) + "  " + json.getString("time"));
				mEndTime.setText(getMyString(R.string.txt_publish_end_time) + "  " + json.getString("endtime"));
				if (json.getString("apply_time") == null) {
					mCloseSignup.setText(getMyString(R.string.txt_publish_signup_end_time) + "  ");
				} else {
					mCloseSignup.setText(getMyString(R.string.txt_publish_signup_end_time) + "  " + json.getString("apply_time"));
				}
				// Only the text fields are set, so checkData can send the loaded times unchanged;
				// the Date fields stay null until the user picks a new time.
				mStartText = json.getString("time");
				mEndText = json.getString("endtime");
				mCloseText = json.getString("apply_time");
			} else {
				Util.toast(getMyString(R.string.error_network_wrong));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}
}
