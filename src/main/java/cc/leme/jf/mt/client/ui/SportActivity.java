/*
 * Lists sport records (steps, distance, speed, calories) for a class in a pull-to-refresh
 * XListView. onCreate first calls showLocalData(TAG), then, if checkNetState passes, calls
 * fetchData. fetchData posts the query from doQuery through Volley, and the reply goes to
 * showData. showData turns the body into the shared rows list with parseRows, sorted by time, and
 * initList binds it to the adapter. Picking a class in onActivityResult stores classid, which
 * doQuery then sends in place of the user's own class, and triggers a new fetch.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportActivity extends LemiActivity implements XListView.IXListViewListener{

	/**
	 * Serves as the log tag and is the key given to showLocalData; the cache written in showData
	 * uses TAG followed by the cid.
	 */
	private String TAG = "sport";
	private XListView listView;
	/**
	 * Null until a class is picked in onActivityResult; while null, doQuery sends the user's own
	 * class id.
	 */
	private String classid;
	private String classname;
	/**
	 * Replaced as a whole on every successful code "0" reply and read by initList and, through the
	 * adapter, by getView.
	 */
	public List<HashMap<String, String>> rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_sport);
		setBackEvent();

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		// Registering this activity makes a pull-down call onRefresh, which runs fetchData again.
		listView.setXListViewListener(this);

		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.empty_list_item);
		// Stored data is shown first, and a later network reply replaces it through showData.
		showLocalData(TAG);
		showClasses();
		if (checkNetState()) {
			fetchData();
		}
	}

	/**
	 * Both listeners hide the progress and call onLoad, so the list header resets whether the
	 * request succeeds or fails. Only a success reaches showData, which gets the reply as a string
	 * and parses it again.
	 */
	private void fetchData() {
	    showProgress(true);
		JSONObject request =doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(
				Constants.MT_JSON_SERVICE, request,
				new Response.Listener<JSONObject>() {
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
	
	/**
	 * classid wins when set; otherwise the user's own class is sent. The fixed datetime pair spans
	 * 2000-01-01 to 2099-01-01.
	 */
	private JsonRequest doQuery() {
		JsonRequest req =  new JsonRequest();
		req.put("cmd", "37");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getMy().getSid());
		if(classid!=null){
		req.put("classid", classid);
		}else{
			req.put("classid", getApp().getMy().getClassid());
		}
		req.put("datetime", "2000-01-01");
		req.put("datetime1", "2099-01-01");
		return req;
	}
	
	
	/**
	 * Each object's steps, distance, speed and calorie values go under content1 to content4, the
	 * keys getView reads. If an object lacks any field, getString throws, and only that object is
	 * skipped. A null array gives an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja){
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if(ja!=null){
			for(int i=0;i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("content1", json.getString("steps"));
					hash.put("content2", json.getString("distance"));
					hash.put("content3", json.getString("speed"));
					hash.put("content4", json.getString("calorie"));
					hash.put("nickname", json.getString("nickname"));
					hash.put("cname", json.getString("cname"));
					hash.put("opertime", json.getString("opertime"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("sport", ex);
				}
			}
			 // Sorts ascending by comparing opertime as plain strings. For the yyyy-MM-dd HH:mm:ss
			 // form that getView parses, fields are zero-padded and fixed width, so string order
			 // is time order and the newest row comes last.
			 if (!listvalue.isEmpty()) { Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> object1,HashMap<String, String> object2) { 
			return (object1.get("opertime").compareTo(object2.get("opertime")));
			} }); }
			}
		 return listvalue;
	}
	
	private void initList() {
		LogUtil.d("sport", rows.size()+"");
		// The from/to mapping only names opertime, but the overridden getView fills every TextView
		// itself.
		ListAdapter adapter = new BlacknumberListAdapter(this,
				rows, R.layout.sc_sportitem, new String[] {
						"opertime"}, new int[] { R.id.tv_opertime });
		listView.setAdapter(adapter);
		// Jumps to the last row, which is the newest because parseRows sorts ascending.
		listView.setSelection(adapter.getCount()-1);
		if (rows==null||rows.isEmpty()) {
			// The message reads "Sorry, no data found"; the list is hidden so only this empty item
			// shows.
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");//解决无数据提示
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String res = jo.getString("code");
			if ("0".equals(res)) {
				// A body with at least one element is parsed and the raw reply cached. An empty or
				// missing body shows the empty state without overwriting the cache. A code other
				// than "0" leaves the current list untouched.
				if ((jo.has("body")) && (jo.getJSONArray("body").length() >= 1)) {
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
					saveToData(TAG+getApp().getCid(), response);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	LogUtil.d("onActivityResult","onActivityResult"+requestCode+","+resultCode);
    	// Tests the result code, not the request code, and reads classid and classname from the
    	// returned extras before fetching again.
    	if (LemiActivity.SELECT_CLASS == resultCode) {
    		classid = data.getStringExtra("classid");
    		classname = data.getStringExtra("classname");
    		setItemText(R.id.classname,classname);
    		if (checkNetState()) {
    			fetchData();
    		}
    	}
    }
    
    /**
     * Ends both the refresh and load-more animations and labels the refresh time "刚刚" ("just
     * now").
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }
    
    @Override
    public void onLoadMore() {
    }
    
    @Override
    public void onRefresh() {
    	fetchData();
    }

	private final class BlacknumberListAdapter extends SimpleAdapter {
        private LayoutInflater inflater;
        /**
         * Kept so getView can read every key of a row, not just the mapped opertime.
         */
        private List<? extends Map<String, ?>> data;
        
        public BlacknumberListAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }
        
        @Override
        public View getView(final int position, View contentView,
                ViewGroup parent) {
            ViewHolder vh = null;
            // Inflates a row and its holder only when no recycled view is passed in; otherwise it
            // reuses the holder stored in the tag.
            if (contentView == null) {
            	contentView = getLayoutInflater().inflate(
                        R.layout.sc_sportitem, parent, false);
                vh = new ViewHolder();
                vh.opertime = (TextView) contentView.findViewById(R.id.tv_opertime);
                vh.title = (TextView) contentView.findViewById(R.id.tv_title);
                vh.content1 = (TextView) contentView.findViewById(R.id.tv_content1);
                vh.content2 = (TextView) contentView.findViewById(R.id.tv_content2);
                vh.content3 = (TextView) contentView.findViewById(R.id.tv_content3);
                vh.content4 = (TextView) contentView.findViewById(R.id.tv_content4);
                contentView.setTag(vh);
            } else {
                vh = (ViewHolder) contentView.getTag();
            }
			String opertime=(String) data.get(position).get("opertime");
			String weekname = Util.strToWeekday(opertime,"yyyy-MM-dd HH:mm:ss");
			// For a value like yyyy-MM-dd HH:mm:ss, substring(5) drops the four-digit year and its
			// dash, leaving MM-dd HH:mm:ss after the weekday name.
			vh.opertime.setText(weekname+"  "+opertime.substring(5));
			vh.title.setText((String) data.get(position).get("nickname"));
			// The labels read steps (steps), distance (meters), speed (meters per hour) and
			// calories burned (cal).
			vh.content1.setText("运动步数(步)："+(String) data.get(position).get("content1"));
			vh.content2.setText("运动距离(米)："+(String) data.get(position).get("content2"));
			vh.content3.setText("运动速度(米/小时)："+(String) data.get(position).get("content3"));
			vh.content4.setText("消耗卡路里（卡）："+(String) data.get(position).get("content4"));
            return contentView;
        }
        
        private class ViewHolder {
            public TextView opertime;
            public TextView title;
            public TextView content1;
            public TextView content2;
            public TextView content3;
            public TextView content4;
        }
        
    }

}
