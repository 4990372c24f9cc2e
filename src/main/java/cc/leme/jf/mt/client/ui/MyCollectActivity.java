/*
 * Shows a list of entries fetched as JSON from a web service, each entry with a title, a formatted
 * time and an optional thumbnail. onCreate and pull-to-refresh both call fetchData, which posts
 * the body built by doQuery through the app's Volley queue and hands a successful reply to
 * showData. showData fills the shared rows field through parseRows and then rebuilds the list with
 * initList. The same rows list backs the row click handler, so a tap opens the detail screen for
 * that entry, while a tap on a thumbnail opens the picture viewer.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.ParentDetailActivity;
import com.norneren.mt.client.ui.PictureViewerActivity;
import com.norneren.mt.client.ui.ViewLogActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectActivity extends LemiActivity implements
		XListView.IXListViewListener {
	private String TAG = "MyCollectActivity";
	private XListView listView;
	/**
	 * Parsed entries, newest first, each keyed by id, title, opertime, url and photourl; it is
	 * replaced on every successful load and read by the item click handler.
	 */
	public List<HashMap<String, String>> rows;

	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);			
		setBackEvent();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true); // 设置是否加载更多
		listView.setXListViewListener(this); 
		
		setItemClickEvent();
		showLocalData(TAG);
		options = ImageUtil.initImageOptions(null, 0);
		// Any locally stored data is shown first, and the network request runs only when
		// checkNetState reports a connection.
		if (checkNetState()) {
			showProgress(true);
			fetchData();
		}
	}
 
	private void fetchData() {
		
		final JSONObject request = doQuery().getJsonObject();				
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.service.example/jsonclient",
				request, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						
						showProgress(false);
						onLoad();
						showData(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						onLoad();
						
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);		
	}

	private void setItemClickEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// If the list reports pos 1 and id 0 for the first data row, pos drops to 0, so
				// rows.get(0) is used and the header is not counted.
				if (pos > id) { // 为下拉刷新处理隐藏的表头
					pos--;
				}
				LogUtil.d("mycollect",
						"tag clicked:" + view.getTag() + ",pos=" + pos
								+ ",id=" + id);

				Intent intent = new Intent(MyCollectActivity.this,
						ParentDetailActivity.class);
				intent.putExtra("url", rows.get(pos).get("url"));
				intent.putExtra("id", rows.get(pos).get("id"));
				intent.putExtra("title", rows.get(pos).get("title"));
				intent.putExtra("image", rows.get(pos).get("photourl"));
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	/**
	 * The body fields are fixed except cid, which comes from the application object for the
	 * current user.
	 */
	private JsonRequest doQuery() {
	
		JsonRequest req = new JsonRequest();

		req.put("cmd", "107");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");

		return req;
	}

	/**
	 * Entries missing any of the five keys throw inside the loop, get logged and are skipped, so
	 * the result can be shorter than the array; a null array returns an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {

			for (int i = 0; i < ja.length(); i++) {

				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("detailid"));
					hash.put("title", json.getString("title"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("url", json.getString("url"));
					hash.put("photourl", json.getString("photourl"));

					listvalue.add(hash);

				} catch (Exception ex) {
					LogUtil.d("mycollect", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Times are compared as plain strings, in reverse, so an entry with opertime "b"
				// comes before one with "a"; this matches time order only when all times share one
				// fixed-width format.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object2.get("opertime").compareTo(
										object1.get("opertime")); // 按opertime降序
							}

						});
			}
		}

		return listvalue;

	}

	private void initList() {
		LogUtil.d(TAG, rows.size() + "");
		// The adapter's getView does all the binding itself, so the from/to mapping given here is
		// passed on but not used to fill rows.
		ListAdapter adapter = new BlacknumberListAdapter(this, rows,
				R.layout.my_collect_item, new String[] { "opertime" },
				new int[] { R.id.tv_opertime });
		listView.setAdapter(adapter);

		// An empty result shows the shared empty-list message and hides the list, and a non-empty
		// one does the reverse, so reloads can switch between the two states.
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);

			RelativeLayout emptyLayout = (RelativeLayout) this
					.findViewById(R.id.empty_list_item);

			emptyLayout.setVisibility(View.GONE);
		}

		 
	}

	@Override
	protected void showData(String response) {
		JSONArray ja;
		try {
			JSONObject jo = new JSONObject(response);
			// Only a reply whose code is "0" changes rows and rebuilds the list; any other code
			// leaves the screen unchanged.
			if ("0".equals(jo.getString("code"))) {

				if (jo.has("body")) {
					if (jo.getJSONArray("body").length() < 1) {
						rows = parseRows(null);
					} else {
						ja = jo.getJSONArray("body");
						rows = parseRows(ja);
						// The raw reply is saved under a key that includes the cid, and only when
						// the body holds at least one entry.
						saveToData(TAG + getApp().getCid(), response);
					}
				} else {
					rows = parseRows(null);
				}
				initList();
			}

		} catch (Exception ex) {
			LogUtil.d("showData", ex);

		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		imageLoader.stop();
		
	}
	
	@Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
	  // Key code 4 is Android's back key; the press is consumed after the activity finishes and
	  // the image memory cache is cleared.
	  if (4 == keyCode) {
	   finish();
	   imageLoader.clearMemoryCache();
	   return true;
	  }
	  return super.onKeyUp(keyCode, event);
	 }

	/**
	 * Ends both the refresh and the load-more animations and sets the "last refreshed" label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		showProgress(true);
		fetchData();
	}

	@Override
	public void onLoadMore() {
	}

	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder holder;  
            if (convertView == null) {  
                convertView = getLayoutInflater().inflate(R.layout.my_collect_item, parent, false);  
                holder = new ViewHolder();  
                holder.opertime = (TextView) convertView.findViewById(R.id.tv_opertime);
    			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
    			holder.image = (ImageView) convertView.findViewById(R.id.iv_head_picture);
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder) convertView.getTag(); 
                imageLoader.clearMemoryCache(); // 清除缓存
            }  
  
            String opertime = (String) data.get(position).get("opertime");
            String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
            holder.opertime.setText(date);
            holder.title.setText((String) data.get(position).get("title"));   
            // A recycled row may still be loading or showing an earlier entry's picture, so the
            // pending load, the image and its click listener are cleared before the new entry is
            // bound.
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
            if (data.get(position).containsKey("photourl")) {
    			String url = (String) data.get(position).get("photourl");
    			
    			// A thumbnail is loaded and made clickable only for URLs that begin with "http:";
    			// other rows keep an empty, non-clickable image.
    			if (url != null && url.startsWith("http:")) {
    			   showImage(convertView, R.id.iv_head_picture, url,
    					options);
    			   holder.image.setOnClickListener(new lvButtonListener(url));
    			}
    		}
    		return convertView; 
		}

		private class ViewHolder {  
	        public TextView opertime;  
	        public TextView title; 
	        public ImageView image;
	    } 
	}

	/**
	 * Opens the log screen for the given id and class id, with the log type fixed in the intent.
	 */
	class TVListener implements View.OnClickListener {
		private String id;
		private String classid;

		public TVListener(String id, String classid) {
			this.id = id;
			this.classid = classid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCollectActivity.this,
					ViewLogActivity.class);
			intent.putExtra("logtype", "28");
			intent.putExtra("id", id);
			intent.putExtra("classid", classid);

			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}

	class lvButtonListener implements View.OnClickListener {
		private String pictureurl;

		public lvButtonListener(String pictureurl) {
			this.pictureurl = pictureurl;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCollectActivity.this,
					PictureViewerActivity.class);
			intent.putExtra("url", pictureurl);
			intent.putExtra("inout", "in");

			startActivity(intent);
		}
	}

}
