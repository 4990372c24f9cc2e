/*
 * Shows card records for one class, page by page, in a pull-to-refresh list. The class first comes
 * from the app's selected class. It can later come from the class picker screen (returned under
 * result code SELECT_CLASS) or from inline class buttons; each change sets classid, resets PageNum
 * to 1 and reloads. requestNetworkData posts cmd "66" with the page and class and hands the
 * response to the adapter's handleHttpResult together with PageNum and httpHandler. The adapter
 * sorts each parsed page by student name, in descending order. PageNum, classid and the
 * highlighted class button are state shared by the pull gestures, the class selection and the
 * request builder.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;
import cc.leme.jf.mt.client.bean.QueryCardBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SelClassesByGradeActivity;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询办卡信息
 */
public class QueryCardActivity extends LemePLVBaseActivity {
	private String TAG = "QueryCardActivity";
	/**
	 * A 1-based page number sent as currpage. Pull-down and every class change reset it to 1;
	 * pull-up adds one.
	 */
	private int PageNum = 1;
	
	private String classid;
	private String classname;
	
	/**
	 * Cleared by showFirstClassInfo when there are more than MAX_CLASS_COUNT classes.
	 */
	private boolean showClassInfoCurrentPage = true;
	/**
	 * Together with openStatus this drives showClassByClick: the first call builds the class
	 * buttons, and later calls only show or hide them.
	 */
	private boolean firstShow = true;
	private boolean openStatus = false;
	
	/**
	 * Index of the highlighted inline class button. It starts at 0 to match the first button,
	 * which showClassToScrollView highlights.
	 */
	private int currentSelectClassIndex = 0;//记录选中的班级
	private ImageView back;//返回
	private LinearLayout add_class_to_view_lieanr;
	private LinearLayout show_class_linear;
	private List<Classes> classList = null;
	private TextView right_arrow_tv;
	private TextView classname_tv;
	/**
	 * The highlighted button, kept so its look can be reset when another class is chosen.
	 */
	private TextView currentSelectClassTv = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_querycard);
		// Created before initActivity and before any class buttons exist, because
		// showClassToScrollView attaches this one listener to every button.
		classClickListener = new ClassClickListener();
		initActivity();
	}
	
	@Override
	protected void initView() {
		back=(ImageView) findViewById(R.id.back);
		loadingView=findViewById(R.id.ly_loading);
		emptyView=findViewById(R.id.empty_list_item);
		refreshView=(PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no data; rows arrive through handleHttpResult.
		commonAdapter=new QueryCardAdapter(this, null,R.layout.sc_querycarditem);
		refreshView.getRefreshableView().setAdapter(commonAdapter);
		this.show_class_linear = (LinearLayout) this.findViewById(R.id.ll_show_class);
		this.classname_tv = (TextView) this.findViewById(R.id.tv_class_name);
		this.right_arrow_tv = (TextView) this.findViewById(R.id.tv_right_arrow);
		this.add_class_to_view_lieanr = (LinearLayout) this.findViewById(R.id.ll_add_class_to_view);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_common_title);
		// An optional "title" extra replaces the default title text.
		String title =  this.getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)){
			tv_title.setText(title);
		}else {
			tv_title.setText(this.getString(R.string.txt_home_card_query));
		}
		// Runs after classname_tv is found, because it writes the class name into it.
		showFirstClassInfo();
	}
	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		back.setOnClickListener(this);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// This timestamp is shown as the last-updated label on the pull header.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				PageNum = 1;
				requestNetworkData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When loadFinish is false, no request is sent and PageNum stays as it is; the
				// handler gets LOAD_ALL_DATA_SUCCESS instead.
				if (loadFinish) {
					PageNum += 1;
					requestNetworkData();
				} else {
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views are counted in the list position, so subtracting them gives the
				// data index: with one header, position 1 is row 0. A click only logs.
				int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i("onItemClick: position="+realPosition+",id="+id);
			}
		});
		this.show_class_linear.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				break;
			case R.id.ll_show_class://显示对应的班级
				// The chosen class comes back through onActivityResult under result code
				// SELECT_CLASS.
				SelClassesByGradeActivity.go2SelectClasses(this,false,false,false,null);
				break;
			
			}
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.query_card_page); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	    MobclickAgent.onEvent(this,UmengEventKey.query_card_page);//统计点击数
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.query_card_page); 
	    MobclickAgent.onPause(this);
	}
	
	
	private class QueryCardAdapter extends CommonAdapter<QueryCardBean> {
		public QueryCardAdapter(Context context, List<QueryCardBean> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, QueryCardBean item) {
			helper.setText(R.id.tv_name, item.stuname);

			helper.setText(R.id.tv_imei, getString(R.string.txt_student_card_num) + item.imei);
			helper.setText(R.id.tv_stuno, getString(R.string.txt_student_class_num) + item.stuno);
			helper.setText(R.id.tv_mobile, getString(R.string.txt_student_phone_num) + item.mobile);

			String tmobile = item.tmobile;
			// Both a real null and the literal text "null" show as an empty number.
			if (tmobile == null || "null".equalsIgnoreCase(tmobile)) {
				tmobile = "";
			}
			helper.setText(R.id.tv_mgn, getString(R.string.txt_parent_phone_num) + tmobile);
			helper.setText(R.id.tv_stutype, getString(R.string.txt_school_way) + item.model);
            // With a photo URL, a resized image path from Util.getSmallPath is loaded; otherwise
            // the default picture is set directly.
            if (!TextUtils.isEmpty(item.photourl)) {
                helper.setImageByParam(R.id.iv_icon, Util.getSmallPath(item.photourl, "@300w_300h_0e_100sh.jpg"), 0, R.drawable.my_default_photo);
            } else {
                helper.setImageResource(R.id.iv_icon, R.drawable.my_default_photo);
            }

		}

		@Override
		public void onItemClick(int rId, QueryCardBean data, int position) {

		}

		@Override
		protected List<QueryCardBean> parseItems(JSONArray array, Class<QueryCardBean> clazz) {
			// Each parsed array is sorted on its own, so the order holds within a page and not
			// across pages already shown. rhs.compareTo(lhs) gives descending order: "Zhang" comes
			// before "Li". String.compareTo compares UTF-16 code units.
			List<QueryCardBean> list = super.parseItems(array, clazz);
			//按姓名倒序排序
			Collections.sort(list, new Comparator<QueryCardBean>() {
				@Override
				public int compare(QueryCardBean lhs, QueryCardBean rhs) {
				return rhs.stuname.compareTo(lhs.stuname);
				}
			});
			return list;
		}
	}

	@Override
	protected void requestNetworkData() {
		// The request is rebuilt on every call, so it always carries the current PageNum and
		// classid.
		JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
                // The adapter receives the page number and httpHandler along with the response.
                LogUtil.d(TAG, response.toString());
				((QueryCardAdapter)commonAdapter).handleHttpResult(response,PageNum,QueryCardBean.class,httpHandler);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				// A failure on any page, first or later, sends LOAD_REFRESH_DATA_FAIL.
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "66");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		// currpage goes as a string, for example "2". When no class has been chosen yet, the
		// user's own classid is sent further down.
		req.put("currpage", "" + PageNum);
		req.put("sid", getApp().getMy().getSid());
		//查询的是所对应的班级，非该教师对应的班级，所以还要加一个班级的判断
		if(classid != null)
			req.put("classid", classid);
		else
			req.put("classid", getApp().getMy().getClassid());
		
		return req;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code, not the request code. Result 79 carries the chosen
		// classid and classname. PageNum is reset to 1 on this path.
		switch (resultCode) {
		case LemiActivity.SELECT_CLASS:
			// With null data nothing changes, and PageNum keeps its value.
			if(data!=null){
				classid = data.getStringExtra("classid");
				classname = data.getStringExtra("classname");
				// This looks up the same tv_class_name view that classname_tv already holds.
				TextView showClass=(TextView) findViewById(R.id.tv_class_name);
				showClass.setText(classname);
				LogUtil.d(TAG, classid + "," + classname);
				PageNum = 1;
				// The reload runs only when checkNetState passes; otherwise the new classid is
				// kept for the next refresh.
				if(checkNetState())
					requestNetworkData();
			}
			
			break;
		}
	}
	
	private void showFirstClassInfo() {
		classList = this.getApp().getClassesList();
		if(classList != null && classList.size()>0){
			// The shown name and id come from getSelClass, not from the list; the list only gates
			// this step and supplies the count.
			Classes classes = this.getApp().getSelClass();
			classname = classes.getClassname();
			classid = classes.getClassid();
			this.classname_tv.setText(classname);
			if(classList.size()>MAX_CLASS_COUNT)
				showClassInfoCurrentPage = false;
		}
	}
	
	/**
	 * 根据展开或收起的状态显示班级信息
	 */
	private void showClassByClick(){
		// The buttons are built only on the first call, so later calls toggle visibility without
		// adding them again.
		if(this.firstShow){
			this.firstShow = false;
			this.openStatus = true;
			this.add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showClasses();
		}else{
			if(this.openStatus){
				openStatus = false;
				this.add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			}else{
				openStatus = true;
				this.add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}
	
	/**
	 * 显示班级信息
	 */
	private void showClasses(){
		if(this.classList != null && this.classList.size() >0){
			// Selection resets to the first class, which matches the highlight that
			// showClassToScrollView gives index 0.
			Classes classes = classList.get(0);
			classname = classes.getClassname();
			classid = classes.getClassid();
			this.classname_tv.setText(classname);
			this.showClassToScrollView();//根据滚动布局的时候设置对应的班级名字
		}
	}

	private static final int MAX_CLASS_COUNT = 10;
	private ClassClickListener classClickListener = null;
	/**
	 * 根据滚动布局的时候设置对应的班级名字
	 */
	private void showClassToScrollView(){
		int defMargin=Util.dip2px(this, 5.0F);
		int defTextViewMagin=Util.dip2px(this, 8.0F);
		int horizontalSpan = 6;
		// Each button is sized so three fit across the screen with their side margins. For
		// example, if dip2px(5) returns 10 on a 1080-pixel screen, the width is (1080 - 60) / 3 =
		// 340 pixels.
		int textViewWidth = (Util.screenWidth-defMargin*horizontalSpan)/3;
		
		for(int i=0;i<this.classList.size();i++){
			final Classes classes = this.classList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.width=textViewWidth;
			lp.leftMargin=defMargin;
			lp.rightMargin=defMargin;
			TextView textview=new TextView(this);
			textview.setPadding(0, defTextViewMagin, 0, defTextViewMagin);
			LogUtil.i("className="+classes.getClassname()+",Classid="+classes.getClassid());
			// The first button starts highlighted and becomes currentSelectClassTv.
			if(i==0){
				this.currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(this.getResources().getColor(R.color.common_white));
			}else{
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(this.getResources().getColor(R.color.home_school_calendar_text));
			}
			
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			// The tag holds the list index that ClassClickListener reads back.
			textview.setTag(i);
			textview.setOnClickListener(this.classClickListener);
			this.add_class_to_view_lieanr.addView(textview,lp);
		}
	}
	private class ClassClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is always the Integer index set in showClassToScrollView.
			int index = (Integer)v.getTag();
			TextView textview = (TextView)v;
			if(index>=0){
				// Tapping the class that is already selected does nothing, so it causes no reload.
				if(currentSelectClassIndex != index){
					currentSelectClassIndex = index;
					Classes classes = classList.get(index);
					classname = classes.getClassname();
					classid = classes.getClassid();
					classname_tv.setText(classname);
					LogUtil.i("classid="+classid+",classname_tv="+classname_tv);
					textview.setBackgroundResource(R.drawable.home_school_class_select);
					textview.setTextColor(getResources().getColor(R.color.common_white));
					
					// The previous highlight is cleared before the tapped view becomes the current
					// one.
					if(currentSelectClassTv != null){
						currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
						currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
					}
					currentSelectClassTv = textview;
					// A new class starts from page 1 before the request reads PageNum.
					PageNum = 1;
					//这里调用网络请求之前修改相应的classid
					requestNetworkData();
				}
			}
		}
		
	}
}
