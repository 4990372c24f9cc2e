package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.mt.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.dialog.InputDialog;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.school.adapter.OAListDetailAdapter;
import com.norneren.school.bean.ApproverBean;
import com.norneren.school.bean.NotifierBean;
import com.norneren.school.bean.OADetailBean;
import com.norneren.school.bean.OAListBean;
import com.norneren.school.bean.TeacherInfoBean;
import com.teltaria.mt.circle.adapter.GridPhotoAdapter;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OA列表详情界面
 */
public class OAListDetailActivity extends LemePLVBaseActivity implements  AdapterView.OnItemClickListener{
	private final static int REQUESTCODE = 1;
	private static final String REQUEST_DATE= "bean"; 

	private ImageView back;      //返回按钮
	private TextView tv_title, tv_print_name, tv_print_count, tv_print_file, tv_print_time, tv_print_use;

	private LinearLayout ll_repair_teacher, ll_car_driver;

	private Button btn_update,btn_cancel;    //修改按钮、取消按钮
	private TextView tv_agree,tv_refuse,tv_deliver;                      //审批：同意、拒绝、转交
	private ListView listview;             //列表控件
	private LinearLayout ly_bottom_oa;      //审批区域
	private String TAG = OAListDetailActivity.class.getSimpleName();
	private InputDialog dialog;
	private ApproverBean approverBean=new ApproverBean();    //转交人
	private String flag = "0";     //标志：1=审批通过，2=审批不通过，3=转交
	//请假 相关数据
	private List<OADetailBean> proposerList = new ArrayList<>();
	private List<OADetailBean> reviewerList = new ArrayList<>();
	private List<ApproverBean> noticeList = new ArrayList<>();
	private List<NotifierBean> notifierList = new ArrayList<>();
	private String reviewerid;
	private String reviewername;
	private OAListBean bean;
	private String id = "";
	private OAListDetailAdapter detailAdapter;
	private XGridView xg_photo;
	private GridPhotoAdapter adapter;

	private TextView tv_start_time, tv_end_time, tv_attention_type, et_content, tv_announce_people, tv_announce_file,
	tv_arrived_time, tv_supplement;
	private LinearLayout ll_arrived_time;
	private TextView tv_device_type, tv_device_name, tv_device_model, tv_device_num, tv_repair_loc, tv_repair_content,
	tv_repair_time, tv_repair_teacher;    //repair view
	private TextView et_cost_count, tv_cost_date, et_cost_content;  //cost view
	private TextView et_product_name, et_product_count, et_date, et_product_cost, et_buy_content; //buy view
	private TextView et_car_user_count, et_car_count, et_car_type, tv_car_start_date, tv_car_end_date,
	et_car_content, tv_car_address, tv_car_has_student, tv_car_driver; //car view
	private TextView tv_function; //功能操作：请假、报修

	private JSONObject response;
	private String applyTeacherId;
	private String applyTeacherName;

	private TeacherInfoBean selectDriver;

	private final int WHAT_INIT_VIEW = 3;
	private final int WHAT_SHOW_EMPTY_VIEW = 4;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_INIT_VIEW:
					initData2HeadLayout();
					queryDetailDataByServer();
					break;
				case WHAT_SHOW_EMPTY_VIEW:
					break;

			}
		}
	};

	/**
	 * 司机列表
	 */
	private List<TeacherInfoBean> driverList;
	private DeleteDialog deleteDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_detail);
		initActivity();
		initDeleteDialog();
	}

	private DeleteDialog tipDialog;
	private void initDeleteDialog(){
		deleteDialog = new DeleteDialog(OAListDetailActivity.this);
	}

	@Override
	protected void initData() {
		bean = getIntent().getParcelableExtra(REQUEST_DATE);
		id = getIntent().getStringExtra("bid");
	}

	@Override
	protected void initView() {
		back = (ImageView)findViewById(R.id.back);
		loadingView = findViewById(R.id.ly_loading);
		listview = (ListView)findViewById(R.id.listview);
		btn_update = (Button)findViewById(R.id.btn_update);
		btn_cancel = (Button)findViewById(io.rong.imkit.R.id.btn_cancel);
		tv_agree = (TextView)findViewById(R.id.tv_agree);
		tv_refuse = (TextView)findViewById(R.id.tv_refuse);
		tv_deliver = (TextView)findViewById(R.id.tv_deliver);

		tv_title = (TextView)findViewById(R.id.tv_title);
		ly_bottom_oa = (LinearLayout)findViewById(R.id.ly_bottom_oa);
		tv_function = (TextView)findViewById(R.id.tv_function);

		/**
		 * 头部View数据填充
		 */
		initData2HeadLayout();

	}

	/**
	 * 初始化入参数据
	 */
	private void initData2HeadLayout(){
		if(bean != null){
			//审批人自己看到底部操作区域
			//申请人看不到底部操作区域
			if ("0".equals(bean.getLabel())) {
				ly_bottom_oa.setVisibility(View.GONE);

			} else if ("1".equals(bean.getLabel())) {
				btn_update.setVisibility(View.INVISIBLE);
				btn_cancel.setVisibility(View.INVISIBLE);
			}

			if("1".equals(bean.getStatus()) || "2".equals(bean.getStatus())){
				ly_bottom_oa.setVisibility(View.GONE);
				btn_update.setVisibility(View.INVISIBLE);
				btn_cancel.setVisibility(View.INVISIBLE);
			}
			if("1".equals(bean.getKind())){   //请假
				tv_title.setText("请假申请");
				listview.addHeaderView(initAttentionLayout());
			}
			else if("2".equals(bean.getKind())) {   //报修申请
				tv_title.setText("报修申请");
				listview.addHeaderView(initRepairLayout());
			}
			else if("3".equals(bean.getKind())) {   //经费申请
				tv_title.setText("经费申请");
				listview.addHeaderView(initCostLayout());
			}
			else if("4".equals(bean.getKind())) {   //采购申请
				tv_title.setText("采购申请");
				listview.addHeaderView(initBuyLayout());
			}
			else if("5".equals(bean.getKind())) {   //用车申请
				tv_title.setText("用车申请");
				listview.addHeaderView(initCarLayout());
			}else if ("10".equals(bean.getKind())) { //文印申请
				tv_title.setText("文印申请");
				listview.addHeaderView(initPrintLayout());
			}

		}
	}

	/**
	 *请假相关View
	 * @return
	 */
	private View initAttentionLayout(){
		View header = LayoutInflater.from(OAListDetailActivity.this).inflate(R.layout.header_oa_attention, null);
		tv_start_time = (TextView)header.findViewById(R.id.tv_start_time);
		tv_end_time = (TextView)header.findViewById(R.id.tv_end_time);
		tv_attention_type = (TextView)header.findViewById(R.id.tv_attention_type);
		et_content = (TextView)header.findViewById(R.id.et_content);
		tv_announce_people = (TextView)header.findViewById(R.id.tv_announce_people);
		tv_announce_file = (TextView)header.findViewById(R.id.tv_announce_file);
		ll_arrived_time = (LinearLayout) header.findViewById(R.id.ll_arrived_time);
		tv_arrived_time = (TextView) header.findViewById(R.id.tv_arrived_time);
		tv_supplement = (TextView) header.findViewById(R.id.tv_supplement);
		xg_photo = (XGridView) header.findViewById(R.id.xgv_photo);
		return header;
	}

	/**
	 * 报修相关View
	 * @return
	 */
	private View initRepairLayout(){
		View header = LayoutInflater.from(OAListDetailActivity.this).inflate(R.layout.header_oa_repair, null);
		tv_device_type = (TextView)header.findViewById(R.id.tv_device_type);
		tv_device_name = (TextView)header.findViewById(R.id.tv_device_name);
		tv_device_model = (TextView)header.findViewById(R.id.tv_device_model);
		tv_device_num = (TextView)header.findViewById(R.id.tv_device_num);
		tv_repair_loc = (TextView)header.findViewById(R.id.tv_repair_loc);
		tv_repair_content = (TextView)header.findViewById(R.id.tv_repair_content);
		tv_repair_time = (TextView)header.findViewById(R.id.tv_repair_time);
		ll_repair_teacher = (LinearLayout)header.findViewById(R.id.ll_repair_teacher);
		tv_repair_teacher = (TextView)header.findViewById(R.id.tv_repair_teacher);
		return header;
	}

	/**
	 *经费相关View
	 * @return
	 */
	private View initCostLayout(){
		View header = LayoutInflater.from(OAListDetailActivity.this).inflate(R.layout.header_oa_cost, null);
		et_cost_count = (TextView)header.findViewById(R.id.et_cost_count);
		tv_cost_date = (TextView)header.findViewById(R.id.tv_cost_date);
		et_cost_content = (TextView)header.findViewById(R.id.et_cost_content);
		return header;
	}

	/**
	 *购买相关View
	 * @return
	 */
	private View initBuyLayout(){
		View header = LayoutInflater.from(OAListDetailActivity.this).inflate(R.layout.header_oa_buy, null);
		et_product_name = (TextView)header.findViewById(R.id.et_product_name);
		et_product_count = (TextView)header.findViewById(R.id.et_product_count);
		et_date = (TextView)header.findViewById(R.id.et_date);
		et_product_cost = (TextView)header.findViewById(R.id.et_product_cost);
		et_buy_content = (TextView)header.findViewById(R.id.et_buy_content);
		return header;
	}

	/**
	 *用车相关View
	 * @return
	 */
	private View initCarLayout(){
		View header = LayoutInflater.from(OAListDetailActivity.this).inflate(R.layout.header_oa_car, null);
		et_car_user_count = (TextView)header.findViewById(R.id.et_car_user_count);
		et_car_count = (TextView)header.findViewById(R.id.et_car_count);
		et_car_type = (TextView)header.findViewById(R.id.et_car_type);
		tv_car_start_date = (TextView)header.findViewById(R.id.tv_car_start_date);
		tv_car_end_date = (TextView)header.findViewById(R.id.tv_car_end_date);
		et_car_content = (TextView)header.findViewById(R.id.et_car_content);
		tv_car_address = (TextView)header.findViewById(R.id.tv_car_address);
		tv_car_has_student = (TextView)header.findViewById(R.id.tv_car_has_student);
		ll_car_driver = (LinearLayout)header.findViewById(R.id.ll_car_driver);
		tv_car_driver = (TextView)header.findViewById(R.id.tv_car_driver);
		return header;
	}

	private View initPrintLayout() {
		View header = LayoutInflater.from(OAListDetailActivity.this).inflate(R.layout.header_oa_print, null);
		tv_print_name = (TextView)header.findViewById(R.id.tv_print_name);
		tv_print_count = (TextView)header.findViewById(R.id.tv_print_count);
		tv_print_file = (TextView)header.findViewById(R.id.tv_print_file);
		tv_print_time = (TextView)header.findViewById(R.id.tv_print_time);
		tv_print_use = (TextView)header.findViewById(R.id.tv_print_use);
		return header;
	}

	@Override
	protected void setListenerToView() {
		back.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		tv_refuse.setOnClickListener(this);
		tv_deliver.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	protected void requestNetworkData() {
		if (bean != null) {
			queryDetailDataByServer();
		}else {
			queryDataByServer();
		}

	}

	/**
	 * 请求服务器端获取申请详情
	 *
	 */
	private void queryDetailDataByServer(){
		JSONObject jsonObject = getParams_2().getJsonObject();
		LogUtil.d(TAG,"queryDetailDataByServer: requestParams="+jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				loadingView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				LogUtil.d(TAG, "queryDetailDataByServer: response=" + response);
				doResult(response);
				if ("2".equals(bean.getKind())||"5".equals(bean.getKind())) {
					//através de cid, type得到相关所有司机信息
					queryLogisticListByServer();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				loadingView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * 处理服务器返回的详情数据
	 */
	private void doResult(JSONObject response) {
		JSONArray body;
		try {
			if ("0".equals(response.optString("code")) ) {

				body = response.getJSONArray("body");
				if (body != null && body.length() > 0) {

					this.response = body.getJSONObject(0);
					setDataToHeadView(this.response);

					JSONArray proposer = this.response.getJSONArray("proposer");
					JSONArray reviewer = this.response.getJSONArray("reviewer");

					//请假消息推送
					if("1".equals(bean.getKind())) {
						if (this.response.has("notice")) {
							JSONArray notice = this.response.getJSONArray("notice");
							noticeList = parseNoticeItems(notice, ApproverBean.class);
						}

						if (this.response.has("notifier")) {
							JSONArray notifier = this.response.getJSONArray("notifier");
							notifierList = parseNotifierItems(notifier, NotifierBean.class);
						}

						tv_announce_people.setText(getNoticeNames());
					}

					proposerList = parseItems(proposer, OADetailBean.class);
					reviewerList = parseItems(reviewer, OADetailBean.class);
					if (reviewerList.size() > 0) {
						proposerList.addAll(reviewerList);
					}

					if (proposerList.size() != 0) {
						applyTeacherId = proposerList.get(0).getManagerid();
						applyTeacherName = proposerList.get(0).getName();

						reviewerid = proposerList.get(proposerList.size()-1).getReviewerid();
						reviewername = proposerList.get(proposerList.size()-1).getName();

						//只有一个审批人显示操作按钮，多个审批人不显示
						if (reviewerList.size() > 1) {
							//隐藏底部操作区域
							btn_update.setVisibility(View.INVISIBLE);
							btn_cancel.setVisibility(View.INVISIBLE);
						}

						//如果审批状态为0，显示审批按钮，否则不
						boolean isReviewer = false;
						String status = "";
						String id = getApp().getMy().getId();
						for(OADetailBean oaDetailBean : reviewerList) {
							status = oaDetailBean.getStatus();
							if (id.equals(oaDetailBean.getReviewerid())) {
								isReviewer = true;
							} else {
								isReviewer = false;
							}
						}

						if ("0".equals(status) && isReviewer) {
							ly_bottom_oa.setVisibility(View.VISIBLE);
						} else {
							ly_bottom_oa.setVisibility(View.GONE);
						}

						if ("1".equals(bean.getKind())) {
							//显示审批回复的内容
							String fbcontent = this.response.optString("fbcontent");
							if (!fbcontent.isEmpty()) {
								proposerList.get(proposerList.size() - 1).setFbcontent(fbcontent);
							}

							if(notifierList != null && notifierList.size() > 0){
								proposerList.get(proposerList.size() - 1).setNotifierList(notifierList);
							}
							//显示消假按钮
							if (isReviewer && "1".equals(status)  && this.response.optString("arrivedTime").isEmpty()) {
								tv_function.setText(R.string.xiaojia);
								tv_function.setVisibility(View.VISIBLE);
								tv_function.setOnClickListener(this);
							} else {
								tv_function.setVisibility(View.GONE);
							}

							//显示补充请假条按钮
							String myUserId = LemiApp.getInstance().getMy().getId();
							if ("1".equals(this.response.optString("flag")) && myUserId.equals(applyTeacherId)) {
								tv_supplement.setVisibility(View.VISIBLE);
							} else {
								tv_supplement.setVisibility(View.GONE);
							}
						}

						String driverId = this.response.optString("driverId");//司机id
						String driverName = this.response.optString("driverName");   //司机姓名
						String driverIcon = this.response.optString("driverIcon"); //司机头像
						String repairdetails = this.response.optString("repairdetails");
						String repairtime = this.response.optString("repairtime");
						if (!"0".equals(driverId) && !driverId.isEmpty()
								&& !repairdetails.isEmpty() && !repairtime.isEmpty()
								&& "2".equals(bean.getKind())) {
							OADetailBean oaDetailBean = new OADetailBean();
							oaDetailBean.setReviewerid(driverId);
							oaDetailBean.setName(driverName);
							oaDetailBean.setIcon(driverIcon);
							oaDetailBean.setContent(repairdetails);
							oaDetailBean.setOpertime(repairtime);
							oaDetailBean.setStatus("4");
							proposerList.add(oaDetailBean);
							tv_function.setVisibility(View.GONE);    //维修结束就隐藏这个按钮
						}

						//填充数据源
						if (detailAdapter == null) {
							detailAdapter = new OAListDetailAdapter(this, proposerList, R.layout.item_oa_detail);
							listview.setAdapter(detailAdapter);

							//listview点击
							listview.setOnItemClickListener(this);
						}
						else {
							detailAdapter.bindData(proposerList);
						}

					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/******************************************
	 * 以下为公告通知
	 *
	 *****************************************/
	/**
	 * Get the names of the notice list, joined by commas
	 *
	 * @return the names
	 */
	private String getNoticeNames() {
		String names = "";
		if (noticeList.size() > 0) {
			for (int i=0; i<noticeList.size(); i++){
				names = names + noticeList.get(i).getName()+"，";
			}
		}
		if (names.endsWith("，")) {
			names = names.substring(0, names.length()-1);
		}
		return names;

	}

	private List<OADetailBean> parseItems(JSONArray array,
											Class<OADetailBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}


	//获取"公告通知"JSONArray item
	private List<ApproverBean> parseNoticeItems(JSONArray array,
												  Class<ApproverBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));

	}

	//获取"通知人"JSONArray item
	private List<NotifierBean> parseNotifierItems(JSONArray array,
													Class<NotifierBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));

	}

	/**
	 * 设置头部各类型视图数据
	 */
	private void setDataToHeadView(JSONObject response){
		if(bean != null){
			if ("0".equals(response.optString("flag"))) {
				tv_deliver.setVisibility(View.GONE);
			}
			flowno = response.optString("flowno");
			if("1".equals(bean.getKind())){   //请假
				setAttentionData(response);
			}
			else if("2".equals(bean.getKind())) {   //报修申请
				setRepairData(response);
			}
			else if("3".equals(bean.getKind())) {   //经费申请
				setCostData(response);
			}
			else if("4".equals(bean.getKind())) {   //采购申请
				setBuyData(response);
			}
			else if("5".equals(bean.getKind())) {   //用车申请
				setCarData(response);
			} else if ("10".equals(bean.getKind())) { //文印申请
				setPrintData(response);
			}
		}
	}

	/**
	 * 显示请假申请数据
	 */
	private void setAttentionData(JSONObject response){
		String beginTime = "";
		String endTime = "";
		if (TextUtils.isEmpty(response.optString("beginDate"))) {
			beginTime = "";
		} else {
			beginTime = response.optString("beginDate");
		}

		if (TextUtils.isEmpty(response.optString("endDate"))) {
			endTime = "";
		} else {
			endTime = response.optString("endDate");
		}
		//如果包含.0 则执行替换
		if (beginTime.indexOf(".0") > 0) {
			beginTime = beginTime.replace(".0", "");
		}
		if (endTime.indexOf(".0") > 0) {
			endTime = endTime.replace(".0", "");
		}

		if("1".equals(response.optString("beginTime"))) {
			tv_start_time.setText(beginTime +"  " +"上午" );
		}else {
			tv_start_time.setText(beginTime +"  " +"下午" );
		}
		if("1".equals(response.optString("endTime"))) {
			tv_end_time.setText(endTime +"  " +"上午" );
		}else {
			tv_end_time.setText(endTime +"  " +"下午" );
		}
		String type = response.optString("type");

		if ("1".equals(type)) {
			tv_attention_type.setText("事假");
		} else if("2".equals(type)) {
			tv_attention_type.setText("非住院病假");
		} else if("3".equals(type)) {
			tv_attention_type.setText("住院病假");
		} else if("4".equals(type)) {
			tv_attention_type.setText("机动假");
		} else if("5".equals(type)) {
			tv_attention_type.setText("其它");
		} else if("6".equals(type)) {
			tv_attention_type.setText("产假");
		} else if("7".equals(type)) {
			tv_attention_type.setText("陪产假");
		} else if("8".equals(type)) {
			tv_attention_type.setText("丧假");
		} else if("9".equals(type)) {
			tv_attention_type.setText("公务假");
		}else{
			tv_attention_type.setText("");
		}

		et_content.setText(response.optString("content"));
		initPhotoUrl2View(response.optString("newsurl"));

		//显示附件
		String fileUrl = response.optString("fileUrl");
		String fileName = response.optString("fileName");
		if(!fileUrl.isEmpty() && !fileName.isEmpty()){
			tv_announce_file.setTag(fileUrl);
			tv_announce_file.setText(fileName);
			tv_announce_file.setVisibility(View.VISIBLE);
			tv_announce_file.setOnClickListener(this);
		}else {
			tv_announce_file.setVisibility(View.GONE);
		}

		//销假时间
		String arrivedTime = response.optString("arrivedTime");
		if (!arrivedTime.isEmpty()) {
			ll_arrived_time.setVisibility(View.VISIBLE);
			tv_arrived_time.setText(Util.strToDate(0, arrivedTime, ""));
			tv_supplement.setVisibility(View.GONE);
		} else {
			ll_arrived_time.setVisibility(View.GONE);
		}

		tv_supplement.setOnClickListener(this);
	}

	private void initPhotoUrl2View(String urls){
		ArrayList<String> urlList = Util.getUrls(urls, "@300w_300h_0e_100sh.jpg",
				"@900w_506h_0e_100sh.jpg");
		LogUtil.i(TAG, "urlList size = " + urlList.size());

		if (adapter == null) {
			adapter = new GridPhotoAdapter(this,
					urlList, false,4);
			adapter.setOnItemClickListener(new GridPhotoAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(ToggleButton view, int position,
										boolean isChecked, Button chooseBt) {
					Intent intent = new Intent(OAListDetailActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", Util.getImageOriginalList((String)adapter.getItem(position), "@900w_506h_0e_100sh.jpg"));
					intent.putExtra("image_index", position);
					startActivity(intent);

				}

			});

			xg_photo.setAdapter(adapter);
		}else {
			adapter.bindData(urlList);
		}
	}

	/**
	 * 显示报修申请数据
	 */
	private void setRepairData(JSONObject response){
		tv_device_model.setText(response.optString("deviceModel"));
		tv_device_num.setText(response.optString("count"));
		tv_repair_loc.setText(response.optString("position"));
		tv_repair_content.setText(response.optString("content"));
		tv_repair_time.setText(Util.strToDate(0, response.optString("expectime"), ""));
		String typeName = response.optString("deviceName");
		tv_device_type.setText(typeName);
		tv_device_name.setText(response.optString("name"));

		String driverName = response.optString("driverName");
		if (driverName.length() > 0) {
			ll_repair_teacher.setVisibility(View.VISIBLE);
			tv_repair_teacher.setText(response.optString("driverName"));
		} else {
			ll_repair_teacher.setVisibility(View.GONE);
		}

		MyBean myBean = getApp().getMy();
		String flag = response.optString("flag");
		//判断结束维修按钮是否显示
		if ("1".equals(flag) && response.optString("driverId").equals(myBean.getId()) && response.optString("repairdetails").isEmpty()) {
			tv_function.setText(R.string.end_repair);
			tv_function.setVisibility(View.VISIBLE);
			tv_function.setOnClickListener(this);
			ly_bottom_oa.setVisibility(View.GONE);

		}else {
			tv_function.setVisibility(View.GONE);

		}

	}

	/**
	 * 显示经费申请数据
	 */
	private void setCostData(JSONObject response){
		et_cost_count.setText(response.optString("costnumber"));
		et_cost_content.setText(response.optString("content"));
		if (response.optString("costtime").length() > 11) {
			String time [] = response.optString("costtime").split(" ");
			tv_cost_date.setText(time[0]);
		} else {
			tv_cost_date.setText(response.optString("costtime"));
		}

	}

	/**
	 * 显示采购申请数据
	 */
	private void setBuyData(JSONObject response){
		et_product_name.setText(response.optString("name"));
		et_product_count.setText(response.optString("number"));
		et_product_cost.setText(response.optString("cost"));
		et_buy_content.setText(response.optString("content"));

		if (response.optString("applytime").length() > 11) {
			String time [] = response.optString("applytime").split(" ");
			et_date.setText(time[0]);
		} else {
			et_date.setText(response.optString("applytime"));
		}
	}

	/**
	 * 显示用车申请数据
	 */
	private void setCarData(JSONObject response){
		if (response.optString("beginDate").length() > 11) {
			String time = response.optString("beginDate").replace(".0", "");
			tv_car_start_date.setText(time);

		} else {
			tv_car_start_date.setText(response.optString("beginDate"));
		}

		if (response.optString("endDate").length() > 11) {
			String time = response.optString("endDate").replace(".0", "");
			tv_car_end_date.setText(time);

		} else {
			tv_car_end_date.setText(response.optString("endDate"));
		}
		et_car_user_count.setText(response.optString("usernumber"));
		et_car_count.setText(response.optString("carnumber"));
		et_car_type.setText(response.optString("model"));
		et_car_content.setText(response.optString("content"));
		tv_car_address.setText(response.optString("arrived"));
		tv_car_has_student.setText("0".equals(response.optString("withStudent")) ? "有" : "无");

		String driverName = response.optString("driverName");
		if (driverName.length() > 0) {
			ll_car_driver.setVisibility(View.VISIBLE);
			tv_car_driver.setText(response.optString("driverName"));
		} else {
			ll_car_driver.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示文印申请数据
	 */
	private void setPrintData(JSONObject response) {
		tv_print_name.setText("名称：" + response.optString("name"));
		tv_print_count.setText("份数：" + response.optString("number"));
		String fileName = response.optString("fileName");
		if (fileName.length() > 0) {      //附件
			tv_print_file.setVisibility(View.VISIBLE);
			tv_print_file.setText("附件：" + fileName);
		} else {
			tv_print_file.setVisibility(View.GONE);
		}
		tv_print_time.setText("打印日期：" + response.optString("time"));
		tv_print_use.setText("用途：" + response.optString("content"));

	}

	/**
	 * 请求Server处理相关数据
	 */
	private JsonRequest getParams_2() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", ActionUtils.ACTION_HONOUR_CLASS);
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("kind", bean.getKind());
		request.put("id", bean.getId());

		return request;
	}



	private String flowno;
	//跳转到详情页面
	public static void navigation(Activity fromActivity, OAListBean bean) {
		Intent intent = new Intent(fromActivity, OAListDetailActivity.class);
		intent.putExtra(REQUEST_DATE, bean);
		intent.putExtra("bid", bean.getId());
		fromActivity.startActivityForResult(intent, REQUESTCODE);
		fromActivity.overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				break;
			case R.id.tv_refuse: // 拒绝申请
				if (response == null) {
					Util.toast("请等待数据加载完成，再进行操作");
					return;
				}
				flag = "2";
				showInputDialog();
				break;
			case R.id.btn_update: //重新编辑
				if (response == null) {
					Util.toast("请等待数据加载完成，再进行操作");
					return;
				}
				//跳转到编辑页面
				if ("1".equals(bean.getKind())) { //请假
					OAAttentionApplyActivity.navigation(OAListDetailActivity.this, response, reviewerid, reviewername, bean.getId(), noticeList);
				} else if ("2".equals(bean.getKind())) { //报修
					OARepairApplyActivity.navigation(OAListDetailActivity.this, response, reviewerid, reviewername, bean.getId());
				} else if ("3".equals(bean.getKind())) { //经费
					String costtime;
					if (response.optString("costtime").length() > 11){
						costtime = response.optString("costtime").split(" ")[0];
					}else {
						costtime = response.optString("costtime");
					}
					OACostApplyActivity.navigation(OAListDetailActivity.this, response.optString("costnumber"), costtime, response.optString("content"), reviewerid, reviewername , bean.getId());

				} else if ("4".equals(bean.getKind())) { //采购
					String applytime;
					if(response.optString("applytime").length() > 11) {
						applytime = response.optString("applytime").split(" ")[0];
					}else {
						applytime = response.optString("applytime");
					}
					OABuyApplyActivity.navigation(OAListDetailActivity.this, response, applytime, reviewerid, reviewername, bean.getId());

				} else if ("5".equals(bean.getKind())) { //用车

					OACarApplyActivity.navigation(OAListDetailActivity.this, response, reviewerid, reviewername, bean.getId());
				}else if ("10".equals(bean.getKind())) { //文印
					Intent intent = new Intent(OAListDetailActivity.this, OAPrintApplyActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("name", response.optString("name"));
					intent.putExtra("number", response.optString("number"));
					intent.putExtra("content", response.optString("content"));
					intent.putExtra("fileName", response.optString("fileName"));
					intent.putExtra("reviewerid", reviewerid);
					intent.putExtra("reviewername", reviewername);
					startActivityForResult(intent, 2);
					OAListDetailActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);

				}
				break;
			case io.rong.imkit.R.id.btn_cancel:    //撤销按钮

				if (response == null) {
					Util.toast("请等待数据加载完成，再进行操作");
					return;
				}

				deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm),getString(R.string.are_you_sure_to_cancel));
				deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
					@Override
					public void deleteCallback(int position) {
						submitCancelReq();
					}
				});
				deleteDialog.show();


				break;
			case R.id.tv_function:    //功能按钮：请假、报修
				String xiaojia = getString(R.string.xiaojia);
				String end_repair = getString(R.string.end_repair);

				if ((tv_function.getText().toString()).equals(xiaojia)) {  //请假

					if (response == null) {
						Util.toast("请等待数据加载完成，再进行操作");
						return;
					}
					Intent intent = new Intent(OAListDetailActivity.this, OAAttentionApplyXiaojiaActivity.class);
					intent.putExtra("endDate", response.optString("endDate"));
					intent.putExtra("endTime", response.optString("endTime"));
					intent.putExtra("type", response.optString("type"));
					intent.putExtra("id", bean.getId());
					OAListDetailActivity.this.startActivityForResult(intent, 2);
					OAListDetailActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);

				} else if ((tv_function.getText().toString()).equals(end_repair)) {  //结束维修
					showInputDialog();
				}

				break;
			case R.id.tv_agree:  // 同意申请
				if (response == null) {
					Util.toast("请等待数据加载完成，再进行操作");
					return;
				}

				if ("1".equals(bean.getKind())) {
					Intent intent = new Intent(OAListDetailActivity.this, OAAttentionApplyAgreeActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putParcelableArrayListExtra("noticeList", new ArrayList<>(noticeList));
					if (proposerList.size() > 0) {
						intent.putExtra("applyName", proposerList.get(0).getName());
					}
					intent.putExtra("flowno", flowno);
					intent.putExtra("beginDate", response.optString("beginDate"));
					intent.putExtra("endDate", response.optString("endDate"));
					intent.putExtra("beginTime", response.optString("beginTime"));
					intent.putExtra("endTime", response.optString("endTime"));
					startActivityForResult(intent, 11);
					OAListDetailActivity.this.overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
				} else {
					flag = "1";
					showInputDialog();
				}
				break;

			case R.id.tv_supplement: //补充请假条
				OAAttentionSupplementActivity.navigation(this, response, reviewerid, reviewername, bean.getId(), noticeList);
				break;

			case R.id.tv_announce_file: //请假附件
			case R.id.tv_print_file:  //文印附件
				if(v.getTag() != null){
					fileUrl = v.getTag().toString();
					LogUtil.i(TAG, "url="+fileUrl);
					showDownloadFileDialog();
				}
				break;
			case R.id.tv_deliver:    //转交
				if (response == null) {
					Util.toast("请等待数据加载完成，再进行操作");
					return;
				}
				ApproverActivity.navigation(this, reviewerid, bean.getManagerid(), bean.getKind());
				break;
		}
	}

	private String fileUrl = "";
	private void showDownloadFileDialog(){
		final DeleteDialog tipDialog = new DeleteDialog(
				OAListDetailActivity.this);
		tipDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.are_you_sure_download_file));
		tipDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

			@Override
			public void deleteCallback(int position) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					Util.toast("没有可以打开该文件的应用");
				}

			}
		});

		tipDialog.show();
	}

	//显示销假提示
	private void showXiaoJiaDialog() {
		DeleteDialog dialog = new DeleteDialog(OAListDetailActivity.this);
		dialog.showOneButtonSetText(getString(R.string.sure), "是否确定销假?");
		dialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				xiaoJiaData2Server();
			}
		});
		dialog.show();
	}

	private void submitCancelReq() {    //撤销
		JSONObject jsonObject = getCancelParams().getJsonObject();
		LogUtil.d(TAG,"submitCancelReq: requestParams="+jsonObject);
		Util.showProgress(OAListDetailActivity.this, getString(R.string.progress_requesting), false);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				doSuccessResult(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.showLongToast(getString(R.string.error_network_wrong));
			}
		});
	}


	private void doSuccessResult(JSONObject response){
		Util.hideProgress();
		LogUtil.d(TAG,"doSuccessResult: response="+response);
		if("0".equals(response.optString("code"))){
			Util.toast(R.string.operate_suceefully);
			sendBroadcast(new Intent(" com.norneren.home.activity_update_action"));
			if (!"0".equals(flag)) {
				ly_bottom_oa.setVisibility(View.GONE);
				selectDriver = null;
				requestNetworkData();
			} else {
				setResult(1);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);

			}
		} else {
			Util.toast(R.string.operate_failed);
		}
	}

	private JsonRequest getCancelParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", ActionUtils.ACTION_ELEVEN);
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("kind", bean.getKind());
		request.put("id", bean.getId());
		request.put("flowno", flowno);

		return request;
	}

	/**
	 * 请求Server处理相关数据
	 */
	private void submitOperateData2Server() {
		JSONObject jsonObject = getOperateDataParams().getJsonObject();
		LogUtil.d(TAG,"submitOperateData2Server: requestParams="+jsonObject);
		Util.showProgress(OAListDetailActivity.this, getString(R.string.progress_requesting), false);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				doSuccessResult(response);

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.showLongToast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * 审批操作的请求参数
	 */
	private JsonRequest getOperateDataParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", ActionUtils.ACTION_PRIZE_LIST);
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("kind", bean.getKind());
		request.put("id", bean.getId());
		request.put("flowno", flowno);
		request.put("content", content);
		request.put("flag", flag);
		if (selectDriver != null) {
			request.put("driver_id", selectDriver.getId());
		}
		return request;
	}

	/**
	 * 处理转发事件
	 */
	private void submitDeliverReq() {
		JSONObject jsonObject = getDeliverParams().getJsonObject();
		LogUtil.d(TAG,"submitDeliverReq: requestParams="+jsonObject);
		Util.showProgress(OAListDetailActivity.this, getString(R.string.progress_requesting), false);


		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				doSuccessResult(response);

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				error.printStackTrace();
				Util.showLongToast(getString(R.string.error_network_wrong));
			}
		});
	}

	/**
	 * 转交操作的请求参数
	 */
	private JsonRequest getDeliverParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", ActionUtils.ACTION_TWELVE);
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("kind", bean.getKind());
		request.put("id", bean.getId());
		request.put("flowno", flowno);
		// "managerid" 表示转交人
		request.put("managerid", reviewerid);
		//"type" 表示申请信息的类型
		request.put("type", bean.getKind());
		request.put("reviewerid",approverBean.getManagerid());
		request.put("content", content);

		return request;
	}

	private String content;

	/**
	 * 输入对话框的处理
	 */
	public void showInputDialog() {
		if (dialog == null) {
			dialog = new InputDialog();
		}
		dialog.setCancelable(false);

		//增加选择司机列表逻辑
		if (driverList != null && driverList.size() > 0 && !"1".equals(bean.getStatus()) && !"2".equals(bean.getStatus()) && ("2".equals(bean.getKind()) || "5".equals(bean.getKind()))) {
			ArrayList<String> list = new ArrayList<>();
			for (TeacherInfoBean bean : driverList) {
				list.add(bean.getName());
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("data", list);
			bundle.putString("kind", bean.getKind());
			dialog.setArguments(bundle);
		} else if ("1".equals(bean.getStatus())) {  //增加对话框提示的修改
			Bundle bundle = new Bundle();
			bundle.putString("hint", "请填写维修详情");
			dialog.setArguments(bundle);
		}

		dialog.setCallback(new InputDialog.Callback() {

			@Override
			public void onInputComplete(String content, int position) {
				OAListDetailActivity.this.content = content;
				if(tv_function.getVisibility() == View.VISIBLE && tv_function.getText().equals(getString(R.string.end_repair))){
					if(TextUtils.isEmpty(content)){
						Util.toast("请填写维修详情");
					}else {
						endRepairData2Server(content);
					}
				}else {
					//先选 获取选择司机
					if (position > -1 && driverList != null && driverList.size() > 0) {
						selectDriver = driverList.get(position);
						LogUtil.i(TAG, "The driver : id=" + selectDriver.getId() + ", name=" + selectDriver.getName());
					}
					if (flag.equals("3")) {
						submitDeliverReq();
					} else {
						submitOperateData2Server();
					}
				}
			}
		});

		dialog.show(getFragmentManager(), "inputDialog");

	}


	/***** 以下是数据恢复 *****/

	/**
	 * 请求服务器端获取OA申请列表数据
	 */
	private void queryDataByServer() {
		JSONObject jsonObject = getDataParams().getJsonObject();
		LogUtil.d(TAG, "queryDataByServer: requestParams=" + jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryDataByServer: response=" + response);

				if ("0".equals(response.optString("code"))) {
					try {
						JSONArray jsonArray = response.getJSONArray("body");
						List<OAListBean> list = parseOAListItems(jsonArray, OAListBean.class);
						if (list != null && list.size() > 0) {
							bean = list.get(0);
							handler.sendEmptyMessage(WHAT_INIT_VIEW);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	private JsonRequest getDataParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "92");
		request.put("action", "8");
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("id", id);
		return request;
	}

	protected List<OAListBean> parseOAListItems(JSONArray array, Class<OAListBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}

	/**
	 * 请求服务器端进行销假处理
	 */
	private void xiaoJiaData2Server(){
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getXiaoJiaDataParams().getJsonObject();
		LogUtil.d(TAG,"xiaoJiaData2Server: requestParams="+jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG,"xiaoJiaData2Server: response="+response);
				Util.hideProgress();

				if ("0".equals(response.optString("code"))) {
					Util.toast(R.string.operate_suceefully);
					setResult(1);
					requestNetworkData();
				}else{
					Util.toast(R.string.operate_failed);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
			}
		});

	}


	private JsonRequest getXiaoJiaDataParams(){
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", "36");
		request.put("tid", "0");
		request.put("cid", LemiApp.getInstance().getCid());
		request.put("id", bean.getId());

		return request;
	}

	/**
	 * 结束维修申请
	 *
	 * @param content	维修详情
	 */
	private void endRepairData2Server(String content){
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getEndRepairDataParams(content).getJsonObject();
		LogUtil.d(TAG,"endRepairData2Server: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface(){

			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG,"endRepairData2Server: response="+response);
				Util.hideProgress();

				if ("0".equals(response.optString("code"))) {
					Util.toast(R.string.operate_suceefully);
					setResult(1);
					requestNetworkData();
				}else{
					Util.toast(R.string.operate_failed);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
			}
		});
	}

	/**
	 * 请求服务器端进行结束维修处理
	 */
	private JsonRequest getEndRepairDataParams(String content){
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", "35");
		request.put("tid", "0");
		request.put("cid", LemiApp.getInstance().getCid());
		request.put("id", bean.getId());
		request.put("repairdetails",content);
		return request;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case 1:
				if (data != null) {
					approverBean = data.getParcelableExtra("bean");
					flag = "3";
					showInputDialog();
				}
				break;
			case 2:
				loadingView.setVisibility(View.VISIBLE);
				requestNetworkData();
				break;
			case 11: //注意：这里的申请通过使用专属处理方式
				if (data != null) {
					String response = data.getStringExtra("response");
					if (response != null) {
						try {
							doSuccessResult(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.oa_list_detail);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.oa_list_detail);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.oa_list_detail);
		MobclickAgent.onPause(this);
	}


	/**
	 * 请求服务器端获取相关的司机信息列表
	 *
	 */
	private void queryLogisticListByServer() {
		JSONObject jsonObject = getDriverListParams().getJsonObject();
		LogUtil.d(TAG, "queryLogisticListByServer: requestParams=" + jsonObject);

		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.i(TAG, "queryLogisticListByServer:result="
								+ result);
						if ("0".equals(result.optString("code"))) {
							JSONArray array;
							try {
								array = result.getJSONArray("body");
								driverList = parseDriverList(array,
										TeacherInfoBean.class);
								LogUtil.i(TAG, "driverList size "
										+ driverList.size());

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.hideProgress();
						error.printStackTrace();
						Util.showLongToast(getString(R.string.error_network_wrong));
					}
				});
	}

	/**
	 * 请求服务器端获取相关的司机列表上传内容
	 *
	 */
	private JsonRequest getDriverListParams() {
		JsonRequest request = new JsonRequest();
		request.put("cmd", "81");
		request.put("action", "33");
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("type", bean.getKind());
		request.put("sid",getApp().getMy().getSid());

		return request;
	}

	protected List<TeacherInfoBean> parseDriverList(JSONArray array,
													Class<TeacherInfoBean> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(array.toString(), new ListType(clazz));
	}

	//点击ListView显示相关信息
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		//减去listView的header view数量

		int realPosition = position - listview.getHeaderViewsCount();
		LogUtil.i(TAG,"realPosition=" + realPosition);
		if (realPosition >= 0) {
			OADetailBean b = detailAdapter.getItem(realPosition);
			ArrayList<ApproverBean> list = new ArrayList<ApproverBean>();
			int count = 0;
			for(NotifierBean bean : b.getNotifierList()){
				//非空表示不是“补充说明”
				if (!TextUtils.isEmpty(bean.getTncontent())) {
					count += 1;
				}
				ApproverBean item = new ApproverBean();
				item.setManagerid(bean.getNotifierId());
				item.setName(bean.getNotifierName());
				item.setTncontent(bean.getTncontent());
				list.add(item);
			}
			if (count > 0) {
				Intent intent = new Intent(OAListDetailActivity.this,
						OAAttentionApplyAgreeActivity.class);
				if (!TextUtils.isEmpty(b.getFbcontent())) {
					intent.putExtra("fbcontent", b.getFbcontent());
				}
				if (proposerList.size() > 0) {
					intent.putExtra("applyName", proposerList.get(0).getName());
				}

				intent.putParcelableArrayListExtra("noticeList", list);

				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		}
	}

}
