/*
 * Uploads the contact list passed in the intent, shows the server's reply as a paged, searchable
 * list, and lets the user send an add request for each row. onCreate starts uploadMyContant on a
 * background thread, and its network callback fills data. It then posts WHAT_UPLOAD_SUCC to the
 * handler, whose parseResult filters data into searchData by keyword and copies the current page
 * into tempdata for the adapter. Pull gestures call fetchData2, which moves between pages of
 * searchData. A row's add button calls add, whose success message makes the handler mark that
 * contact as waiting in tempdata, data and searchData.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.InfoBean;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.PagerTool;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentMyContantActivity extends LemiActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String TAG = "AttentMyContantActivity";
	private PullToRefreshListView listView;
	private AttentMyContantAdapter adapter;
	private TextView btnScreen;
	RelativeLayout empty;
	private EditText msgText;
	private PagerTool tool;
	AlertDialog alertDialog;

	/**
	 * Holds every contact the server returned, minus entries matching this user's cid. searchData
	 * is the keyword-filtered subset, and tempdata is the page currently given to the adapter.
	 */
	private ArrayList<InfoBean> data = new ArrayList<>();
	private ArrayList<InfoBean> searchData = new ArrayList<>();
	ArrayList<InfoBean> contantList = new ArrayList<>();
	ArrayList<InfoBean> tempdata = new ArrayList<>();

	private int totalRows = 0;
	private int currPage = 1;
	private int pageSize = 30;
	private final int WHAT_UPLOAD_SUCC = 0;
	private final int WHAT_UPLOAD_FAIED = 1;
	private final int WHAT_UPDATE_SUCC = 2;
	private final int WHAT_UPDATE_FAIED = 3;
	/**
	 * Kept apart from the values 0 to 3 and 5 so the refresh-complete message never matches an
	 * upload or update case in the handler.
	 */
	private final int LOAD_SUCCESS = 0x1001;
	private final String STATE_WAIT = "1";
	private final String STATE_HASADD = "2";
	private final String STATE_NOTADD = "0";

	private String myPhone = "";
	private String keyword = "";

	private final int WHAT_REFRESH_COMPLETE = 5;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the progress view, including the delayed refresh-complete one,
			// so the spinner from onCreate goes away on success or failure alike.
			Util.hideProgressView();
			switch (msg.what) {
			case WHAT_UPLOAD_SUCC:
				parseResult();
				break;
			case WHAT_UPDATE_SUCC:
				// arg1 is the row position within the current page, as set in the adapter's add
				// callback, not an index into the full list.
				int pos = msg.arg1;
				String id = tempdata.get(pos).id;
				tempdata.get(pos).state = STATE_WAIT;
				for (InfoBean item : data) {
					if (item.id.equals(id)) {
						item.state = STATE_WAIT;
						break;
					}
				}

				// The start index is treated as 1-based, since subList uses getStartIndex() - 1.
				// For example, on page 2 with 30 rows per page the start is 31, and row 4 maps to
				// searchData index 31 + 4 - 1 = 34.
				int index = tool.getStartIndex() + pos - 1;
				searchData.get(index).state = STATE_WAIT;
				adapter.setState(pos, STATE_WAIT);
				break;
			case WHAT_UPDATE_FAIED:
				showDialogOne(AttentMyContantActivity.this, getString(R.string.txt_tip), getString(R.string.add_failed));
				break;
				
			case LOAD_SUCCESS:
				listView.onRefreshComplete();
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attent_my_contants);
		setBackEvent();
		listView = (PullToRefreshListView) findViewById(R.id.attent_listview);
		empty = (RelativeLayout) findViewById(R.id.empty_list_item);
		msgText = (EditText) findViewById(R.id.attent_et_search);
		msgText.addTextChangedListener(textWatcher);
		listView.setOnItemClickListener(this);
		initIndicator(listView);
		initRefreshListener(listView);
		// 得到自己的cid
		myPhone = getApp().getCid();
		// 如果网络正常发送请求，得到json解析并添加到适配器中进行显示
		if (checkNetState()) {
			// Without this extra, contantList stays empty and an empty body array is uploaded.
			if (getIntent().hasExtra("contantList")) {
				contantList = (ArrayList<InfoBean>) getIntent().getSerializableExtra("contantList");
			}
			Util.showProgressView(this, getString(R.string.trying_to_load_please_wait));
			// uploadMyContant builds JSON and starts the request, and its callback reports back
			// only through the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					uploadMyContant();
				}
			}).start();
		}
	}

	/**
	 * Builds the upload request, with one tomobile/name object per contact in the body, then posts
	 * it. On code "0" it rebuilds data from the reply; any other code or a network error sends
	 * WHAT_UPLOAD_FAIED.
	 */
	private void uploadMyContant() {
		JSONObject request = doUploadMyContants().getJsonObject();
		JSONArray array;
		try {
			array = new JSONArray();
			LogUtil.d(TAG, "Contacts Size " + contantList.size());
			for (InfoBean contact : contantList) {
				JSONObject contactJson = new JSONObject();
				contactJson.put("tomobile", contact.phone);
				contactJson.put("name", contact.name);
				array.put(contactJson);
			}
			request.put("body", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// data is cleared before the request so the callback's entries replace, rather than add
		// to, an earlier result.
		data.clear();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("https://api.service.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				if ("0".equals(response.optString("code"))) {
					JSONArray body = response.optJSONArray("body");
					// A missing body array skips the loop but still reports success, so
					// parseResult then shows the empty view.
					for (int i = 0; body != null && i < body.length(); i++) {
						JSONObject jsonObject = body.optJSONObject(i);
						if (jsonObject != null) {
							// contains() is a substring test, so any tomobile that includes the
							// cid text is skipped, not only an exact match.
							if (!jsonObject.optString("tomobile").contains(myPhone)) {
								InfoBean item = new InfoBean();
								item.id = jsonObject.optString("id");
								item.phone = jsonObject.optString("tomobile");
								item.name = jsonObject.optString("name");
								item.state = jsonObject.optString("state");
								data.add(item);
							}
						}
					}
					handler.sendEmptyMessage(WHAT_UPLOAD_SUCC);
				} else {
					handler.sendEmptyMessage(WHAT_UPLOAD_FAIED);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				handler.sendEmptyMessage(WHAT_UPLOAD_FAIED);
				LogUtil.d(TAG, error);
			}
		});

	}
	
	@Override
	public void fetchData2() {
		if (isFresh) {
			if (isDownFresh) {
				if (currPage - 1 > 0) {
					currPage -= 1;
					tool.update(currPage);
					tempdata.clear();
					// The adapter is rebuilt on tempdata because its checkItem array is sized from
					// the list at construction.
					tempdata.addAll(searchData.subList(tool.getStartIndex() - 1, tool.getEndIndex()));
					adapter = new AttentMyContantAdapter(AttentMyContantActivity.this, tempdata);
					listView.setAdapter(adapter);
					listView.getRefreshableView().setSelection(0);
				}
				isDownFresh = false;
			}
			if (isUpFresh) {
				// 判断新的一页数据是否超过了总页数
				if (currPage == tool.getTotalPages()) {
					Toast.makeText(AttentMyContantActivity.this, R.string.error_no_more_data, Toast.LENGTH_SHORT).show();
				} else {
					// 如果没有超过，则在新的一页数据进行加载,使用加的方法来取的下一页数据
					currPage = currPage < tool.getTotalPages() ? currPage + 1 : tool.getTotalPages();
					tool.update(currPage);
					tempdata.clear();
					tempdata.addAll(searchData.subList(tool.getStartIndex() - 1, tool.getEndIndex()));
					adapter = new AttentMyContantAdapter(AttentMyContantActivity.this, tempdata);
					listView.setAdapter(adapter);
				}
				// Keeps the list scrolled to the last row of the page (40 px from the top), both
				// after moving to a new page and after the no-more-data toast.
				listView.getRefreshableView().setSelectionFromTop(tempdata.size(), 40);
				isUpFresh = false;
			}
			isFresh = false;
			// The refresh header is closed a second later through the handler's LOAD_SUCCESS case,
			// not immediately.
			handler.sendEmptyMessageDelayed(LOAD_SUCCESS, 1000L);
		}
	}
	
	/**
	 * Shares cmd "88" with doAdd. Action "2" marks the upload, while doAdd uses action "1".
	 */
	private JsonRequest doUploadMyContants() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "88");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		return req;
	}

	/**
	 * Called both after the upload and on every search-box edit. When keyword is null or empty,
	 * every contact is kept; otherwise a contact is kept if keyword is a substring of its name or
	 * phone. A new PagerTool is built with the existing currPage, so a new search keeps the page
	 * number reached by paging.
	 */
	protected void parseResult() {
		LogUtil.d(TAG, "全部数据数量:" + data.size() + "  搜索词:"+keyword);
		if (data.size() > 0) {
			searchData.clear();
			if (keyword == null || keyword.isEmpty()) {
				searchData.addAll(data);
			} else {
				for (InfoBean info : data) {
					if (info.name.indexOf(keyword) != -1 || info.phone.indexOf(keyword) != -1) {
						searchData.add(info);
					}
				}
			}
			totalRows = searchData.size();
			// With no match the method returns before building a pager or adapter, so tool and the
			// adapter keep their previous values while the list is hidden.
			if (totalRows == 0) {
				listView.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				return;
			}
			LogUtil.d(TAG, "符合搜索条件的数据数量:" + totalRows);
			tool = new PagerTool(totalRows, pageSize, currPage);
			LogUtil.d(TAG, "页:" + tool);

			tempdata.clear();
			// subList(start - 1, end) treats end as the inclusive 1-based last row. For example,
			// start 31 and end 60 yield rows 31 to 60.
			tempdata.addAll(searchData.subList(tool.getStartIndex() - 1, tool.getEndIndex()));
			LogUtil.d(TAG, "当前页面数据数量:" + tempdata.size());
			adapter = new AttentMyContantAdapter(this, tempdata);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
	}

	public class AttentMyContantAdapter extends BaseAdapter {

		private final String TAG = AttentMyContantAdapter.class.getSimpleName();
		private Context context;
		private ArrayList<InfoBean> result = new ArrayList<InfoBean>();
		private boolean[] checkItem;
		private DisplayImageOptions options;

		/**
		 * result is stored as the list passed in, so it is the activity's tempdata itself.
		 * setState and the handler therefore act on the same rows.
		 */
		public AttentMyContantAdapter(Context context, ArrayList<InfoBean> result) {
			this.context = context;
			this.result = result;
			checkItem = new boolean[result.size()];
			for (int i = 0; i < result.size(); i++) {
				checkItem[i] = false;
			}
			options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
		}
		
		/**
		 * Updates the row's state and redraws it. Because tempdata is this adapter's list, the
		 * handler's own state change on tempdata is already visible here.
		 */
		public void setState(int pos, String state) {
			result.get(pos).state = state;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Object getItem(final int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_attent_my_contant, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_tv_name);
				holder.phone = (TextView) convertView.findViewById(R.id.item_tv_phone);
				holder.btnAdd = (Button) convertView.findViewById(R.id.item_btn_add);
				holder.tvHasAdd = (TextView) convertView.findViewById(R.id.item_tv_hasAdd);
				holder.tvWait = (TextView) convertView.findViewById(R.id.item_tv_wait);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// The image memory cache is cleared every time a row view is reused.
				ImageLoader.getInstance().clearMemoryCache();
			}
			final InfoBean itemMap = result.get(position);
			final String phone = itemMap.phone;
			final String toname = itemMap.name;
			holder.name.setText(toname != null ? toname : "");
			holder.phone.setText(phone != null ? phone : "");
			// Only the three state constants change visibility. Any other value leaves the widgets
			// as a recycled view last had them.
			String state = itemMap.state;
			if (STATE_HASADD.equals(state)) {
				holder.btnAdd.setVisibility(View.GONE);
				holder.tvWait.setVisibility(View.GONE);
				holder.tvHasAdd.setVisibility(View.VISIBLE);
			}
			if (STATE_WAIT.equals(state)) {
				holder.btnAdd.setVisibility(View.GONE);
				holder.tvWait.setVisibility(View.VISIBLE);
				holder.tvHasAdd.setVisibility(View.GONE);
			}
			if (STATE_NOTADD.equals(state)) {
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.tvWait.setVisibility(View.GONE);
				holder.tvHasAdd.setVisibility(View.GONE);
			}
			// A new listener is bound on each getView, so a reused view always sends the phone,
			// name and position of the row it currently shows.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					add(phone, toname, position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public ImageView photo;
			public TextView name;
			public ImageView type;
			public TextView phone;
			public Button btnAdd;
			public TextView tvHasAdd;
			public TextView tvWait;
		}

		public boolean[] getCheckedItem() {
			return checkItem;
		}

		/**
		 * Posts an add request for one contact. Code "0" sends WHAT_UPDATE_SUCC with pos in arg1;
		 * any other code or a network error sends WHAT_UPDATE_FAIED, which shows a failure dialog.
		 */
		private void add(String phone, String toname, final int pos) {
			JSONObject request = doAdd(phone, toname).getJsonObject();
			LogUtil.d(TAG, request.toString());
			MyRequest.requestPost("https://api.service.example/jsonclient", request, TAG, new VolleyInterface() {
				@Override
				public void onMySuccess(JSONObject response) {
					LogUtil.d(TAG, response.toString());
					if (!"0".equals(response.optString("code"))) {
						handler.sendEmptyMessage(WHAT_UPDATE_FAIED);
						return;
					}
					Message msg = new Message();
					msg.arg1 = pos;
					msg.what = WHAT_UPDATE_SUCC;
					handler.sendMessage(msg);
				}

				@Override
				public void onMyError(VolleyError error) {
					handler.sendEmptyMessage(WHAT_UPDATE_FAIED);
					LogUtil.d(TAG, error);
				}
			});
		}

		private JsonRequest doAdd(String phone, String toname) {
			JsonRequest req = new JsonRequest();
			req.put("cmd", "88");
			req.put("action", "1");
			req.put("cid", LemiApp.getInstance().getCid());
			MyBean my = LemiApp.getInstance().getMy();
			req.put("tid", "0");
			req.put("tomobile", phone);
			req.put("toname", toname);
			// Sends the current user's display name along with the target's mobile and name.
			req.put("name", my.getUserName());
			return req;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position > id) {
			int itemIndex = position - 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause so the analytics agent records
		// time spent on this screen.
		MobclickAgent.onPageStart(UmengEventKey.attent_my_contants);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.attent_my_contants);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.attent_my_contants);
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// Removes any remaining progress view and the soft keyboard before the activity closes, so
		// neither stays on screen.
		Util.hideProgressView();
		Util.hideSoftInputView(this);
		super.finish();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit refilters synchronously on the UI thread against the already loaded data,
			// with no new network request.
			keyword = s.toString();
			parseResult();
		}
	};
}
