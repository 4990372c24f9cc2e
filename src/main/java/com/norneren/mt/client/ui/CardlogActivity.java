/*
 * Shows a day's card-swipe log for one class in a pull-to-refresh list, filtered by a record type
 * chosen in a radio group, and lets the teacher send a push message about a listed person.
 * Changing the day, the type or the class resets mPageNum to 1, sets isQuery and calls fetchData2.
 * fetchData2 sends the query built by doQuery and passes the reply to doResult, which parses rows,
 * merges them into mRowsTotal and ends any refresh. The paging fields mPageNum, rows, mRowsTotal,
 * pos and the isFresh/isUpFresh/isDownFresh flags come from the base class and are shared by all
 * these steps.
 */
package com.norneren.mt.client.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.Classes;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.dialog.DeleteDialog;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardlogActivity extends LemiActivity implements View.OnClickListener {

	private String TAG = CardlogActivity.class.getSimpleName();

	private PullToRefreshListView listView;
	private CardlogAdapter adapter;
	private LinearLayout show_class_linear;
	private TextView classname_tv;
	private TextView right_arrow_tv;
	private LinearLayout add_class_to_view_lieanr;
	private ClassClickListener classClickListener;
	/**
	 * Null until a class is known, in which case doQuery falls back to the user's own class; a
	 * selection result of "-1" stores "" here, which is sent as is rather than falling back.
	 */
	private String classid;
	private String classname;
	/**
	 * The queried day as yyyy-MM-dd; setQueryEvent sets it to today, so it must run before the
	 * first fetchData2.
	 */
	private String mDay;
	/**
	 * Record type sent as both opertype and ctype; replaced by the tag of the checked radio
	 * button.
	 */
	private String ctype = "4";
	private TextView tv_right;

	/**
	 * When true, the next successful reply replaces mRowsTotal instead of appending; cleared on
	 * any reply or error.
	 */
	private boolean isQuery = false;
	/**
	 * Guards only the date picker: false while a date-triggered request is out, so a second pick
	 * changes the label but sends nothing until a reply or error sets it back.
	 */
	private boolean isQuesting = true;

	/**
	 * Set false when there are more than ten classes; for example, eleven classes give false and
	 * ten keep true.
	 */
	private boolean showClassInfoCurrentPage = true;
	/**
	 * firstShow makes showClassByClick build the class chips once; openStatus tracks whether that
	 * chip row is open.
	 */
	private boolean firstShow = true;
	private List<Classes> classList = null;
	private boolean openStatus = false;

	/**
	 * Index of the highlighted class; ClassClickListener ignores a click on this index, and
	 * onActivityResult overwrites it from the "position" extra.
	 */
	private int currentSelectClassIndex = 0;
	private TextView currentSelectClassTv = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cardlog);
		classClickListener = new ClassClickListener();
		initView();
		// setQueryEvent must run before fetchData2 because it sets mDay, which doQuery sends as
		// the day range.
		setQueryEvent();
		setBackEvent();
		setItemClickEvent();
		setRadioGroup();
		this.fetchData2();
	}


	private void initView() {
		mLoadingView = findViewById(R.id.ly_loading);
		listView = (PullToRefreshListView) findViewById(R.id.listview);

		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getString(R.string.title_card_log_query));
		}

		show_class_linear = (LinearLayout) findViewById(R.id.ll_show_class);
		classname_tv = (TextView) findViewById(R.id.tv_class_name);
		right_arrow_tv = (TextView) findViewById(R.id.tv_right_arrow);
		add_class_to_view_lieanr = (LinearLayout) findViewById(R.id.ll_add_class_to_view);
		// The adapter is built on mRowsTotal, and doResult rebinds it each time that list changes.
		adapter = new CardlogAdapter(this, mRowsTotal, R.layout.cardlog_item);
		initIndicator(listView);
		initRefreshListener(listView);

		this.showFirstClassInfo();

		show_class_linear.setOnClickListener(this);
	}


	/**
	 * Takes the name and id from the app's selected class, not from the first list entry; with an
	 * empty or null list, classid stays null and doQuery uses the user's own class.
	 */
	private void showFirstClassInfo() {
		classList = getApp().getClassesList();
		if (null != classList && 0 < classList.size()) {
			Classes classes = getApp().getSelClass();
			classname = classes.getClassname();
			classid = classes.getClassid();
			classname_tv.setText(classname);

			if (10 < classList.size()) {
				showClassInfoCurrentPage = false;
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(UmengEventKey.attendance_page);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.attendance_page);
	}


	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(UmengEventKey.attendance_page);
		MobclickAgent.onPause(this);
	}


	@Override
	public void fetchData2() {
		// The page before doQuery changes it, restored on error so that a failed pull does not
		// skip a page.
		final int prevPage = mPageNum;
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				isQuesting = true;
				Util.hideProgress();
				LogUtil.d(TAG, response.toString());
				mLoadingView.setVisibility(View.GONE);
				doResult(response);
				// doResult ends a refresh only on code 0: any other answer ends it as a failure does.
				if (isFresh) {
					mPageNum = prevPage;
					listView.onRefreshComplete();
					isDownFresh = false;
					isUpFresh = false;
					isFresh = false;
				}
			}


			@Override
			public void onMyError(VolleyError error) {
				isQuesting = true;
				Util.hideProgress();
				LogUtil.d(TAG, error.toString());
				mLoadingView.setVisibility(View.GONE);
				isQuery = false;
				mPageNum = prevPage;
				if (isFresh) {
					listView.onRefreshComplete();
					isDownFresh = false;
					isUpFresh = false;
					isFresh = false;
				}
			}
		});
	}


	private void setItemClickEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}


	private void setQueryEvent() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(c.getTimeInMillis());
		// Formatted once from the current time, so the first query covers today.
		mDay = sdf.format(d);

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(mDay);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(CardlogActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
								Calendar c = Calendar.getInstance();
								c.set(year, month, dayOfMonth);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								Date d = new Date(c.getTimeInMillis());
								mDay = sdf.format(d);
								tv_right.setText(mDay);
								// Each accepted pick restarts from page 1 with isQuery set, so the
								// list is replaced rather than extended.
								if (isQuesting) {
									isQuesting = false;
									mPageNum = 1;
									isQuery = true;
									Util.showProgress(CardlogActivity.this, getString(R.string.progress_requesting));
									fetchData2();
								}
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
	}


	/**
	 * Builds the log query for one class, one day and one type, and moves mPageNum as a side
	 * effect, so it is called exactly once per fetch.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");
		req.put("action", "1");
		req.put("cid", getApp().getCid());

		if (null != classid) {
			req.put("classid", classid);
		} else {
			req.put("classid", getApp().getMy().getClassid());
		}

		req.put("sid", getApp().getMy().getSid());
		req.put("opertype", ctype);
		req.put("ctype", ctype);
		req.put("opertime1", mDay);
		// The upper bound is the same day with " 24" appended, so one day's records are covered.
		req.put("opertime2", mDay + " 24");
		req.put("roles", getApp().getMy().getRoles());

		// An up-pull moves to the next page from page 1, or when the last reply had rows; for
		// example, on page 3 with an empty last reply it asks for page 3 again.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else if (rows.size() != 0) {
				mPageNum++;
			}
		}

		// A down-pull always reloads page 1, overriding any increment made above.
		if (isDownFresh) {
			mPageNum = 1;
		}

		req.put("currpage", String.valueOf(mPageNum));

		return req;
	}


	/**
	 * Only code "0" changes the list; a JSONException, such as a missing "code", is printed and
	 * leaves the list and refresh flags untouched.
	 */
	private void doResult(JSONObject response) {
		try {
			String code = response.getString("code");
			if (code.equals("0")) {
				if (response.has("cardLog") && response.getJSONArray("cardLog").length() >= 1) {
					JSONArray ja = response.getJSONArray("cardLog");
					rows = parseRows(ja);
				} else {
					rows = parseRows(null);
				}

				// A new query (date, type or class change) drops the old rows before the new page
				// is added.
				if (isQuery) {
					mRowsTotal.clear();
					isQuery = false;
				}

				if (rows != null) {
					pos = mRowsTotal.size();
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					// pos is the row count before appending, so an up-pull can scroll back to the
					// first new row; for example, 20 rows plus 10 new ones give pos 20.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}

				// Page 1 re-attaches the adapter and switches between list and empty view; later
				// pages only append.
				if (mPageNum == 1) {
					listView.setAdapter(adapter);
					initList();
				}

				if (isFresh) {
					listView.onRefreshComplete();
					if (isDownFresh) {
						listView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						// Keeps the first new row 40 pixels from the top after loading more; an
						// empty page shows a no-more-data toast.
						listView.getRefreshableView().setSelectionFromTop(pos, 40);
						if (rows.size() == 0) {
							Util.toast(R.string.error_no_more_data);
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			} else {
				// A non-zero code still clears isQuery, so a later page fetch appends to the old
				// rows.
				isQuery = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Turns the cardLog array into display maps; null gives an empty list, and a record that
	 * throws while parsing is logged and skipped, so one bad record does not drop the page.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {

				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					// Records with "rate" are per-class totals: opertime becomes "reals/needs" and
					// dir a whole percent, e.g. reals 18, needs 20 give 1800 / 20 = "90%"; other
					// records are per-student.
					if (json.has("rate")) {
						hash.put("classid", json.optString("classid"));
						hash.put("nickname", json.optString("classname"));
						hash.put("opertime", json.optString("reals") + "/" + json.optString("needs"));
						hash.put("needs", json.optString("needs"));
						hash.put("reals", json.optString("reals"));
						hash.put("mobile", json.optString("mobile"));
						// getInt throws when reals or needs is absent or not a number, and needs
						// of 0 throws on division; either way the catch below drops the record.
						int reals = json.getInt("reals") * 100;
						int needs = json.getInt("needs");
						int rate = reals / needs;
						hash.put("dir", rate + "%");
						hash.put("delta", json.optString("delta"));
					} else {
						hash.put("nickname", json.optString("stuname"));
						hash.put("mobile", json.optString("mobile"));
					}
					// Runs for both record shapes and sets dir and opertime afresh: with
					// OPERNTIME, dir is one of two labels chosen by opertype "0" or not; without
					// it, dir takes the mobile and opertime is "".
					if (json.has("OPERNTIME")) {
						hash.put("opertime", json.optString("OPERNTIME"));
						hash.put("dir", "0".equals(json.optString("opertype")) ? "进校" : "离校");
					} else {
						hash.put("dir", json.optString("mobile"));
						hash.put("opertime", "");
					}
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d(TAG, "parse cardlog", ex);
				}
			}

			if (!listvalue.isEmpty()) {
				// Sorts by opertime string, newest first; yyyy-MM-dd strings order by time this
				// way, and "" sorts last.
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						return object2.get("opertime").compareTo(object1.get("opertime"));
					}
				});
			}
		}
		return listvalue;
	}


	/**
	 * Chooses between the list and the empty placeholder from the page just parsed, not from
	 * mRowsTotal.
	 */
	private void initList() {
		LogUtil.d(TAG, "" + rows.size());
		if (rows == null || rows.isEmpty()) {
			RelativeLayout empty = (RelativeLayout) findViewById(R.id.empty_list_item);
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_show_class:
			SelClassesByGradeActivity.go2SelectClasses(this, true, false, false, null);
			break;


		default:
			break;
		}
	}


	/**
	 * The first call fills the chip row via showMyClasses; later calls only toggle its visibility
	 * and the arrow icon, so chips are never added twice.
	 */
	private void showClassByClick() {
		if (firstShow) {
			firstShow = false;
			openStatus = true;
			add_class_to_view_lieanr.setVisibility(View.VISIBLE);
			right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			showMyClasses();
		} else {
			if (openStatus) {
				openStatus = false;
				add_class_to_view_lieanr.setVisibility(View.GONE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_down_icon);
			} else {
				openStatus = true;
				add_class_to_view_lieanr.setVisibility(View.VISIBLE);
				right_arrow_tv.setBackgroundResource(R.drawable.home_school_arrow_up_icon);
			}
		}
	}


	/**
	 * Selects the first class in the list and then builds its chips; with no classes nothing is
	 * shown or built.
	 */
	private void showMyClasses() {
		if (null != classList && 0 < classList.size()) {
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
		// Three chips per row, each with padding on both sides; e.g. a 1080 px screen with 15 px
		// padding gives (1080 - 90) / 3 = 330 px.
		int width = (Util.screenWidth - (padding * 6)) / 3;
		for (int i = 0; i < classList.size(); i++) {
			Classes classes = classList.get(i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = width;
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			TextView textview = new TextView(this);
			textview.setPadding(0, paddingTop, 0, paddingTop);
			LogUtil.i(TAG, "className=" + classes.getClassname() + ",Classid=" + classes.getClassid());
			if (i == 0) {
				currentSelectClassTv = textview;
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
			} else {
				textview.setBackgroundResource(R.drawable.home_school_class_normal);
				textview.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
			}
			textview.setGravity(Gravity.CENTER);
			textview.setText(classes.getClassname());
			// The tag holds the list index that ClassClickListener reads back to find the class.
			textview.setTag(i);
			textview.setOnClickListener(classClickListener);
			add_class_to_view_lieanr.addView(textview, lp);
		}
	}


	private void setRadioGroup() {
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) CardlogActivity.this.findViewById(radioButtonId);
				// Each button's tag must be a String, since it is cast and sent as the record
				// type.
				ctype = (String) rb.getTag();

				mPageNum = 1;
				isQuery = true;
				mLoadingView.setVisibility(View.VISIBLE);
				fetchData2();
			}
		});
	}


	/**
	 * One-button confirmation; its callback ignores the position and sends the push for this row.
	 */
	private void initDeleteDialog(final String mobile, final String name, final String opertime) {

		DeleteDialog deleteDialog = new DeleteDialog(this);
		deleteDialog.showOneButtonSetText(this.getString(R.string.txt_confirm), "确定要发送推送消息吗");
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

			@Override
			public void deleteCallback(int position) {
				pushContentByServer(mobile, name, opertime);
			}
		});
		deleteDialog.show();
	}


	/**
	 * Hides the progress on both outcomes; only code "0" counts as sent, any other code shows the
	 * failure toast.
	 */
	private void pushContentByServer(String mobile, String name, String opertime) {
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = this.getPushParams(mobile, name, opertime).getJsonObject();
		LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "onMySuccess: response=" + response);
				String code = response.optString("code");
				Util.hideProgress();
				if ("0".equals(code)) {
					Util.toast("成功发送推送消息");
				} else {
					Util.toast("发送推送消息失败");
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
	 * Push request: action "2" with the row's name and mobile, and the selected day mDay as time.
	 */
	private JsonRequest getPushParams(String mobile, String name, String opertime) {

		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("name", name);
		req.put("mobile", mobile);
		req.put("time", mDay);
		return req;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Switches on resultCode, so the class screen signals a selection through its result code.
		switch (resultCode) {
		// result of the class selection screen
		case SELECT_CLASS:
			if (intent != null) {
				classid = intent.getStringExtra("classid");
				// "-1" becomes "", which doQuery sends as the class id because it is not null.
				if ("-1".equals(classid)) {
					classid = "";
				}
				classname = intent.getStringExtra("classname");
				currentSelectClassIndex = intent.getIntExtra("position", 0);
				classname_tv.setText(classname);
				mPageNum = 1;
				isQuery = true;
				Util.showProgress(this, getString(R.string.progress_requesting));
				this.fetchData2();
			}
			break;


		default:
			break;
		}
	}

	/**
	 * Renders rows from parseRows and routes clicks on the push button to onItemClick.
	 */
	private class CardlogAdapter extends CommonAdapter<HashMap<String, String>> {

		public CardlogAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}


		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item) {

		}


		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item, int position) {
			helper.setText(R.id.nickname, item.get("nickname"));
			helper.setText(R.id.tv_seq, (position + 1) + ".");
			TextView tv_push = (TextView) helper.getView(R.id.tv_push);

			// The push button shows, and dir holds the mobile, only when the value passes
			// Util.isMobile; otherwise both are cleared.
			if (!Util.isMobile(item.get("mobile"))) {
				helper.setText(R.id.dir, "");
				tv_push.setVisibility(View.GONE);
			} else {
				tv_push.setVisibility(View.VISIBLE);
				helper.setViewClickable(R.id.tv_push);
				helper.setText(R.id.dir, item.get("mobile"));
			}
			ProgressBar pb = (ProgressBar) helper.getView(R.id.pb_rate);
			TextView textView = (TextView) helper.getView(R.id.tv_time);
			// Only rate rows carry needs, and they parsed as integers in parseRows; e.g. reals 18,
			// needs 20 fill 18 of 20 and show "18/20".
			if (item.containsKey("needs")) {
				int needs = Integer.parseInt(item.get("needs"));
				pb.setMax(needs);
				pb.setSecondaryProgress(needs);
				pb.setProgress(Integer.parseInt(item.get("reals")));
				pb.setVisibility(View.VISIBLE);
				textView.setText(item.get("reals") + "/" + needs);
			} else {
				pb.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(item.get("opertime"))) {
					helper.setText(R.id.tv_time, item.get("opertime"));
				} else {
					helper.setText(R.id.tv_time, "");
				}
			}
		}


		@Override
		public void onItemClick(int rId, HashMap<String, String> data, int position) {
			switch (rId) {
			case R.id.tv_push:

				String mobile = data.get("mobile");
				// Missing name or time become "" before they reach the dialog and the push
				// request.
				String name = data.get("nickname") == null ? "" : data.get("nickname");
				String opertime = data.get("opertime") == null ? "" : data.get("opertime");
				LogUtil.i(TAG, "click name=" + name + ",mobile=" + mobile + ",opertime=" + opertime);
				initDeleteDialog(mobile, name, opertime);
				break;


			default:
				break;
			}
		}

	}

	/**
	 * Handles a tap on a class chip: swaps the highlight from the old chip to the tapped one,
	 * makes it the current class and reloads page 1 as a new query.
	 */
	private class ClassClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			TextView textview = (TextView) view;
			// A tap on the class already selected sends no request.
			if (index >= 0 && (currentSelectClassIndex != index)) {
				currentSelectClassIndex = index;
				Classes classes = classList.get(index);
				classname = classes.getClassname();
				classid = classes.getClassid();
				classname_tv.setText(classname);
				LogUtil.i("classid=" + classid + ",classname_tv=" + classname_tv);
				textview.setBackgroundResource(R.drawable.home_school_class_select);
				textview.setTextColor(getResources().getColor(R.color.common_white));
				if (currentSelectClassTv != null) {
					currentSelectClassTv.setBackgroundResource(R.drawable.home_school_class_normal);
					currentSelectClassTv.setTextColor(getResources().getColor(R.color.home_school_calendar_text));
				}
				currentSelectClassTv = textview;

				mPageNum = 1;
				isQuery = true;
				Util.showProgress(CardlogActivity.this, getString(R.string.progress_requesting));
				fetchData2();
			}
		}
	}

}
