/*
 * Shows a pull-to-refresh list of activities that it fetches page by page from a JSON service
 * through Volley, filtered by a saved city, an activity type and a free-price switch. onCreate
 * restores the saved filters and then, when the network is up, asks for the type list (action 3)
 * and the first page (action 1). doQuery builds each page request and moves the shared page
 * counter according to the refresh flags. showData parses the reply into mRowsTotal, which the
 * inner adapter renders. Picker screens send their choices back through onActivityResult, which
 * saves the choice to preferences, clears the list and fetches page 1 again; tapping a row opens
 * either a web page or a detail screen.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.CityActivity;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.ProvinceActivity;
import com.norneren.mt.client.ui.TypeGridActivity;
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

public class FindActivityActivity extends LemiActivity implements AdapterView.OnItemClickListener {
    /**
     * Serves as the log tag and as the key prefix for cached data, both in showLocalData and for
     * the saved type reply.
     */
    private String TAG = "localactivity";
	private PullToRefreshListView listView;
	private FindActivityAdapter adapter;
	/**
	 * Holds the rows of the latest page only; doQuery checks its size to decide whether a pull-up
	 * moves on to the next page.
	 */
	public List<HashMap<String, String>> infoRows;
	/**
	 * Holds the type options from the action 3 reply; the type picker opens only when this list
	 * has at least one row.
	 */
	public List<HashMap<String, String>> typeRows;
	private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * cityid and typeid go into every page request, and cname and typename are shown in the
	 * header. pid and pname come from the province picker, and did and dname are stored from
	 * result code 3.
	 */
	private String cityid,cname,did,dname,price,pid,pname,typeid,typename;
	/**
	 * The fee button sets this, and together with price it adds the price filter to page requests.
	 */
	private Boolean isFree = false;
    /**
     * isFresh marks a request that a pull gesture started, and the other two flags give its
     * direction. doQuery reads them to choose the page, and showData or the error handler clears
     * them.
     */
    private boolean isFresh=false,isDownFresh=false,isUpFresh=false;

	/**
	 * It is static, so the page number outlives a single instance of this screen; onDestroy sets
	 * it back to 1.
	 */
	private static int mPageNum = 1;
	/**
	 * Holds the size of mRowsTotal before the latest page was appended, so the list can stay
	 * scrolled at the first new row after a pull-up.
	 */
	public int pos = 0;
	/**
	 * Collects all rows loaded so far across pages. The adapter is bound to this same list, so
	 * appending to it and notifying the adapter refreshes the view.
	 */
	private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	String[] eventStrings = {UmengEventKey.discovery_localAct_kid,
            UmengEventKey.discovery_localAct_mom,UmengEventKey.discovery_localAct_home
            };


    /**
     * Builds the screen, then restores cached data and the saved city and type before any request,
     * so the first page request already carries those filters. Nothing is fetched when
     * checkNetState reports no network.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localactivity);
        // The adapter must exist before showData binds rows to it.
        adapter = new FindActivityAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        initIndicator();
        initRefreshListener();
        setBackEvent();
        options = ImageUtil.initImageOptions(null,0);
        showLocalData(TAG);
        showCity();
        setCityEvent();
        showType();
        setTypeEvent();
        setPriceEvent();
        if(checkNetState()) {
            queryTypeData();
            fetchData();
        }
	}
    /**
     * Both gestures only set flags and call fetchData, and doQuery turns those flags into a page
     * number. A pull-down also stamps the header with the current date and time as the last
     * update.
     */
    private void initRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFresh = true;
                isDownFresh = true;
                fetchData();
            }
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isFresh=true;
                isUpFresh=true;
                fetchData();
            }
        });
    }
    /**
     * The two boolean pairs choose the header layout, used for pulling down, or the footer layout,
     * used for pulling up.
     */
    private void initIndicator(){
        // 设置下拉刷新文本
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放立即刷新");// 下来达到一定距离时，显示的提示
        // 设置上拉加载文本
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
    }
    /**
     * The fee button switches on the free filter and restarts at page 1. It does not clear
     * mRowsTotal itself; showData clears it because mPageNum is 1.
     */
    private void setPriceEvent() {
    TextView tvcity = (TextView) findViewById(R.id.tv_fee);
    tvcity.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isFree = true;
            price = "免费";
            mPageNum = 1;
            fetchData();
        }
    });
}

    /**
     * Requests the activity type list. The reply goes to showTypeData, and a failure is only
     * logged, so typeRows stays as it was.
     */
    private void queryTypeData(){
        showProgress(true);
        JsonRequest jsonRequest = queryType();
        JSONObject request = jsonRequest.getJsonObject();
        LogUtil.d(TAG, request.toString());

        JsonObjectRequest jor = new JsonObjectRequest(
                "http://www.api-host.example/jsonclient",
                request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG,response.toString());
                        showProgress(false);
                        showTypeData(response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG,error);
                    }
                });
        // Volley runs the request on the app's queue and calls the listeners on the main thread,
        // so they can touch views.
        getApp().addToRequestQueue(jor);
    }

    /**
     * Sends one page request. doQuery settles the page number, so prevPage keeps the value from
     * before a pull-up could raise it.
     */
    private void fetchData(){
        showProgress(true);

        // For example, on page 2 a pull-up makes doQuery send page 3. If that request fails, the
        // counter goes back to 2, so the next pull asks for page 3 again.
        final int prevPage = mPageNum;
        JsonRequest jsonRequest = doQuery();
        JSONObject request = jsonRequest.getJsonObject();
        LogUtil.d(TAG, request.toString());

        JsonObjectRequest jor = new JsonObjectRequest(
                "http://www.api-host.example/jsonclient",
                request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG,response.toString());
                        showProgress(false);
                        showData(response.toString());
                        // showData ends a refresh only on code 0: any other answer ends it as a failure does.
                        if (isFresh) {
                            // This branch runs only when showData did not end the refresh, so the
                            // page that doQuery raised is rolled back just as it is on failure.
                            mPageNum = prevPage;
                            listView.onRefreshComplete();
                            isDownFresh = false;
                            isUpFresh = false;
                            isFresh = false;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG,error);

                        // The page is restored even for requests that no pull started, which
                        // undoes any increment made by doQuery.
                        mPageNum = prevPage;
                        if (isFresh) {
                            listView.onRefreshComplete();
                            isDownFresh = false;
                            isUpFresh = false;
                            isFresh = false;
                        }
                    }
                });
        getApp().addToRequestQueue(jor);
    }

    /**
     * Restores the city chosen earlier. The preference keys end with getCid(), so each cid keeps
     * its own city and name.
     */
    private void showCity(){
        String cid = getApp().getSharedPreferencesValues("findchannelcid"+getApp().getCid(), "");
        String cityname = getApp().getSharedPreferencesValues("findchannelcname"+getApp().getCid(),"");
        if (cid != null) {
            cityid = cid;
        }
        if (cityname != null) {
            cname = cityname;
            setItemText(R.id.city,cname);
        }
    }
    /**
     * Works like showCity but for the activity type. onActivityResult also calls it after saving a
     * new type, so the header text updates.
     */
    private void showType(){
        String typeid = getApp().getSharedPreferencesValues("findchannel-typeid"+getApp().getCid(), "");
        String typename = getApp().getSharedPreferencesValues("findchannel-typename"+getApp().getCid(),"");
        if (typeid != null) {
            this.typeid = typeid;
        }
        if (typename != null) {
            this.typename = typename;
            setItemText(R.id.tv_typename,typename);
        }
    }
    /**
     * Opens the province picker with request 1; its answer comes back in onActivityResult as
     * result code 105.
     */
    private void setCityEvent(){
        View tvcity = findViewById(R.id.tvcity);
        tvcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FindActivityActivity.this, ProvinceActivity.class);
                i.putExtra("All",true);
                i.putExtra("city", getItemText(R.id.city));
                i.putExtra("mPageNum", mPageNum);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    /**
     * Hands typeRows to the app object and opens the type grid with request 4. Until the type list
     * has loaded, a tap is only logged.
     */
    private void setTypeEvent(){
        View tvcity = findViewById(R.id.tv_type);
        tvcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeRows != null&& !typeRows.isEmpty()) {
                    getApp().setTypeList(typeRows);
                    Intent i = new Intent(FindActivityActivity.this, TypeGridActivity.class);
                    i.putExtra("classname", getItemText(R.id.tv_typename));
                    i.putExtra("mPageNum", mPageNum);
                    startActivityForResult(i, 4);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }else {
                    LogUtil.d(TAG,"typelist null");
                }
            }
        });
    }


    /**
     * action 1
     */
    private JsonRequest doQuery() {
        // Builds the page request with cmd 41 and action 1. A null cityid is sent as "0", a typeid
        // of "0" is left out, and the price goes in only after the fee button.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action","1");
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        if (cityid!= null) {
            req.put("cityid",cityid);
        }else {
            req.put("cityid","0");
        }
        if (typeid!= null&& !"0".equals(typeid)) {
            req.put("ptid",typeid);
        }
        if(isFree && price != null) {
            req.put("price", price);
        }
        // A pull-up moves forward one page, but after an empty page it repeats the same page
        // number. For example, if page 3 returned no rows, the next pull-up asks for page 3 again;
        // from page 1 it always goes to 2.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else if (infoRows.size() != 0) {
                mPageNum++;
            }
        }
        // This check comes after the pull-up branch, so a pull-down always restarts at page 1.
        if(isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage",String.valueOf(mPageNum));
        return req;
    }
    /**
     * action 3
     */
    private JsonRequest queryType() {
        // The type list request uses the same cmd, tid and cid as doQuery but action 3, with no
        // filters and no page.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action","3");
        req.put("tid","0");
        req.put("cid",getApp().getCid());
        return req;
    }

    /**
     * Turns each body entry into a map of strings. Every listed key is read with getString, which
     * throws when the key is absent, so such an entry is logged and dropped; only logo and
     * outsideurl may be missing. The page is then sorted by its time strings in descending text
     * order, and that order holds within one page, not across mRowsTotal.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null){
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("name", json.getString("name"));
                    hash.put("time", json.getString("time"));
                    hash.put("institutional", json.getString("institutional"));
                    hash.put("principal", json.getString("principal"));
                    hash.put("shape", json.getString("shape"));
                    hash.put("flow", json.getString("flow"));
                    hash.put("criterion", json.getString("criterion"));
                    hash.put("address", json.getString("address"));
                    hash.put("urltype", json.getString("urltype"));
                    hash.put("content", json.getString("content"));
                    hash.put("apply_way", json.getString("apply_way"));
                    hash.put("apply_time", json.getString("apply_time"));
                    hash.put("price", json.getString("price"));
                    hash.put("consult", json.getString("consult"));
                    if(json.has("logo")) {
                        hash.put("logo", json.getString("logo"));
                    }
                    if(json.has("outsideurl")) {
                        hash.put("outsideurl", json.getString("outsideurl"));
                    }
                    hash.put("actionlognum",json.getString("actionlognum"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("activity", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue,
                        new Comparator<HashMap<String, String>>() {
                            @Override
                            public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                                return object2.get("time").compareTo(object1.get("time"));
                            }
                        });
            }
        }
        return listvalue;
    }
    /**
     * Maps ptid to id and activitytype to name, dropping any entry that lacks either one. It then
     * sorts by id in descending text order, so ids "2", "10" and "9" come out as "9", "2", "10".
     */
    public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null){
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("ptid"));
                    hash.put("name", json.getString("activitytype"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("activity", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue,
                        new Comparator<HashMap<String, String>>() {
                            @Override
                            public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                                return object2.get("id").compareTo(object1.get("id"));
                            }
                        });
            }
        }
        return listvalue;
    }
    /**
     * Shows the list when the last page had rows; otherwise it hides the list and shows the
     * empty-list message. Only page 1 replies call this.
     */
    private void initList() {
        if (infoRows != null&& !infoRows.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            RelativeLayout temp = ((RelativeLayout)findViewById(R.id.empty_list_item));
            temp.setVisibility(View.GONE);
        }else {
            Util.setEmptyListItemVisible(this, "抱歉，没查询到数据！");
            listView.setVisibility(View.INVISIBLE);
        }
    }
	/**
	 * Handles a page reply and ignores any code other than "0", leaving that case to the caller. A
	 * missing or empty body yields an empty list, so infoRows is never null after a code-0 reply.
	 */
	@Override
	protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    infoRows = parseRows(ja);
                }else{
                    infoRows = parseRows(null);
                }
                if (infoRows != null) {
                    pos =mRowsTotal.size();
                    // Page 1 replaces everything, and later pages append. For example, with 20
                    // rows shown, page 2 brings 15: pos becomes 20 and mRowsTotal grows to 35.
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(infoRows);
                    adapter.bindData(mRowsTotal);
                }
                // Setting the adapter again on page 1 redraws the list from the start. Later pages
                // rely on notifyDataSetChanged in the pull-up branch.
                if (mPageNum == 1) {
                    listView.setAdapter(adapter);
                    initList();
                }
                if(isFresh){
                    listView.onRefreshComplete();
                    // After a pull-down the list jumps back to its first row.
                    if(isDownFresh){
                        listView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Places the first new row 40 pixels below the top, so the user sees where
                        // the new page begins.
                        listView.getRefreshableView().setSelectionFromTop(pos,40);
                        // An empty page still ends the refresh. The toast says there is nothing
                        // more to load, and doQuery will ask for the same page next time.
                        if (infoRows.size() == 0) {
                            Toast toast=Toast.makeText(this,"没有内容可以加载了！",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        isUpFresh = false;
                    }
                    isFresh=false;
                }
            }
        }catch(Exception ex){
            LogUtil.d("showData",ex);
        }
	}

    /**
     * Parses the type reply. A non-empty body replaces typeRows and is cached under TAG plus
     * "-ACTIVETYPE"; an empty one gives an empty list, and any other code keeps the old list.
     */
    protected void showTypeData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0) {
                    typeRows = parseTypeRows(ja);
                    saveToData(TAG + "-ACTIVETYPE", response);
                }else{
                    typeRows = parseTypeRows(null);
                }
            }
        }catch(Exception ex){
            LogUtil.d("showData",ex);
        }
    }
    /**
     * Stops pending image loads as the screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        imageLoader.stop();
    }
    /**
     * Back is handled when the key is released: the screen finishes and the image memory cache is
     * emptied, and returning true stops any further handling of the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            this.finish();
            imageLoader.clearMemoryCache();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Choices are told apart by result code, not by request code. 105 comes from the province
     * picker, 107 carries the chosen city, 4 carries the chosen type, and 10 brings the page
     * number back from the detail screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            if (105 == resultCode) {
                pid = data.getStringExtra("pid");
                pname = data.getStringExtra("pname");
                // A pid of "0" selects the whole area, so the city filter is cleared and page 1 is
                // fetched again; any other province opens the city picker with request 2. The
                // saved cid becomes "0" while cityid becomes null, and doQuery sends "0" in both
                // cases.
                if ("0".equals(pid)) {
                    mRowsTotal.clear();
                    mPageNum = 1;
                    saveToData("findchannelcid" + getApp().getCid(), pid);
                    saveToData("findchannelcname" + getApp().getCid(), pname);
                    cityid = null;
                    setItemText(R.id.city, pname);
                    fetchData();
                }else{
                    Intent i = new Intent(this, CityActivity.class);
                    i.putExtra("pid", pid);
                    i.putExtra("city", getItemText(R.id.tv_typename));
                    i.putExtra("mPageNum", mPageNum);
                    startActivityForResult(i, 2);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
            if (107 == resultCode) {
                mRowsTotal.clear();
                mPageNum = 1;
                cityid = data.getStringExtra("cid");
                cname = data.getStringExtra("cname");
                setItemText(R.id.city, cname);
                saveToData("findchannelcid" + getApp().getCid(), cityid);
                saveToData("findchannelcname" + getApp().getCid(), cname);
                fetchData();
            }
            if (3 == resultCode) {
                did = data.getStringExtra("did");
                dname = data.getStringExtra("dname");
            }
            if (4 == resultCode){
                mRowsTotal.clear();
                mPageNum = 1;
                typeid = data.getStringExtra("typeid");
                typename = data.getStringExtra("typename");
                saveToData("findchannel-typeid" + getApp().getCid(), typeid);
                saveToData("findchannel-typename" + getApp().getCid(),typename);
                showType();
                // The type is saved even when offline; only the fetch is skipped.
                if (!checkNetState()){
                    return;
                }else{
                    fetchData();
                }

            }
            if (10 == resultCode) {
                if (data != null) {
                    // Restores the page number the detail screen received, or 0 when the extra is
                    // absent.
                    mPageNum = data.getIntExtra("mPageNum", 0);
                }
            }
        }
    }
    /**
     * The pull-to-refresh list adds a header row, so the clicked position is one past the data
     * index. For example, tapping the first row gives position 1 and id 0; position becomes 0,
     * getItemAtPosition(1) returns the first row, and mRowsTotal.get(0) is the same map.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position>id) {
            position -=1;
        }
        LogUtil.d("findactivity", "tag clicked:" + view.getTag());

        HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position + 1);
        if (null != item && item.containsKey("urltype")) {
            // A urltype of "1" opens outsideurl in the web view. Other types, and rows without a
            // urltype, open the detail screen with the row's id and price, and its result comes
            // back as code 10.
            if (item.get("urltype").equals("1")) {
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("outsideurl",item.get("outsideurl"));
                startActivity(i);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }else {
                Intent i = new Intent(this, FindActivityDetailActivity.class);
                i.putExtra("id", mRowsTotal.get(position).get("id"));
                i.putExtra("price", mRowsTotal.get(position).get("price"));
                i.putExtra("mPageNum",mPageNum);
                startActivityForResult(i,10);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }else{
            Intent i = new Intent(this, FindActivityDetailActivity.class);
            i.putExtra("id", mRowsTotal.get(position).get("id"));
            i.putExtra("price",mRowsTotal.get(position).get("price"));
            i.putExtra("mPageNum",mPageNum);
            startActivityForResult(i,10);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }

    }
    /**
     * mPageNum is static, so it is reset here for the next instance of this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPageNum = 1;
    }
    /**
     * Renders each row's logo, name, time, price and sign-up count. It holds the list it is given
     * by reference and keeps no copy of its own.
     */
    private final class FindActivityAdapter extends BaseAdapter {

        private List<? extends Map<String, ?>> data;

        public FindActivityAdapter() {
            super();
        }

        /**
         * This must run before the adapter is set on the list, because getCount reads data without
         * a null check; showData always binds before it calls setAdapter.
         */
        public void bindData(List<? extends Map<String, ?>> data) {
            LogUtil.d(TAG, "bindData() " + data);
            this.data = data;
        }

        private class ViewHolder {
            public ImageView logo;
            public TextView name;
            public TextView time;
            public TextView price;
            public TextView nums;
        }
        /**
         * Reuses recycled row views through the ViewHolder stored in the view's tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FindActivityAdapter.ViewHolder holder = null;
            if (convertView == null) {
                convertView =  getLayoutInflater().inflate(R.layout.localactivityitem, parent, false);
                holder = new FindActivityAdapter.ViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.price = (TextView) convertView.findViewById(R.id.tv_privce);
                holder.nums = (TextView) convertView.findViewById(R.id.tv_actionlognum);
                convertView.setTag(holder);
            } else {
                holder = (FindActivityAdapter.ViewHolder) convertView.getTag();
            }
            Util.setImageViewWight(holder.logo,1,1.6F);
            // a missing logo is an empty uri, which clears the recycled row's picture
            ImageLoader.getInstance().displayImage((String) data.get(position).get("logo"), holder.logo, options);
            holder.name.setText((String) data.get(position).get("name"));
            holder.time.setText((String) data.get(position).get("time"));
            // The default stays only if the cast throws; a missing price key gives null instead.
            String price = "0.00";
            try{
                price = (String) data.get(position).get("price");
            }catch(Exception ex){
                LogUtil.d(TAG,ex);
            }
            holder.price.setText("¥ "+price);
            // A count of "0", or the text "null" that getString returns for a JSON null, clears
            // the field, which also wipes any text left over in a recycled row.
            if (!"0".equals(data.get(position).get("actionlognum")) && !"null".equals(data.get(position).get("actionlognum"))) {
                holder.nums.setText(data.get(position).get("actionlognum")+"人报名 ");
            } else {
                holder.nums.setText("");
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; onItemClick compares the two to detect the header
            // offset.
            return position;
        }
    }

}
