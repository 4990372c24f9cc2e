/*
 * Shows a class's notices for one chosen calendar day, above a calendar you can swipe by month
 * whose day cells get counts from a per-month server request. onCreate reads today's date, builds
 * the first month grid in the ViewFlipper, sets the class and loads the list. Tapping a day
 * changes currentSelectTime and reloads the list. Swiping or tapping the arrows swaps in a new
 * CalendarAdapter and asks for that month's counts. All three requests share the inherited
 * loadingStatus flag, so only one runs at a time. Results reach the list through myhandler
 * messages.
 */
package com.norneren.school.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.leme.jf.calendar.CalendarAdapter;
import cc.leme.jf.client.model.Classes;
import cc.leme.jf.common.base.BaseListViewActivity;

import com.android.volley.VolleyError;
import com.norneren.classbrand.activity.AnnounceDetailActivity;
import com.norneren.classbrand.activity.AnnounceNewActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.norneren.school.adapter.SchoolStudentNoticeAdapter;
import com.norneren.school.bean.StudentNoticeBean;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolStudentNoticeActivity2 extends BaseListViewActivity {
	private static final String TAG = "SchoolStudentNoticeActivity2";
	private ImageView back;
	private TextView tv_title, tv_publish,add_tv,classname_tv,right_arrow_tv;
	private ImageView iv_select_time;
	private LinearLayout show_class_linear,add_class_to_view_lieanr;
	private ClassClickListener classClickListener;
	private String classname, classid;
	/**
	 * Set to false when there are more than 10 classes.
	 */
	private boolean showClassInfoCurrentPage = true;
	/**
	 * firstShow and openStatus drive showClassByClick: the chip row is built once, and later calls
	 * only show or hide it.
	 */
	private boolean firstShow = true;
	private List<Classes> classList = null;
	private boolean openStatus = false;
	/**
	 * Index of the highlighted class chip; ClassClickListener ignores a tap on the chip at this
	 * index.
	 */
	private int currentSelectClassIndex = 0;
	private TextView currentSelectClassTv = null;
	/**
	 * When true, the next successful list refresh also requests the month counts. Switching class,
	 * picking a class or publishing sets it again.
	 */
	private boolean fisrtLoadShowCount = true;
	/**
	 * Holds keys "date1" to "date31" filled by parserMouthJson. Each new CalendarAdapter gets this
	 * same map instance, so clearing and refilling it here shows up after notifyDataSetChanged.
	 */
	private Map<String,String> monthCountMap = new HashMap<>();
	/**
	 * Message code 4104, handled in baseHandleMessageCallback to redraw the calendar after the
	 * counts change.
	 */
	private static final int UPDATE_MOUNTH_COUNT_NOTICE = 4100+4;
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	private ViewFlipper flipper = null;
	private GridView gridView = null;
	private int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private int jumpYear = 0;       //年份偏移,默认为0(即当前年)
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	/**
	 * Never reassigned here, so it stays 0 and each new grid is inserted at flipper index 1.
	 */
	private int gvFlag = 0;         //每次添加gridview到viewflipper中时给的标记
	private TextView currentMonth = null;  //显示当前月份
	private ImageView prevMonth = null;    //点击到上一个月
	private ImageView nextMonth = null;    //点击到下一个月
	private FrameLayout fl_calendar = null;
	/**
	 * Stays -1 until a day cell is tapped; it is then passed to every new adapter so the selection
	 * carries across months.
	 */
	private int currentSelectIndex = -1;
	/**
	 * Day sent as "opertime" in list requests, always in zero-padded yyyy-MM-dd form.
	 */
	private String currentSelectTime = "";
    private void initCalendarData(){
    	Date date = new Date();//获取当前日期Date对象
	    // The unpadded pattern makes the split parts plain integers; padding is added back below.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");//设置要获取到什么样的时间
	    currentDate = sdf.format(date);//获取String类型的时间
	    year_c = Integer.parseInt(currentDate.split("-")[0]);
	    month_c = Integer.parseInt(currentDate.split("-")[1]);
	    day_c = Integer.parseInt(currentDate.split("-")[2]);
	    String monthStr = "";
	    // Zero-pads month and day, so month 3 and day 7 become "03" and "07" in currentSelectTime.
	    if(month_c < 10){
	    	monthStr = ""+"0"+month_c;
	    }else{
	    	monthStr = ""+month_c;
	    }
	    String dayStr = "";
	    if(day_c < 10){
	    	dayStr =  ""+"0"+day_c;
	    }else{
	    	dayStr =  ""+day_c;
	    }
	    currentSelectTime = year_c+"-"+monthStr+"-"+dayStr;
    }
    private void setCalendarListener(){
    	prevMonth.setOnClickListener(this);
    	nextMonth.setOnClickListener(this);
    }
    
    /**
     * Must run after initCalendarData, because the first adapter is built from year_c, month_c and
     * day_c with both offsets at 0.
     */
    private void initCalendarView(){
    	fl_calendar = (FrameLayout) this.findViewById(R.id.fl_calendar);
    	currentMonth = (TextView) this.findViewById(R.id.currentMonth);
		prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
		nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
		this.setCalendarListener();
		gestureDetector = new GestureDetector(this, new MyGestureListener());
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		// Clears the flipper so it ends up holding only the grid added below.
		flipper.removeAllViews();
		calV = new CalendarAdapter(this,this.getResources(),jumpMonth,jumpYear,year_c,month_c,day_c);
		this.addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView);
		this.addTextToTopTextView(currentMonth);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flipper.getLayoutParams();
		lp.height = Util.dip2px(this, 350);
		//小红点
		calV.setMonthCountMap(monthCountMap);
    }
    
    /**
     * Turns a horizontal swipe on the grid into a month change.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A swipe of more than 120 pixels either way changes the month: starting at x=400 and
			// ending at x=250 gives 150, so the next month is shown. A swipe of 100 is ignored and
			// returns false.
			if (e1.getX() - e2.getX() > 120) {
				//滑屏动画
				enterNextMonth(gvFlag);
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				//滑屏动画
				enterPrevMonth(gvFlag);
				return true;
			}
			return false;
		}
    }
    
    /**
     * Builds a new grid, adds it after the shown one and animates to it, then removes the old grid
     * at index 0 so the flipper again holds a single grid. jumpMonth must be changed before the
     * adapter is built, since the adapter reads the offset.
     */
    private void enterNextMonth(int gvFlag) {
    	this.addGridView();
		jumpMonth++;
		calV = new CalendarAdapter(this,this.getResources(),jumpMonth,jumpYear,year_c,month_c,day_c);
		// false carries over the selected day without starting a list reload.
		calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime,false);
		gridView.setAdapter(calV);
		this.addTextToTopTextView(currentMonth);
		flipper.addView(gridView,gvFlag+1);
		//动画
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);
		
		//小红点
		calV.setMonthCountMap(monthCountMap);
		// Fetches counts for the newly shown month. The request is skipped while any other request
		// holds loadingStatus.
		getShowMouthCountRequest(calV.currentTime);
	}

    /**
     * Mirrors enterNextMonth with jumpMonth decremented. With the old grid at 0 and the new one at
     * 1, showPrevious wraps round to index 1, so removing index 0 leaves the new month.
     */
    private void enterPrevMonth(int gvFlag) {
    	this.addGridView();
		jumpMonth--;
		calV = new CalendarAdapter(this,this.getResources(),jumpMonth,jumpYear,year_c,month_c,day_c);
		calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime,false);
		gridView.setAdapter(calV);
		this.addTextToTopTextView(currentMonth);
		flipper.addView(gridView,gvFlag+1);
		//动画
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);
		//小红点
		calV.setMonthCountMap(monthCountMap);
		getShowMouthCountRequest(calV.currentTime);
	}

    //在顶部TextView显示当前年月
    public void addTextToTopTextView(TextView view) {
		// Builds the header as year, year label, month, month label and a tab, all from the
		// current calV.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append(getString(R.string.pickerview_year))
		.append(calV.getShowMonth()).append(getString(R.string.pickerview_month)).append("\t");
		view.setText(textDate);
	}
	
    //创建表格
	private void addGridView() {
		gridView = new GridView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		// Column width is one seventh of Util.screenWidth, so a week fills the screen width.
		int columnWidth = Util.screenWidth/7;
		gridView.setNumColumns(7);
		gridView.setColumnWidth(columnWidth);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalSpacing(0);
		
		//滑动监听
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the grid go to the gesture detector so swipes on the cells change the
				// month.
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		//Item点击对事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// A tap is handled only when start <= position+7 and position <= end-7. For
				// example, with start 10 and end 40, positions 3 through 33 pass and others are
				// ignored.
				if (startPosition <= position  + 7 && position <= endPosition-7) {
					// Keeps only the text before the first dot of the cell's date as the day
					// number.
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
					String scheduleYear = calV.getShowYear();
					int scheduleMonth = Integer.parseInt(calV.getShowMonth());
					int day_temp = Integer.parseInt(scheduleDay);
					String monthStr = "";
				    if(scheduleMonth < 10){
				    	monthStr = ""+"0"+scheduleMonth;
				    }else{
				    	monthStr = ""+scheduleMonth;
				    }
				    String dayStr = "";
				    if(day_temp < 10){
				    	dayStr =  ""+"0"+day_temp;
				    }else{
				    	dayStr =  ""+day_temp;
				    }
				    String selectTime = scheduleYear+"-"+monthStr+"-"+dayStr;
					currentSelectIndex = position;
					currentSelectTime = selectTime;
					// true marks the new selection in the grid; the list is then reloaded for the
					// chosen day.
					calV.setCurrentSelectUpdateView(currentSelectIndex, currentSelectTime,true);
					refreshListData();
				}
			}
		});
		gridView.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_notice);

		classClickListener = new ClassClickListener();
		// Inherited flag, cleared before the views are set up.
		showLoadingOrErrorStatus=false;
		initCalendarData();
		initCalendarView();
		initActivity();
		// Must come before refreshListData, which reads classid when building the request. It
		// writes to classname_tv, so that view must already have been found by initView.
		showFirstClassInfo();
		// Runs after initCalendarView because its success callback reads calV.currentTime.
		refreshListData();
	}


	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
	    MobclickAgent.onPageStart(UmengEventKey.student_notice);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.student_notice);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(UmengEventKey.student_notice);
		MobclickAgent.onPause(this);
	}

	/**
	 * Takes the app's selected class rather than the first list item, and only when the class list
	 * is non-empty.
	 */
	private void showFirstClassInfo() {
		classList = getApp().getClassesList();
		if(classList != null && classList.size() > 0){
			Classes classes = getApp().getSelClass();
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			if(classList.size() > 10){
				showClassInfoCurrentPage = false;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Switches on resultCode, not requestCode, so any returning activity that reports 3 or
		// SELECT_CLASS triggers these branches.
		switch (resultCode) {
			case 3:
				//发布成功
				fisrtLoadShowCount = true;
				refreshListData();
				break;
			case LemiActivity.SELECT_CLASS:
				//选择班级返回
				if(intent != null){
					classid=intent.getStringExtra("classid");
					classname=intent.getStringExtra("classname");
					// Defaults to 0 when the extra is absent.
					currentSelectClassIndex = intent.getIntExtra("position",0);
					classname_tv.setText(classname);
					fisrtLoadShowCount = true;
					refreshListData();
				}
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
				break;
			case R.id.tv_publish:
				//发布
				Intent toPublish = new Intent(this, AnnounceNewActivity.class);
				toPublish.putExtra("classid", classid);
				toPublish.putExtra("classname", classname);
				// Request code 3, the same as the tv_add branch; both open the publish screen for
				// the current class.
				startActivityForResult(toPublish, 3);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.tv_add:
				Intent i = new Intent(this, AnnounceNewActivity.class);
				i.putExtra("classid", classid);
				i.putExtra("classname", classname);
				startActivityForResult(i, 3);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.ll_show_class:
				//班级信息
				SelClassesByGradeActivity.go2SelectClasses(this, false, false, false,null);
				break;
			case R.id.prevMonth:
				this.enterPrevMonth(gvFlag);
				break;
			case R.id.nextMonth:
				this.enterNextMonth(gvFlag);
				break;
			default:
				break;
		}
	}
	
	/**
	 * On the first call, builds the class chips through showClasses; later calls only toggle
	 * visibility and the arrow icon, so chips are never added twice.
	 */
	private void showClassByClick() {
		if(firstShow){
			firstShow = false;
			openStatus = true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showClasses();
		}else{
			if(openStatus){
				openStatus = false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			}else{
				openStatus = true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}
	
	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// An empty or missing "title" extra falls back to the default notice title.
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			tv_title.setText(title);
		}else{
			tv_title.setText(getString(R.string.txt_home_student_notice));
		}
		
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		iv_select_time=(ImageView) findViewById(R.id.iv_select_time);
		add_tv = (TextView) findViewById(R.id.tv_add);
		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		right_arrow_tv =  (TextView) findViewById(R.id.tv_right_arrow);
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
		
		ly_loading.setVisibility(View.GONE);
		LogUtil.i("initListView执行了 listview="+listview+",ly_loading="+ly_loading.getVisibility()+",data="+data.size()) ;
		// The adapter is bound to the inherited data list, which the handler messages fill.
		adapter = new SchoolStudentNoticeAdapter(this, R.layout.home_listview_item_teacher_notice, data);
		listview.getRefreshableView().setAdapter(adapter);
	}
	
	
	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		add_tv.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		iv_select_time.setOnClickListener(this);
		show_class_linear.setOnClickListener(this);
		listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				LogUtil.i("用户选中了 position="+position) ;
				//公告明细
				int intdex = position - 2;
				if(intdex >=0 && intdex < data.size()){
					StudentNoticeBean studentNoticeBean = (StudentNoticeBean) data.get(intdex);
					Intent i = new Intent(SchoolStudentNoticeActivity2.this,AnnounceDetailActivity.class);
					i.putExtra("id", studentNoticeBean.id);
					i.putExtra("title", studentNoticeBean.title);
					i.putExtra("content", studentNoticeBean.content);
					i.putExtra("opertime", studentNoticeBean.opertime);
					i.putExtra("opername", studentNoticeBean.opername);
					i.putExtra("viewtotal", studentNoticeBean.viewtotal);
					i.putExtra("replytotal", studentNoticeBean.replytotal);
					String url = studentNoticeBean.url;
					if(!TextUtils.isEmpty(url)){
						// "url" is added only when present, so the detail screen sees the extra as
						// absent otherwise.
						i.putExtra("url", url);
					}
					// Request code 2. onActivityResult acts only on result codes 3 and
					// SELECT_CLASS.
					startActivityForResult(i, 2);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			}
		});
	}

	@Override
	protected void refreshDataCallback() {
		//下拉刷新listview
		refreshListData();
	}

	
	@Override
	protected void loadMoredDataCallback() {
		//加载更多数据
		loadMoreData();
	}
	
	@Override
	protected void baseHandleMessageCallback(Message msg) {
		// Only the month count redraw is handled here.
		switch (msg.what) {
			case UPDATE_MOUNTH_COUNT_NOTICE:
				calV.notifyDataSetChanged();
				break;
		}
	}
	
	

	/**
	 * Each chip's tag holds its index in classList, set in showClassToScrollView.
	 */
	private class ClassClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			int index=(Integer) view.getTag();
			TextView textview = (TextView) view;
			// Re-tapping the highlighted chip does nothing; otherwise the highlight moves from
			// currentSelectClassTv to the tapped chip.
			if(index >=0 && currentSelectClassIndex != index){
				currentSelectClassIndex = index;
				Classes classes = classList.get(index);
				classname = classes.getClassname();
				classid = classes.getClassid();
				classname_tv.setText(classname);
				LogUtil.i("classid="+classid+",classname_tv="+classname_tv) ;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
				if(currentSelectClassTv != null){
					currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
					currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
				}
				currentSelectClassTv = textview;
				// The new class needs its own counts, so the next refresh also fetches them.
				fisrtLoadShowCount = true;
				refreshListData();
			}
		}
	}
	
	/**
	 * Selects the first class in the list, then builds one chip per class.
	 */
	private void showClasses() {
		if(classList != null && classList.size() > 0){
			Classes classes = classList.get(0);
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);
			showClassToScrollView();
		}
	}

	private void showClassToScrollView() {
		int padding = Util.dip2px(this, 5);
		int paddingTop = Util.dip2px(this, 8);
		// Three chips fit across the screen with 5dp margins on both sides of each, six margins in
		// all. For example, width 1080 and padding 15 give (1080-90)/3 = 330.
		int width = (Util.screenWidth - padding*6)/3;
		for(int i = 0;i < classList.size();i++){
			Classes classes = classList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = width;
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			TextView textview = new TextView(this);
			textview.setPadding(0, paddingTop, 0, paddingTop);
			LogUtil.i("className="+classes.getClassname()+",Classid="+classes.getClassid()) ;
			// The first chip starts highlighted and is remembered so the listener can un-highlight
			// it later.
			if(i == 0){
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
			}else{
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			textview.setTag(i);
			textview.setOnClickListener(classClickListener);
			add_class_to_view_lieanr.addView(textview, lp);
		}
	}
	
    /**
     * Same value as TAG and MONTH_REQUEST_TAG; all requests here share one tag string.
     */
    private static final String TAG_REFRESH_REQUEST = "SchoolStudentNoticeActivity2";
	//下拉刷新
	private void refreshListData(){
		// A tap, a pull or a class change while any request is running is dropped, not queued.
		if(loadingStatus){
			return ;
		}
		loadingStatus=true;
		// A refresh always asks for page 1 of the selected day.
		page=1;
		JSONObject request=getStudentNoticeInfo().getJsonObject();
		LogUtil.d(TAG, request.toString());
		showMyProgress(getString(R.string.progress_requesting));
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG_REFRESH_REQUEST, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				loadingStatus=false;
				hideMyProgress();
				LogUtil.i(response.toString());
				parserRefreshListJson(response);
				// Runs after loadingStatus is reset. Otherwise getShowMouthCountRequest would see
				// the flag set and return at once.
				if(fisrtLoadShowCount){
					fisrtLoadShowCount = false;
					getShowMouthCountRequest(calV.currentTime);
				}
			}
			@Override
			public void onMyError(VolleyError error) {
				loadingStatus=false;
				hideMyProgress();
				Util.toast(getString(R.string.error_network_wrong));
				myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
			}
		});
	}
	
	
	//加载更多
	private void loadMoreData(){
		// Uses the current page value and does not change page itself.
		if(loadingStatus){
			return ;
		}
		loadingStatus=true;
		showMyProgress(getString(R.string.progress_requesting));
		JSONObject request=getStudentNoticeInfo().getJsonObject();
		LogUtil.i(request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG_REFRESH_REQUEST, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				loadingStatus=false;
				hideMyProgress();
				LogUtil.i(response.toString());
				parserLoadMoreJson(response);
			}
			@Override
			public void onMyError(VolleyError error) {
				loadingStatus=false;
				hideMyProgress();
				Util.toast(getString(R.string.error_network_wrong));
				myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			}
		});
	}
	
	//加载更多解析
	private void parserLoadMoreJson(JSONObject response) {
		// Code "0" means success. An empty page reports LOAD_ALL_DATA_SUCCESS, and a JSONException
		// is only printed, with no handler message sent.
		try {
			String code = response.getString("code");
			if ("0".equals(code)) {
				JSONArray body = response.getJSONArray("announce");
				List<StudentNoticeBean> result=parserItemJson(body);
				if(result.size() > 0){
					myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS,result));
				}else{
					myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
				}
			} else {
				Util.toast(getString(R.string.load_more_data_failed));
				myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	//下拉刷新解析
	private void parserRefreshListJson(JSONObject response) {
		// Same flow as parserLoadMoreJson. An empty result sends LOAD_REFRESH_DATA_NOT_DATA, and
		// any other code shows a toast and sends LOAD_REFRESH_DATA_FAIL.
		try {
			String code = response.getString("code");
			if ("0".equals(code)) {
				JSONArray body = response.getJSONArray("announce");
				List<StudentNoticeBean> result=parserItemJson(body);
				if(result.size() > 0){
					myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS,result));
				}else{
					myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
				}
			} else {
				Util.toast(getString(R.string.error_save_fail));
				myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fields read with getString are required: one missing key throws and the whole page is
	 * dropped. opername, accesstype and url are read only when non-null.
	 */
	private List<StudentNoticeBean> parserItemJson(JSONArray body) throws JSONException{
		List<StudentNoticeBean> result=new ArrayList<StudentNoticeBean>();
		for(int i=0;i<body.length();i++){
			StudentNoticeBean studentNoticeBean=new StudentNoticeBean();
			JSONObject jsonObject=body.getJSONObject(i);
			studentNoticeBean.id = jsonObject.getString("id");
			studentNoticeBean.content = jsonObject.getString("content");
			studentNoticeBean.title = jsonObject.getString("title");
			studentNoticeBean.viewtotal = jsonObject.getString("viewtotal");
			studentNoticeBean.opermobile = jsonObject.getString("opermobile");
			studentNoticeBean.replytotal = jsonObject.getString("replytotal");
			// Converts the server time with Util.strToDate using mode 2 and the "yyyy-MM-dd HH:mm"
			// pattern.
			studentNoticeBean.opertime = Util.strToDate(2, jsonObject.getString("opertime"),"yyyy-MM-dd HH:mm");
			if (!jsonObject.isNull("opername")) {
				studentNoticeBean.opername = jsonObject.getString("opername");
			}
			if (!jsonObject.isNull("accesstype")) {
				studentNoticeBean.accesstype = jsonObject.getString("accesstype");
			}
			if (!jsonObject.isNull("url")) {
				studentNoticeBean.url = jsonObject.getString("url");
			}
			//班级ID
			studentNoticeBean.classid = jsonObject.getString("classid");
			result.add(studentNoticeBean);
		}
		return result;
	}
	
	/**
	 * Command 28, action 1 lists notices for currentSelectTime and page.
	 */
	private JsonRequest getStudentNoticeInfo() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "28");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("opertime", currentSelectTime);
		req.put("sid", getApp().getMy().getSid());
		req.put("currpage", "" + page);
		// classid "-1" leaves the key out. A null classid falls back to the user's own class.
		if (!"-1".equals(classid)) {
			if(classid != null){
				req.put("classid", classid);
			}else{
				req.put("classid", getApp().getMy().getClassid());
			}
		}
		return req;
	}
	private static final String MONTH_REQUEST_TAG = "SchoolStudentNoticeActivity2";
	//获取当月信息，添加圆点
	private void getShowMouthCountRequest(String time) {
    	if(loadingStatus){
			return ;
		}
		loadingStatus=true;
		JSONObject request=getShowMouthCountInfo(time).getJsonObject();
		LogUtil.i(request.toString());
		showMyProgress(getString(R.string.progress_requesting));
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, MONTH_REQUEST_TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				loadingStatus=false;
				hideMyProgress();
				LogUtil.i("获取月天 数="+response.toString());
				parserMouthJson(response);
			}
			@Override
			public void onMyError(VolleyError error) {
				loadingStatus=false;
				hideMyProgress();
				// On error the counts stay as they were; no handler message is sent.
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}
	
	private void parserMouthJson(JSONObject response) {
		try {
			String code = response.getString("code");
			if ("0".equals(code)) {
				// Cleared first so that days missing from the reply, or null there, have no entry.
				// A reply with a non-"0" code leaves the old counts in place.
				monthCountMap.clear();
				for(int i = 1; i <= 31;i++){
					String key = "date"+i;
					if(!response.isNull(key)){
						String value = response.getString(key);
						monthCountMap.put(key, value);
					}
				}
				// The redraw goes through the handler, which calls notifyDataSetChanged on the
				// current calV.
				myhandler.sendEmptyMessage(UPDATE_MOUNTH_COUNT_NOTICE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as getStudentNoticeInfo except action 6, and "opertime" is the month passed in rather
	 * than the selected day.
	 */
	private JsonRequest getShowMouthCountInfo(String time) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "28");
		req.put("action", "6");
		req.put("cid", getApp().getCid());
		req.put("opertime", time);
		req.put("sid", getApp().getMy().getSid());
		req.put("currpage", "" + page);
		if (!"-1".equals(classid)) {
			if(classid != null){
				req.put("classid", classid);
			}else{
				req.put("classid", getApp().getMy().getClassid());
			}
		}
		return req;
	}
	
	
}
