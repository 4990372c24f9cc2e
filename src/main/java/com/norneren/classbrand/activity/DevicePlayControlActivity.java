/*
 * Lets the user configure how a classroom display device plays notices and sends that
 * configuration to the server. The choices are target classes, full-screen mode, background and
 * font colours, text alignment, font size and an optional picture-only mode. The colour and
 * alignment index fields and fontSize drive both the live preview in tv_font_result and the
 * request built by getParams_2. Saving runs in a fixed order: checkPassword validates the input
 * and asks for confirmation, provider.uploadPhoto runs, and only the provider's onSuccess callback
 * calls submitData2Server. A server code of "0" then finishes the screen with result 1.
 */
package com.norneren.classbrand.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.norneren.classbrand.DeviceDataProvider;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.adapter.SelectColorAdapter;
import com.norneren.home.bean.LabelBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesActivity2;
import com.norneren.view.UploadOnePhotoProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 播放控制页面
 */
public class DevicePlayControlActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = DevicePlayControlActivity.class.getSimpleName();
	private ArrayList <Classes> selClasses = new ArrayList <> ();
	private TextView tv_show_classes, tv_device_name;
	private CheckBox cb_mode_onoff;
	private SelectColorAdapter colorAdapter, colorFontAdapter;
	private AlertDialog colorDialog, colorFontDialog, fontGravityDialog;
	private TextView tv_color_name, tv_color, tv_font_color_name, tv_font_color, tv_font_result, tv_font_gravity, tv_font_size;
	/**
	 * Font sizes come from the seek bar as MIN_SIZE plus progress times 160/100, so for example
	 * progress 50 gives 40 + 80 = 120.
	 */
	private final int MIN_SIZE = 40, MAX_SIZE = 200;
	private int fontSize = 50;
	private CheckBox cb_picture_onoff;
	private UploadOnePhotoProvider provider;
	private List <LabelBean> colorData = new ArrayList <> ();
	private List <LabelBean> colorFontData = new ArrayList <> ();
	/**
	 * These are zero-based default positions into colorData, colorFontData and fontGravityArray.
	 * initView reads them with get(), so the provider's colour lists must hold at least 7 and 10
	 * entries or it throws IndexOutOfBoundsException.
	 */
	private int colorIndex = 6, colorFontIndex = 9, fontGravityIndex = 0;
	private String [] fontGravityArray;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_device_play_control);
		initData ();
		initView ();
	}

	/**
	 * Must run before initView, which reads these lists and the gravity array to fill the default
	 * preview.
	 */
	private void initData () {
		DeviceDataProvider dataProvider = new DeviceDataProvider ();
		colorData = dataProvider.getColorNoticeBgData ();
		colorFontData = dataProvider.getColorNoticeFontData ();
		fontGravityArray = dataProvider.getFontGravityArray ();
	}

	private void initView () {
		( (TextView) findViewById (R.id.tv_common_title) ).setText (R.string.play_control);
		TextView tv_right = (TextView) findViewById (R.id.tv_right);
		tv_right.setVisibility (View.VISIBLE);
		tv_right.setText (R.string.save);
		RelativeLayout rl_select_classes = (RelativeLayout) findViewById (R.id.rl_select_classes);
		tv_show_classes = (TextView) findViewById (R.id.tv_show_classes);
		tv_device_name = (TextView) findViewById (R.id.tv_device_name);
		cb_mode_onoff = (CheckBox) findViewById (R.id.cb_mode_onoff);
		// Only shows a toast; the checked state itself is read later as playflag when the request
		// is built.
		cb_mode_onoff.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				String msg = isChecked ? "通知全屏显示：开" : "通知全屏显示：关";
				Util.toast (msg);
			}
		});
		RelativeLayout rl_color = (RelativeLayout) findViewById (R.id.rl_color);
		tv_color_name = (TextView) findViewById (R.id.tv_color_name);
		tv_color = (TextView) findViewById (R.id.tv_color);
		RelativeLayout rl_font_color = (RelativeLayout) findViewById (R.id.rl_font_color);
		tv_font_color_name = (TextView) findViewById (R.id.tv_font_color_name);
		tv_font_color = (TextView) findViewById (R.id.tv_font_color);
		tv_font_result = (TextView) findViewById (R.id.tv_font_result);
		tv_font_gravity = (TextView) findViewById (R.id.tv_font_gravity);
		tv_font_size = (TextView) findViewById (R.id.tv_font_size);
		SeekBar seekbar_font = (SeekBar) findViewById (R.id.seekbar_font);
		cb_picture_onoff = (CheckBox) findViewById (R.id.cb_picture_onoff);
		RelativeLayout rl_select_picture = (RelativeLayout) findViewById (R.id.rl_select_picture);
		ImageView iv_photo = (ImageView) findViewById (R.id.iv_photo);
		rl_select_classes.setOnClickListener (this);
		rl_color.setOnClickListener (this);
		rl_font_color.setOnClickListener (this);
		tv_right.setOnClickListener (this);
		findViewById (R.id.back).setOnClickListener (this);
		findViewById (R.id.rl_select_font_gravity).setOnClickListener (this);

		//字体大小相关
		int progress = ( ( fontSize - MIN_SIZE ) * 160 / 100 );
		// Moves the seek bar only for a positive value; the default fontSize 50 gives
		// (50-40)*160/100 = 16.
		if ( progress > 0 ) {
			seekbar_font.setProgress (progress);
		}
		seekbar_font.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener () {
			@Override
			public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
				// Integer arithmetic truncates, e.g. progress 16 gives 40 + 2560/100 = 40 + 25 =
				// 65.
				fontSize = MIN_SIZE + progress * 160 / 100;
				tv_font_size.setText ("字体大小：" + fontSize);
			}

			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {
			}
		});
		//图片相关
		provider = new UploadOnePhotoProvider (this, rl_select_picture, iv_photo);
		// The picker starts disabled, showing the hint text, until the picture-mode checkbox turns
		// it on.
		provider.setEnable (false);
		provider.setEnableText ("请先设置仅显示图片模式");
		provider.setCallback (new UploadOnePhotoProvider.Callback () {
			@Override
			public void onTakePhoto (Intent intent) {
				// Request code 80 is the provider's camera/gallery launch; its result comes back
				// through onActivityResult, which forwards every result to the provider.
				startActivityForResult (intent, 80);
				overridePendingTransition (R.anim.activity_translate_in, R.anim.activity_translate_out);
			}

			@Override
			public void onZoomPicture (Intent intent) {
			}

			@Override
			public void onSuccess () {
				// This is the only path into submitData2Server, so saving always goes through the
				// provider's upload step first.
				submitData2Server ();
			}

			@Override
			public void onFailed () {
			}
		});
		cb_picture_onoff.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				provider.setEnable (isChecked);
			}
		});
		//默认初始化了一些颜色数据
		tv_color_name.setText (colorData.get (colorIndex).labelname);
		// Each LabelBean id is a colour string for Color.parseColor, which throws
		// IllegalArgumentException if it cannot parse it.
		int color = Color.parseColor (colorData.get (colorIndex).id);
		tv_color.setBackgroundColor (color);
		tv_font_color_name.setText (colorFontData.get (colorFontIndex).labelname);
		int font_color = Color.parseColor (colorFontData.get (colorFontIndex).id);
		tv_font_color.setBackgroundColor (font_color);
		tv_font_result.setTextColor (font_color);
		// The preview combines both choices: font colour as text colour and background colour as
		// background.
		tv_font_result.setBackgroundColor (color);
	}

	@Override
	public void onClick (View v) {
		switch ( v.getId () ) {
			case R.id.back:
				onBackPressed ();
				break;
			case R.id.tv_right:
				checkPassword ();
				break;
			case R.id.rl_select_classes:
				// Passes the current selection so the picker can show it. The chosen classes
				// return in onActivityResult under LemiActivity.SELECT_CLASS.
				SelClassesActivity2.go2SelClasses (DevicePlayControlActivity.this, true, true, false, true, selClasses);
				break;
			case R.id.rl_select_font_gravity:
				showSelectFontGravityDialog ();
				break;
			case R.id.rl_color:
				showSelectColorDialog ();
				break;
			case R.id.rl_font_color:
				showSelectFontColorDialog ();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置字体对齐方式
	 */
	private void showSelectFontGravityDialog () {
		// The dialog is built once and reused, so its initial checked item comes from
		// fontGravityIndex at first creation only.
		if ( fontGravityDialog == null ) {
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setTitle ("请选择对齐方式");
			builder.setSingleChoiceItems (fontGravityArray, fontGravityIndex, new DialogInterface.OnClickListener () {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					fontGravityDialog.dismiss ();
					// Picking the current choice again does nothing. Index 0 centres the text, 1
					// aligns it to the start and 2 to the end, and the same index is later sent as
					// "align".
					if ( fontGravityIndex != which ) {
						fontGravityIndex = which;
						if ( fontGravityIndex == 0 ) {
							tv_font_result.setGravity (Gravity.CENTER);
						} else if ( fontGravityIndex == 1 ) {
							tv_font_result.setGravity (Gravity.START | Gravity.CENTER_VERTICAL);
						} else if ( fontGravityIndex == 2 ) {
							tv_font_result.setGravity (Gravity.END | Gravity.CENTER_VERTICAL);
						}
						tv_font_gravity.setText (fontGravityArray[ fontGravityIndex ]);
					}
				}
			});
			fontGravityDialog = builder.create ();
		}
		fontGravityDialog.show ();
	}

	/**
	 * 设置背景颜色
	 */
	private void showSelectColorDialog () {
		// Built on first use and cached; the adapter inside is created together with it.
		if ( colorDialog == null ) {
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setTitle ("请选择颜色");
			if ( colorAdapter == null ) {
				colorAdapter = new SelectColorAdapter (this, colorData);
				builder.setAdapter (colorAdapter, new DialogInterface.OnClickListener () {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						// Repeat taps on the current colour are ignored. A new choice updates the
						// adapter's highlighted row, the name label, the swatch and the preview
						// background together.
						if ( colorIndex != which ) {
							colorIndex = which;
							colorAdapter.setSelectItem (which);
							tv_color_name.setText (colorData.get (which).labelname);
							int color = Color.parseColor (colorData.get (which).id);
							tv_color.setBackgroundColor (color);
							tv_font_result.setBackgroundColor (color);
						}
					}
				});
			}
			colorDialog = builder.create ();
		}
		colorDialog.show ();
	}

	/**
	 * 设置字体颜色
	 */
	private void showSelectFontColorDialog () {
		if ( colorFontDialog == null ) {
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setTitle ("请选择颜色");
			if ( colorFontAdapter == null ) {
				colorFontAdapter = new SelectColorAdapter (this, colorFontData);
				builder.setAdapter (colorFontAdapter, new DialogInterface.OnClickListener () {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						// Same flow as the background colour picker, but it changes the preview's
						// text colour instead of its background.
						if ( colorFontIndex != which ) {
							colorFontIndex = which;
							colorFontAdapter.setSelectItem (which);
							tv_font_color_name.setText (colorFontData.get (which).labelname);
							int color = Color.parseColor (colorFontData.get (which).id);
							tv_font_color.setBackgroundColor (color);
							tv_font_result.setTextColor (color);
						}
					}
				});
			}
			colorFontDialog = builder.create ();
		}
		colorFontDialog.show ();
	}

	/**
	 * 校验输入，确认后保存设置
	 */
	private void checkPassword () {
		// A null or empty class selection is rejected here. This keeps getClassIds and
		// isContainSid, which loop over selClasses, from running on a null list.
		if ( selClasses == null || selClasses.size () == 0 ) {
			Util.toast ("请选择班级");
		} else if ( cb_picture_onoff.isChecked () && TextUtils.isEmpty (provider.getPicturePath ()) ) {
			Util.toast ("仅显示图片模式下要求选择上传一张图片");
		} else {
			String content = "是否保存设置？";
			DeleteDialog deleteDialog = new DeleteDialog (this);
			deleteDialog.showOneButtonSetText (getString (R.string.txt_confirm), content);
			deleteDialog.setListenerCallback (new DeleteDialog.SelectPictureListenerCallback () {
				@Override
				public void deleteCallback (int position) {
					provider.uploadPhoto ();//上传图片，如果上传完毕会自动调用当前类中的{@link onSuccess}
				}
			});
			deleteDialog.show ();
		}
	}

	/**
	 * 提交数据到服务器，配置指令上送
	 */
	private void submitData2Server () {
		Util.showProgress (DevicePlayControlActivity.this, getString (R.string.submit_request_please_wait));
		JSONObject jsonObject = getParams_2 ().getJsonObject ();
		LogUtil.d (TAG, "submitData2Server: requestParams=" + jsonObject);
		MyRequest.requestPost (Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface () {
			@Override
			public void onMySuccess (JSONObject response) {
				LogUtil.d (TAG, "submitData2Server: response=" + response);
				// Only the string "0" counts as success; any other code, or a missing one, shows a
				// failure toast and keeps the screen open.
				String code = response.optString ("code");
				Util.hideProgress ();
				if ( "0".equals (code) ) {
					Util.toast ("保存成功");
					// Result code 1 tells the calling screen that settings were saved.
					setResult (1);
					finish ();
				} else {
					Util.toast ("保存失败");
				}
			}

			@Override
			public void onMyError (VolleyError error) {
				error.printStackTrace ();
				// Both callbacks hide the progress dialog so it never stays on screen after a
				// reply or error.
				Util.toast (getString (R.string.error_network_wrong));
				Util.hideProgress ();
			}
		});
	}

	private JsonRequest getParams_2 () {
		JsonRequest req = new JsonRequest ();
		// cmd "90" with action "7" selects the play-control command. The rest of the fields
		// describe the chosen settings.
		req.put ("cmd", "90");
		req.put ("action", "7");
		req.put ("tid", "0");
		req.put ("cid", LemiApp.getInstance ().getCid ());
		req.put ("playflag", cb_mode_onoff.isChecked () ? "1" : "0");
		String sid = LemiApp.getInstance ().getMy ().getSid ();
		req.put ("schoolid", sid);
		// Selected entries whose class id equals the school id are left out of classid and sent as
		// sid instead. For example, with sid "S1" and selections "S1","C2","C3", classid is
		// "C2,C3" and sid is "S1".
		req.put ("classid", getClassIds ());
		if ( isContainSid (sid) ) {
			req.put ("sid", sid);
		}

		if ( fontSize >= MIN_SIZE ) {
			req.put ("sizeflag", String.valueOf (fontSize));
		}
		// The server numbers colours from 1, so list index 6 is sent as colorflag "7".
		if ( colorIndex > -1 ) {
			req.put ("colorflag", String.valueOf (colorIndex + 1));
		}
		if ( colorFontIndex > -1 ) {
			req.put ("fontColor", String.valueOf (colorFontIndex + 1));
		}
		req.put ("displayType", cb_picture_onoff.isChecked () ? "1" : "0");
		if ( cb_picture_onoff.isChecked () ) {
			// photourl is sent only in picture-only mode, matching displayType "1".
			req.put ("photourl", provider.getUrls ());
		}
		req.put ("align", String.valueOf (fontGravityIndex));
		return req;
	}

	@Override
	public void finish () {
		// Every finish, including the one after a successful save, plays the left-to-right exit
		// animation.
		super.finish ();
		overridePendingTransition (R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// Runs before the null check so the photo provider also sees results that carry no Intent
		// data.
		provider.onActivityResult (requestCode, resultCode, data);
		if ( null != data ) {
			switch ( requestCode ) {
				case LemiActivity.SELECT_CLASS://选择班级
					// Replaces the selection wholesale. If the extra is absent the field becomes
					// null, which checkPassword then treats as no classes chosen.
					selClasses = data.getParcelableArrayListExtra ("selectData");
					if ( selClasses != null ) {
						showClassName ();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 显示选择的班级，页面展示
	 */
	private void showClassName () {
		// Joins class names with commas and drops the trailing one, e.g. "A,B," becomes "A,B"; an
		// empty list leaves the label empty.
		String className = "";
		for ( Classes classes : selClasses ) {
			className += classes.getClassname () + ",";
		}
		if ( className.endsWith (",") )
			className = className.substring (0, className.length () - 1);
		tv_show_classes.setText (className);
	}

	/**
	 * 获取选择的班级id,即：classid参数
	 *
	 * @return classid
	 */
	private String getClassIds () {
		String classIds = "";
		String sid = LemiApp.getInstance ().getMy ().getSid ();
		for ( Classes classes : selClasses ) {
			// Class ids equal to the school id are skipped here and reported through isContainSid
			// and the sid field instead.
			if ( sid.equals (classes.getClassid ()) ) continue;
			classIds += classes.getClassid () + ",";
		}
		if ( classIds.endsWith (",") )
			classIds = classIds.substring (0, classIds.length () - 1);
		return classIds;
	}

	/**
	 * classid中是否包含schoolid
	 */
	private boolean isContainSid (String sid) {
		for ( Classes classes : selClasses ) {
			if ( sid.equals (classes.getClassid ()) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume () {
		super.onResume ();
		// The page name is the version key plus TAG, matching the onPageEnd call in onPause so the
		// two calls pair up.
		MobclickAgent.onPageStart (UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume (this);
		MobclickAgent.onEvent (this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause () {
		super.onPause ();
		MobclickAgent.onPageEnd (UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause (this);
	}
}
