/*
 * Base activity that other screens extend for shared helpers. It looks up views by id to read or
 * set text, checks and visibility, shows progress dialogs, alerts and toasts, and moves between
 * screens with paired slide animations. A right swipe fed through onTouch closes the screen. Class
 * selection opens SelClassesByGradeActivity for a SELECT_CLASS result, and pull-to-refresh lists
 * set the refresh flags and call the fetchData2 hook. Cached responses are read from the app's
 * shared preferences and passed to the showData hook, which subclasses override, as they do
 * fetchData2.
 */
package com.norneren.mt.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;


import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.calender.MxCalender;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LemiActivity extends BaseActivity implements View.OnTouchListener,GestureDetector.OnGestureListener{
	public final int CUSTOM_DIALOG=0;
	public final int DEFAULT_DIALOG=1;
	private ClipboardManager mClipboard = null;
	public List<HashMap<String, String>> rows;
	protected final static String SUCC="0";
	protected ProgressBar pb;
	/**
	 * Created lazily by showProgress(Context, String) and then reused; hideProgress and
	 * cancelProgress close it.
	 */
	protected ProgressDialog pd;
	protected View mLoadingView;
	private Context context;
	private ProgressDialog pdilog;
	// 0 shows the dialog, 1 dismisses it
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pdilog.show();
				break;
			case 1:
				pdilog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	protected final int NONE=0;
	protected final int HOME=1;
	protected final int MYQQT=2;
	protected final int MOBILEMENU=3;
	
	public static final int SELECT_CLASS = 79;
	
	public static final String QUERY = "1";
	public static final String ADD = "2";
	public static final String MODIFY = "3";
	public static final String REMOVE = "4";
	public static final String RETURN = "5";
	public static final String PAY = "6";
	public static final String RING = "7";
	/**
	 * Set to true by the pull-to-refresh listener; this class never resets them, so subclasses
	 * that read them must clear them after a fetch.
	 */
	protected boolean isFresh = false; 
	protected boolean isDownFresh = false; 
	protected boolean isUpFresh = false; 
	
	protected List<HashMap<String,String>> mRowsTotal=new ArrayList<>();;
	/**
	 * Starts at 1 and is passed to class selection so the picked page can be restored; PAGE_ROWS
	 * is the page size used with it.
	 */
	protected int mPageNum=1;
	protected static final int PAGE_ROWS = 25;
	public static final int TAKE_PHOTO = 80;
	public static final int ZOOM_PHOTO = 81;
	public int pos = 0;
	protected static final int DATE_CALENDEER = 365;

	public static final String SLEEP = "0";
	public static final String WAKEUP = "1";
	public static final int REFRESH_FAILED = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is its own gesture listener, but only views whose touch listener is set to
		// this activity feed events through onTouch, so swipe-back works only on those views.
		mGestureDetector = new GestureDetector(this);
	}

	/*
	 * 获取本地string
	 */
	protected String getMyString(int resId){
		return getResources().getString(resId);
	}
	public void setActivity(Context context){
		this.context = context;
	}
	/**
	 * Like most helpers below, this calls a method on the looked-up view directly, so the id must
	 * exist in the current content view.
	 */
	public void setButtonText(int id, String text){
		Button btn = (Button) findViewById(id);
		btn.setText(text);
	}
	public String getButtonText(int id) {
		Button btn = (Button) findViewById(id);
		return btn.getText().toString();
	}
	public void setRadiobox(int id, boolean checked){
		RadioButton tv = (RadioButton) findViewById(id);
		tv.setChecked(checked);
	}
	public void setCheckbox(int id, boolean checked){
		CheckBox tv = (CheckBox) findViewById(id);
		tv.setChecked(checked);
	}
	/**
	 * Encodes the check state as a string flag: "1" when checked, "0" otherwise.
	 */
	public String getCheckbox(int id) {
		CheckBox cb = (CheckBox) findViewById(id);
		return cb.isChecked() ? "1" : "0";
	}
	public String getEditText(int id){
		EditText tv = (EditText) findViewById(id);
		return tv.getText().toString();
	}
	public void clearEditTextFocus(int id){
		View tv =  findViewById(id);
		tv.clearFocus();
	}
	/**
	 * Falls back to nullValue only for an exactly empty field; text of spaces such as " " is
	 * returned unchanged.
	 */
	public String getEditText(int id, String nullValue){
		EditText tv = (EditText) findViewById(id);
		String value = tv.getText().toString();
		if(!"".equals(value))
			return value;
		else
			return nullValue;
	}
	public void setEditText(int id, String text){
		EditText tv = (EditText) findViewById(id);
		tv.setText(text);
	}
	public void setEditPaddingLeft(int id, int left){
		EditText tv = (EditText) findViewById(id);
		tv.setPadding(left, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
	}
	public void showImage(View v, int id, String url){
		ImageView tv = ((ImageView)v.findViewById(id));
		ImageLoader.getInstance().displayImage(url, tv);
	}
	public void showImage(ImageView v, String url, DisplayImageOptions options){
		ImageLoader.getInstance().displayImage(url, v, options);
	}
	public void showImage(View v, int id, String url, DisplayImageOptions options){
		ImageView tv = ((ImageView)v.findViewById(id));
		if(tv != null)
			ImageLoader.getInstance().displayImage(url, tv, options);
	}

	public void setItemText(View v ,int id, String text){
		TextView tv = ((TextView)v.findViewById(id));
		tv.setText(text);
	}
	public void setItemText(int id, String text){
		TextView tv = ((TextView)findViewById(id));
		tv.setText(text);
	}
	/**
	 * Unlike getEditText, this trims the text, so "  a " comes back as "a".
	 */
	public String getItemText(int id){
		TextView tv = ((TextView)findViewById(id));
		return tv.getText().toString().trim();
	}
	public void setItemVisible(View v ,int id, boolean visible){
		View tv = v.findViewById(id);
		// Hiding uses INVISIBLE, which keeps the view's space in the layout;
		// setLinearLayoutVisible uses GONE instead.
		tv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	public void setItemVisible(View v ,int id, int visible){
		View tv = v.findViewById(id);
		tv.setVisibility(visible);
	}
	public void setItemVisible(int id, boolean visible){
		View tv = findViewById(id);
		tv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	public void setItemEnable(int id, boolean enable) {
		View tv = findViewById(id);
		tv.setEnabled(enable);
	}
	public void setImageButtonVisible(int id, boolean visible){
		ImageButton tv = (ImageButton) findViewById(id);
		tv.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
	}
	protected void setLinearLayoutVisible(int id, boolean visible){
		LinearLayout tv = (LinearLayout) findViewById(id);
		tv.setVisibility(visible ? View.VISIBLE: View.GONE);
	}

	/**
	 * The dialog is bound to the context of the first call; later calls only change the message
	 * and reuse it. It cannot be dismissed by the user, so hideProgress or cancelProgress must be
	 * called.
	 */
	protected void showProgress(Context context, String message){
		if(pd == null){
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
		}
		pd.setMessage(message);
		pd.show();
	}
	protected void showProgress(boolean show){
		// Looks up pb_refresh on every call, so the current layout must contain that id.
		pb = (ProgressBar) findViewById(R.id.pb_refresh);
		if(show){
			pb.setVisibility(View.VISIBLE);
		}else{
			pb.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Cancels only a dialog that is showing; cancelProgress below cancels whenever one exists.
	 */
	protected void hideProgress(){
		if(pd != null && pd.isShowing()){
			pd.cancel();
		}
	}
	@SuppressLint("NewApi")
	public void showDialogOneWithClose(final Context context, String title, String message){
		// A dialog cannot be attached to a destroyed activity, so the message falls back to a
		// toast. Activity.isDestroyed needs API 17, hence the lint suppression.
		if (context instanceof Activity && ((Activity) context).isDestroyed()){
			Util.toast(message);
		}else{
			final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(context);
			baseAlertDialogUtil.setTitle(title);
			baseAlertDialogUtil.setContent(message);
			// Confirming closes the dialog and also finishes this activity, not the passed
			// context, with the left-to-right exit animation.
			baseAlertDialogUtil.setConfirmClickListener(getMyString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					baseAlertDialogUtil.cancel();
					hideSoftInputView();
					finish();
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}
			});
			baseAlertDialogUtil.setNoCancel();
			baseAlertDialogUtil.show();
		}
	}
	public void finishCurrentActivity(){
		hideSoftInputView();
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	@SuppressLint("NewApi")
	public void showDialogOne(final Context context, String title, String message){
		if (context instanceof Activity && ((Activity) context).isDestroyed()){
			Util.toast(message);
		}else{
			final AlertDialogUtil baseAlertDialogUtil = new AlertDialogUtil(context);
			baseAlertDialogUtil.setTitle(title);
			baseAlertDialogUtil.setContent(message);
			baseAlertDialogUtil.setConfirmClickListener(getMyString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					baseAlertDialogUtil.cancel();
				}
			});
			baseAlertDialogUtil.setNoCancel();
			baseAlertDialogUtil.show();
		}
	}
	protected void cancelProgress(){
		if(pd != null){
			pd.cancel();
		}
	}
	
	protected void showToast(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	protected void showToast(Context context, String message, int duration){
		Toast.makeText(context, message, duration).show();
	}
	/**
	 * Returns true only if every character is an ASCII letter: "Ab" gives true and "A1" gives
	 * false at the '1'. A null text gives false, while an empty string gives true because the loop
	 * never runs.
	 */
	protected boolean isChar(String  text){
	        boolean result=false;
	        int i=0;
	        String src="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	        if(text!=null)
	        {
	          for(i=0;i<text.length();i++)
	          {
	             if(src.indexOf(text.charAt(i))<0)
		     {
	               return result;
		     }
	          }
	          result=true;
	        }
		return result;
    }
	
	protected void setBackEvent(){
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftInputView();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
	/**
	 * Unlike setBackEvent, this hides no keyboard and sets no transition animation; the caller
	 * gets resultCode in onActivityResult.
	 */
	protected void setBackForResultEvent(final int resultCode){
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(resultCode);
				finish();
			}
		});
	}
	
	private GestureDetector mGestureDetector; 
	/**
	 * Minimum horizontal travel in pixels for a fling to count; with minVelocity at 0, any nonzero
	 * horizontal speed passes.
	 */
	private int verticalMinDistance = 120; 
	private int minVelocity = 0; 
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1==null||e2==null)return false;
		// A leftward fling matches the first branch but does nothing. A rightward one closes the
		// screen: a start x of 50 and an end x of 200 give 150 > 120, so finish runs. The method
		// returns false either way, so the event is not consumed.
		if(e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
		} else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
			//切换到上一个Activity
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	protected void setGuestureEvent(View.OnTouchListener listner, int resid){
	}
	
	/**
	 * Shows a toast and returns false when there is no network; the two-id variant below shows an
	 * error view instead of a toast.
	 */
	protected boolean checkNetState(){
		boolean isOK = true;
		if(!Util.isNetWorkAvailable(this)){
			Util.toast(R.string.no_connection);
			isOK = false;
		}
		return isOK;
	}
	/**
	 * When offline, hides the content view and shows the error view. When online it only returns
	 * true and does not restore visibility, so the caller must do that.
	 */
	protected boolean checkNetState(int llContentId,int llErrerId){
		boolean isOK = false;
		if(!Util.isNetWorkAvailable(this)){
			setItemVisible(llContentId, false);
			setItemVisible(llErrerId, true);
		}else
			isOK = true;
		return isOK;
	}
	public LemiApp getApp(){
		return (LemiApp)this.getApplication();
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		
	}
	/**
	 * Sends the task to the background and opens the home screen; nothing is finished, so the
	 * app's activities stay in memory.
	 */
	protected void doExit(Context context) {
		moveTaskToBack(true);
		Intent i = new Intent(Intent.ACTION_MAIN);    
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	protected void closeAll(Context context) {
		//应用关闭后台service
        Intent it=new Intent("com.norneren.mt.client.service.LemiService");
        if(it!=null) {
            stopService(it);
        }
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing ExitActivity instance
		// in the task before it is brought forward.
		Intent startMain = new Intent(context, ExitActivity.class);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
	}
	/**
	 * Keeps this screen on the back stack; startNewActivity and startActivityByIntent finish it,
	 * and startActivityByIntentNoFinish keeps it.
	 */
	protected void startActivity(Context packageContext, Class<?> cls){
		startActivity(new Intent(packageContext, cls));
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	protected void startNewActivity(Context packageContext, Class<?> cls){
		startActivity(new Intent(packageContext, cls));
		finish();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	protected void startActivityByIntent(Intent intent){
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	protected void startActivityByIntentNoFinish(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	protected void showData(String response){
		
	}
	protected void saveToData(String key,String data){
		getApp().setSharedPreferencesValues(key, data);
	}
	
	protected String loadLocalData(String key,String data){
		return getApp().getSharedPreferencesValues(key, data);
	}
	
	/**
	 * The cache key is the tag followed by the current cid, so tag "notice" and cid "12" read
	 * "notice12". Any non-empty value is handed to showData and the method returns true.
	 */
	protected boolean showLocalData(String tag){
		String response = loadLocalData(tag+getApp().getCid(),"");
		if(response != null && response.length()>0){
			showData(response);
			return true;
		}else
			return false;
	}
	private String classid,classname;
	protected void showClasses(){
		// Needs at least one class. When the user's class name is null or the literal string
		// "null", the first class's name is shown instead.
		if(getApp().getClassesList()!=null && getApp().getClassesList().size()>0){
			classname = getApp().getMy().getClassname();
			classid = getApp().getMy().getClassid();
			if(classname == null || "null".equals(classname)) {
				classname = getApp().getClassesList().get(0).getClassname();
			}
			this.setItemText(R.id.classname, classname);
			View v = findViewById(R.id.title);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads the mPageNum field when the title is clicked, not when this method
					// runs.
					selClasses(mPageNum);
				}
			});
		}
	}
	
	/**
	 * mPageNum保存当前页
	 */
	protected void showClasses(final int mPageNum) {
		// Unlike showClasses(), this needs more than one class, shows the choose-class prompt as
		// its fallback label, and does not pass the class name to the picker.
		if (getApp().getClassesList() != null && getApp().getClassesList().size() > 1) {
			String classname = getApp().getMy().getClassname();
			if(classname == null || "null".equals(classname)) {
				classname = getString(R.string.choose_class);
			}
			this.setItemText(R.id.classname, classname); // 班级名称
			View v = findViewById(R.id.title);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), SelClassesByGradeActivity.class);
					intent.putExtra("mPageNum", mPageNum);
					startActivityForResult(intent, SELECT_CLASS);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
		}
	}
	
	protected void selClasses(final int mPageNum) {
		Intent intent = new Intent(getApplicationContext(), SelClassesByGradeActivity.class);
		intent.putExtra("mPageNum", mPageNum);
		// Sends the classname field filled by showClasses(); it is null if that method has not run
		// yet.
		intent.putExtra("classname", classname);
		startActivityForResult(intent, SELECT_CLASS);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	protected String getDiffDate(String day,int diffDate){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(day);
			// Expects yyyy-MM-dd and shifts by whole 24-hour days. The 24L makes the product long,
			// because an int would overflow: 30 days is 2,592,000,000 ms, which is above
			// Integer.MAX_VALUE. On a parse failure the input string is returned unchanged.
			day = sdf.format(new Date(d.getTime()+diffDate*24L*60*60*1000));
		} catch (ParseException e) {
			LogUtil.d("lemiApp",e);
		}
		return day;
	}
	
	protected String getJsonStr(JSONObject jo,String key,String defaultValue){
		// Returns defaultValue when the object or key is null, when the key is absent, or when
		// getString throws.
		if(jo != null && key != null){
			if(jo.has(key))
				try {
					defaultValue = jo.getString(key);
				} catch (JSONException e) {
					LogUtil.d("JSON",e);
				}
		}
		return defaultValue;
	}
	protected void hideImm(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
	    if (imm.isActive()) {   
		    // toggleSoftInput flips the keyboard's current state rather than only hiding it;
		    // hideSoftInputView below only hides.
		    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,            InputMethodManager.HIDE_NOT_ALWAYS);
	    } 
	}

	/**
	 * The picked date comes back through onActivityResult with request code DATE_CALENDEER.
	 */
	protected void startCalender(Context context) {
		Intent startMain = new Intent(context, MxCalender.class);
		startActivityForResult(startMain,DATE_CALENDEER);
	}
	
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hiding needs the window token of the focused view, so nothing happens when no view has
		// focus.
		if (getCurrentFocus() != null) {
			if (manager != null)
				manager.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(), 0);
		}	
	}
	
	public void initIndicator(PullToRefreshListView pullRefreshListView) {
		// The flag pair (true, false) selects the header shown when pulling down; (false, true)
		// below selects the footer shown when pulling up.
		ILoadingLayout startLabels = pullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel(getString(R.string.xlistview_footer_hint_normal));
		startLabels.setRefreshingLabel(getString(R.string.refreshing));
		startLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_ready));
		
		ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel(getString(R.string.xlistview_header_hint_up));
		endLabels.setRefreshingLabel(getString(R.string.refreshing));
		endLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_ready));
	}
	
	public void initRefreshListener(PullToRefreshListView pullRefreshListView) {
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down stamps the header with the current date and time as its last-updated
				// label before fetching.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isFresh = true;
				isDownFresh = true;
				fetchData2();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up sets isUpFresh instead of isDownFresh; both directions end in
				// fetchData2, which subclasses override to load data.
				isFresh = true;
				isUpFresh = true;
				fetchData2();
			}
		});
	}
	public void fetchData2(){}
	/**
	 * The clipboard service is fetched once and cached. The method joins the text of every clip
	 * item, coerced through the given activity, so items "ab" and "cd" give "abcd", and it returns
	 * "" when there is no primary clip.
	 */
	public String pasteToResult(Activity activity){
		if(mClipboard==null)
			mClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		String resultString="";
		if (mClipboard.hasPrimaryClip()) {
			ClipData clipData = mClipboard.getPrimaryClip();
			int count  = clipData.getItemCount();
			for(int i= 0;i<count;i++){
				ClipData.Item itemAt = clipData.getItemAt(i);
				CharSequence txt = itemAt.coerceToText(activity);
				resultString +=txt;
			}
		}
		return  resultString;
	}

}
