/*
 * Shows a weekly school meal plan. The server returns one '#'-separated string, which parseRows
 * splits into the courses array, laid out as groups of five fields per day after a first group
 * that the day tabs never read. onCreate wires the seven day tabs, shows cached data and calls
 * fetchData. On a good reply, showData stores courses, caches the reply and calls setDateEvent to
 * select today's tab. Picking a tab fills the three meal views from that day's group, so courses
 * is the state shared by the listener, setDateEvent and showTab.
 */
package cc.leme.jf.mt.client.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolDinnerActivity extends LemiActivity {

    private String TAG = "schooldinner";
    private SimpleAdapter saImageItems;
    /**
     * Null until a reply with code "0" and a non-empty body is parsed. Day d (Monday = 1) occupies
     * indices 5d to 5d+4, and the three meal views read 5d+1 to 5d+3.
     */
    private String[] courses;
    private RadioGroup menuBar;
    /**
     * Order matters: index 0 is the Monday tab through index 6 for Sunday, and the button views
     * are looked up in this same order.
     */
    private final int[] menuIds = {R.id.first_page, R.id.second_page, R.id.third_page, R.id.fourth_page,R.id.fivth_page,R.id.sixth_page,R.id.seventh_page};
    private RadioButton[] menuButtons;
    private TextView mBreakfast, mLunch, mDinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_dinner);
		
		setBackEvent();
        this.setGuestureEvent(this,R.id.parentframe);

        menuBar = (RadioGroup)findViewById(R.id.menu_bar);
        menuBar.setOnCheckedChangeListener(listener);

        mBreakfast = (TextView)findViewById(R.id.tv_breakfast);
        mLunch = (TextView)findViewById(R.id.tv_lunch);
        mDinner = (TextView)findViewById(R.id.tv_dinner);

        menuButtons = new RadioButton[menuIds.length];
        int i = 0;
        for (int id : menuIds) {
            menuButtons[i++] = (RadioButton)findViewById(id);
        }

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title))
        {
            tv_title.setText(title);
        }
        else
            tv_title.setText(getString(R.string.txt_home_school_dinner));
		// Cached data is shown first so the screen has content while the network request is
		// pending.
		showLocalData(TAG);
        fetchData();
	}

    /**
     * Does nothing before courses is parsed. Each weekday tab returns early if the array is too
     * short. For example, the Tuesday tab reads indices 11 to 13, so length must be at least 14,
     * and a length of 13 leaves the views unchanged. The last two tabs have no data group and
     * blank all three views.
     */
    private final RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int id) {
            if (courses==null) return;

            switch (id) {
                case R.id.first_page:
                    if (courses.length <= 8) return;
                    mBreakfast.setText("\t" + courses[6]);
                    mLunch.setText("\t" + courses[7]);
                    mDinner.setText("\t" + courses[8]);
                    break;
                case R.id.second_page:
                    if (courses.length <= 13) return;
                    mBreakfast.setText("\t" + courses[11]);
                    mLunch.setText("\t" + courses[12]);
                    mDinner.setText("\t" + courses[13]);
                    break;
                case R.id.third_page:
                    if (courses.length <= 18) return;
                    mBreakfast.setText("\t" + courses[16]);
                    mLunch.setText("\t" + courses[17]);
                    mDinner.setText("\t" + courses[18]);
                    break;
                case R.id.fourth_page:
                    if (courses.length <= 23) return;
                    mBreakfast.setText("\t" + courses[21]);
                    mLunch.setText("\t" + courses[22]);
                    mDinner.setText("\t" + courses[23]);
                    break;
                case R.id.fivth_page:
                    if (courses.length <= 28) return;
                    mBreakfast.setText("\t" + courses[26]);
                    mLunch.setText("\t" + courses[27]);
                    mDinner.setText("\t" + courses[28]);
                    break;
                case R.id.sixth_page:
                    mBreakfast.setText(" ");
                    mLunch.setText(" ");
                    mDinner.setText(" ");
                    break;
                case R.id.seventh_page:
                    mBreakfast.setText(" ");
                    mLunch.setText(" ");
                    mDinner.setText(" ");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks the tab for today's weekday in GMT+8, where Calendar numbers Sunday 1 and Monday 2.
     * For example, a Wednesday gives 4, checks the third tab and shows courses 16 to 18. Checking
     * a different tab also fires the listener, which applies the same length guards. Saturday and
     * Sunday only select their tab.
     */
    private void setDateEvent() {
        
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		
		String mWay=String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
			
		if("2".equals(mWay)){
            menuBar.check(R.id.first_page);
            if(courses==null||courses.length<=8)
                return;
            mBreakfast.setText("\t" + courses[6]);
            mLunch.setText("\t" + courses[7]);
            mDinner.setText("\t" + courses[8]);
		}
		else if("3".equals(mWay)){
            menuBar.check(R.id.second_page);
            if(courses==null||courses.length<=13)
                return;
            mBreakfast.setText("\t" + courses[11]);
            mLunch.setText("\t" + courses[12]);
            mDinner.setText("\t" + courses[13]);
		}
		else if("4".equals(mWay)){
            menuBar.check(R.id.third_page);
            if(courses==null||courses.length<=18)
                return;
            mBreakfast.setText("\t" + courses[16]);
            mLunch.setText("\t" + courses[17]);
            mDinner.setText("\t" + courses[18]);
		}
		else if("5".equals(mWay)){
            menuBar.check(R.id.fourth_page);
            if(courses==null||courses.length<=23)
                return;
            mBreakfast.setText("\t" + courses[21]);
            mLunch.setText("\t" + courses[22]);
            mDinner.setText("\t" + courses[23]);
		}
		else if("6".equals(mWay)){
            menuBar.check(R.id.fivth_page);
            if(courses==null||courses.length<=28)
                return;
            mBreakfast.setText("\t" + courses[26]);
            mLunch.setText("\t" + courses[27]);
            mDinner.setText("\t" + courses[28]);
		}
		else if("7".equals(mWay)){
            menuBar.check(R.id.sixth_page);
		}
		else if("1".equals(mWay)){
            menuBar.check(R.id.seventh_page);
		}
    }

	/**
	 * Volley sends the JSON body as a POST because a request body is given. On success the reply
	 * goes to showData as a string. On error only the progress indicator is cleared and the error
	 * logged, so whatever was shown from the cache stays.
	 */
	private void fetchData() {	
		this.showProgress(true);
		JSONObject request = this.doQuery().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req;
		req = new JsonObjectRequest(Constants.MT_JSON_SERVICE, request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response
								.toString());
						showProgress(false);
						showData(response.toString());
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {	
							showProgress(false);
							LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}

    /**
     * Command 40, action 1, scoped by the session's class and school ids.
     */
    private JsonRequest doQuery()
    {
        JsonRequest req=new JsonRequest();
        req.put("cmd", "40");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("sid", getApp().getMy().getSid());
        return req;
    }

	/**
	 * Only a reply with code "0" and at least one body entry replaces courses and the cache, which
	 * is keyed by TAG plus the class id. Any parse failure is logged and leaves the previous
	 * display in place.
	 */
	@Override
	protected void showData(String response) {

		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
                    courses = parseRows(ja);
                    saveToData(TAG + getApp().getCid() ,response);
					setDateEvent();
				} 

			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry ", ex);
		}

	}

    /**
     * Builds one grid cell per course field, including the first group and the last field of each
     * day, binding each string to the item layout's text view; courses must be non-null.
     */
    private void showTab(){
        GridView gridview = (GridView) findViewById(R.id.gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i=0; i<courses.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemText", courses[i]);
            lstImageItem.add(map);
        }
        saImageItems = new SimpleAdapter(this,

                lstImageItem,// 数据来源
                R.layout.sc_dinneritem,//item的XML实现

                //动态数组与ImageItem对应的子项
                new String[] {"ItemText"},

                new int[] {R.id.tv_item});
        gridview.setAdapter(saImageItems);
    }

    /**
     * With a null array the default five-field string is split. With exactly one entry, that
     * entry's course string is split on '#'. With two or more entries, or if reading course fails,
     * the default string is split instead. Literal "null" fields become empty strings. Java's
     * split drops trailing empty fields, so a plan ending in '##' yields a shorter array, which
     * the length guards in the listener and setDateEvent allow for.
     */
    public String[] parseRows(JSONArray ja){
        String body = "日期#早餐#午餐#晚餐#备注";
        String[] strs = null;
        if (ja==null)
            strs = body.split("#");
        else
        {
            if (ja.length()==1)
            {
                try
                {
                    body = ja.getJSONObject(0).getString("course");
                } catch (Exception ex)
                {
                    LogUtil.d("parse dinner", ex);
                }
            }
            strs = body.split("#");
            for (int i=0; i<strs.length; i++)
            {
                if (strs[i] == null || "null".equals(strs[i]))
                    strs[i] = "";
            }
        }
        return strs;
    }
}
