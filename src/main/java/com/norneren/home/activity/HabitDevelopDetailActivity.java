/*
 * Shows one habit record with its comments and likes, and lets the user like it, comment on it,
 * reply to a comment, or delete it. Startup runs initData, then initView, which builds the list
 * and adds a header when a record came in the intent, then requestNetworkData. When only an id is
 * passed, the record is fetched first, the header is built through myHandler, and then the comment
 * query runs. Each comment query, whether it succeeds or fails, is followed by a like query. All
 * requests go to the same JSON service with cmd 112 and differ by their action value. Successful
 * writes call setResult(1) so the caller can tell that something changed.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter2;
import com.norneren.classbrand.bean.ClassBrandReplyBean;
import com.norneren.client.base.LemePLVBaseActivity;
import com.norneren.client.util.Constants;
import com.norneren.client.util.ListType;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.course.adapter.CourseHomeworkDetailAdapter;
import com.norneren.dialog.DeleteDialog;
import com.norneren.home.bean.HabitBean;
import com.norneren.home.bean.PraisePeopleBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.view.ImageView9Event;
import com.norneren.view.CommentReplyProvider;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh screen whose list shows comment replies under one header view built from the
 * current HabitBean.
 */
public class HabitDevelopDetailActivity extends LemePLVBaseActivity {
	
	private String TAG = HabitDevelopDetailActivity.class.getSimpleName();
	
	private CommonAdapter2 commonAdapter;
	private CommentReplyProvider provider;
	/**
	 * Page of comments to request next. A pull-down refresh or a new comment resets it to 1, and a
	 * pull-up adds one only while loadFinish is true.
	 */
	private int PageNum = 1;
	private TextView tv_comment_count,tv_praise_count,tv_praise_people;
	private LinearLayout ll_praise_people;
	/**
	 * Message codes for myHandler, so that UI updates started from network callbacks run through
	 * the activity's Handler.
	 */
	private final int WHAT_UPDATE_COMMENT_COUNT = 7;
	private final int WHAT_INIT_DATA_2_VIEW = 8;
	
	/**
	 * The displayed record, taken from the intent or parsed from the server reply; every request
	 * builder reads its id, so it must be set before any of them runs.
	 */
	private HabitBean bean;
	/**
	 * Comment the user chose to answer; while it is non-null, doAdd sends the new text as a reply
	 * to it instead of as a plain comment.
	 */
	private ClassBrandReplyBean replyBean;
	/**
	 * Record id used only when no bean was passed, to fetch the record with queryDataByServer.
	 */
	private String bid = "";
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UPDATE_COMMENT_COUNT:
				// Reads the count from the adapter's own list, so the header shows the number of
				// comments loaded so far rather than the server's total. The cast holds because
				// initView always installs a CourseHomeworkDetailAdapter.
				List<ClassBrandReplyBean> datas = ((CourseHomeworkDetailAdapter)commonAdapter).getDatas();
				if (datas != null) {
					tv_comment_count.setText(String.valueOf(datas.size()));
				}
				break;

			case WHAT_INIT_DATA_2_VIEW:
				// Sent after a record is fetched by id; initHeadView returns without doing
				// anything when bean is null, so the header is only added once data exists.
				initHeadView();
			default:
				break;
			}
		}
	};
	/**
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_diary_detail);
		// The base class drives initData, initView, setListenerToView and requestNetworkData from
		// here, so the intent must be read before any view or request code runs.
		initActivity();
	}

	@Override
	protected void initData() {
		bean = getIntent().getParcelableExtra("bean");
		bid =  getIntent().getStringExtra("bid");
	}

	/**
	 * Inflates the header, fills it from bean, and keeps the comment and like views in fields so
	 * later callbacks can update their counts.
	 */
	private void initHeadView(){
		if (bean != null) {
			View detailHeader = LayoutInflater.from(this).inflate(R.layout.head_habit_develop, null);
			TextView tv_title = (TextView) detailHeader.findViewById(R.id.tv_title);
			TextView tv_teacher_name = (TextView) detailHeader.findViewById(R.id.tv_teacher_name);
			TextView tv_label = (TextView) detailHeader.findViewById(R.id.tv_label);
			TextView tv_content = (TextView) detailHeader.findViewById(R.id.tv_content);
			LinearLayout ll_photos = (LinearLayout) detailHeader.findViewById(R.id.show_imageview_include);
			LinearLayout ll_bottom = (LinearLayout) detailHeader.findViewById(R.id.ll_bottom);
			View driver = detailHeader.findViewById(R.id.v_driver); driver.setVisibility(View.GONE);
			tv_comment_count = (TextView) detailHeader.findViewById(R.id.tv_comment_count);
			tv_praise_count = (TextView) detailHeader.findViewById(R.id.tv_praise_count);
			ll_praise_people = (LinearLayout) detailHeader.findViewById(R.id.ll_praise_people);
			tv_praise_people = (TextView) detailHeader.findViewById(R.id.tv_praise_people);
			String myId = getApp().getMy().getId();
			// The delete icon only gets a click listener for management roles or for the record's
			// own manager, so taps from other users do nothing.
			if(LemiApp.getInstance().isManageRoles() || myId.equals(bean.getManagerId()))
				detailHeader.findViewById(R.id.iv_delete).setOnClickListener(this);
			detailHeader.findViewById(R.id.ll_comment).setOnClickListener(this);
			detailHeader.findViewById(R.id.ll_praise).setOnClickListener(this);
			ll_bottom.setVisibility(View.VISIBLE);
			ll_praise_people.setVisibility(View.GONE);
			// Adding the header shifts list positions by one; onItemClick subtracts the header
			// count to map a tap back to an adapter index.
			refreshView.getRefreshableView().addHeaderView(detailHeader, null, true);
			
			// A null title shows a fixed placeholder string, but an empty title is shown as empty,
			// because only null is checked here.
			String title = bean.getTitle() == null ? "未设置" : bean.getTitle();
			tv_title.setText(title);
			if (!TextUtils.isEmpty(bean.getTypeName())) {
				tv_label.setVisibility(View.VISIBLE);
				tv_label.setText(bean.getTypeName());
			}else{
				tv_label.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(bean.getContent())) {
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText(bean.getContent());
			}else{
				tv_content.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(bean.getPhotourl())) {
				ll_photos.setVisibility(View.VISIBLE);
				ImageView9Event imageView9Event = new ImageView9Event(
						this, ll_photos, bean.getPhotourl());
				imageView9Event.init9ImageView();
			}else{
				ll_photos.setVisibility(View.GONE);
			}
			
			String manageName = bean.getManagerName() == null ? "" : bean.getManagerName();
			String date = Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm:ss");
			// The formatted time is joined after a carriage return only when it is non-empty. For
			// example, a name "Li" with time "2-3 10:00" becomes "Li\r2-3 10:00", while a blank
			// time leaves just "Li".
			manageName = manageName + (date.isEmpty()? "":("\r"+date)); 
			tv_teacher_name.setText(manageName);
			
			// Server counts arrive as strings; an empty or null value shows "0". The comment count
			// is replaced later by the adapter size, and the like count by the like query.
			tv_comment_count.setText(TextUtils.isEmpty(bean.getCommentCount())?"0":bean.getCommentCount());
			tv_praise_count.setText(TextUtils.isEmpty(bean.getPraiseCount())?"0":bean.getPraiseCount());
			
		}
	}
	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
		
		loadingView = findViewById(R.id.ly_loading);
		loadingView.setVisibility(View.GONE);
		emptyView = findViewById(R.id.empty_list_item);
		
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter starts with no data and is filled page by page through handleHttpResult.
		commonAdapter = new CourseHomeworkDetailAdapter(this, null, R.layout.growth_diary_detail_listview_item);
		refreshView.setAdapter(commonAdapter);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.text_view);
		
		// When the activity was opened with only an id, bean is still null here, so nothing is
		// added yet; the header comes later from WHAT_INIT_DATA_2_VIEW.
		initHeadView();
		
		LinearLayout ll_common_reply = (LinearLayout) findViewById(R.id.ll_common_reply);
		provider = new CommentReplyProvider(this, ll_common_reply);
		// Once an image upload has finished, the reply bar hands back the text and the image URL,
		// and they are posted as a new comment or reply.
		provider.setCallback(new CommentReplyProvider.ReplyProviderCallback() {
			
			@Override
			public void onUploadImgFailed() {
			}
			
			@Override
			public void onSendContentOrImgUrl(String content,String url) {
				submitReplyData2Server(content,url);
			}
		});
	}

	@Override
	protected void setListenerToView() {
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down starts again from page 1; page 1 results are handed to the adapter
				// together with PageNum, which decides how they are handled.
				PageNum = 1;
				queryCommentReplyDataByServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadFinish is cleared at the start of every comment query, so while a request is
				// in flight a pull-up reports that all data is loaded instead of asking for
				// another page.
				if (loadFinish) {  //当最后一页有数据的时候,才可以加载
					PageNum = PageNum+1;
					queryCommentReplyDataByServer();
				}else{
					httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Maps the list position to an adapter index. With one header, a tap at position 1
				// gives index 0, and a tap on the header itself gives -1, which is ignored.
				int realPosition = position - refreshView.getRefreshableView().getHeaderViewsCount();
				LogUtil.i(TAG, "realPosition=" + realPosition);
				if (realPosition >= 0) {
					replyBean = (ClassBrandReplyBean) commonAdapter.getItem(realPosition);
					// Puts the reply target's name into the input hint and focuses the input, so
					// the next send goes to doAdd with replyBean set.
					provider.setHint(getString(R.string.reply) + replyBean.getName());
					provider.requestFocus();
				}
			}
		});
	}
	@Override
	protected void requestNetworkData() {
		// Three cases. With no bean and no id the screen closes. With only an id, the record is
		// fetched first. With a bean, its comments are loaded directly.
		if (bean==null && TextUtils.isEmpty(bid)) {
			finish();
		}else if(bean== null && !TextUtils.isEmpty(bid)){
			queryDataByServer();
		}else{
			queryCommentReplyDataByServer();
		}
	}
	
	/**
	 * 查询评论回复数据
	 */
	private void queryCommentReplyDataByServer(){
		// Cleared before sending so that pull-up paging stays blocked until the adapter's result
		// handling runs.
		loadFinish = false;
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG, "queryCommentReplyDataByServer: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,  new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryCommentReplyDataByServer: response="+response);
				((CourseHomeworkDetailAdapter)commonAdapter).handleHttpResult(response , PageNum, ClassBrandReplyBean.class , httpHandler);
				
				// Delayed by 500 ms so the adapter has time to take in the new page before its
				// size is read for the header count.
				myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_COMMENT_COUNT, 500);
				// Likes are queried after comments whether or not the comment query succeeded, so
				// the like list is always refreshed along with the comments.
				queryPraiseDataByServer();
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(R.string.no_connection_title);
				httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_REFRESH_DATA_FAIL);
				queryPraiseDataByServer();
			}
		});
	}
	
	/**
	 * 评论列表的查询参数
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "112");
		req.put("action", "4");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", bean.getId());
		// Pages are numbered from 1 and sent as strings, like every other field in these requests.
		req.put("currpage", PageNum + "");
	    return req;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears whatever the reply bar is holding when the activity is destroyed.
        provider.clearCommentData();
    }
	
	/**
	 * Tapping the comment button returns to plain-comment mode: it drops the reply target, empties
	 * the input and marks the result as changed.
	 */
	private void clearCommentReply(){
		replyBean = null;
		provider.clearCommentData();
		setResult(1);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwards picker results to the reply bar, which starts the activities for attaching
		// images.
		provider.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * 提交回复内容(此时图片已经上传完成，获取到图片Url)
	 */
	private void submitReplyData2Server(String content,String url){
		// The progress dialog is shown without the cancel flag that the other requests use, and
		// both callbacks hide it.
		Util.showProgress(this, getString(R.string.submit_request_please_wait),false);
		JSONObject request = doAdd(content,url).getJsonObject();
		LogUtil.d(TAG, "submitReplyData2Server:" + request.toString());
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, request,  TAG, new VolleyInterface(){
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "submitReplyData2Server:" + response.toString());
				Util.hideProgress();
				doResult(response);
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				LogUtil.d(TAG, error);
				Util.toast(R.string.reply_failed);
			}
		});
	}
	
	/**
	 * 添加评论的请求参数
	 */
	private JsonRequest doAdd(String content,String url) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "112");
		req.put("action", "8");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", bean.getId());
		req.put("content", content);
		req.put("name", getApp().getMy().getUserName());
		req.put("oper", "2");
		// The photo URL is only added when an image was uploaded; reply fields are only added when
		// replyBean is set, and they copy the target's id, name and text.
		if (!TextUtils.isEmpty(url)) {
			req.put("photourl", url);
		}
		if (replyBean != null) {
			req.put("replyId", replyBean.getId());
			req.put("replyName", replyBean.getName());
			req.put("replyContent", replyBean.getContent());
		}
		return req;
	}
	
	private void doResult(JSONObject response){
		// The reply target is cleared on success and on failure alike, so a failed reply must be
		// aimed at its target again before resending.
		replyBean = null;
		if ("0".equals(response.optString("code"))) {
			provider.clearCommentData();
			// After a successful post the list reloads from page 1, which also runs a fresh like
			// query through the comment callback.
			PageNum = 1;
			queryCommentReplyDataByServer();
		}else{
			Util.toast(R.string.reply_failed);
		}
	}
	
	/**
	 * 正在上传点赞数据
	 */
	private void submitPraiseData2Server(){
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getPraiseDataParams().getJsonObject();
		LogUtil.d(TAG, "submitPraiseData2Server: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,  new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "submitPraiseData2Server: response="+response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					Util.toast("点赞成功");
					// The like list is queried again so the count and names include the new like.
					queryPraiseDataByServer();
					setResult(1);
				}else if ("1035".equals(response.optString("code"))) {  //不能点多次赞
					Util.toast("不能重复点赞！");
				}else{
					Util.toast("点赞失败");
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
	
	private JsonRequest getPraiseDataParams() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "112");
		jsonRequest.put("action", "7");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", LemiApp.getInstance().getCid());
		jsonRequest.put("id", bean.getId());
		jsonRequest.put("name", LemiApp.getInstance().getMy().getUserName());
		return jsonRequest;
	}
	
	/**
	 * 查询点赞数据
	 */
	private void queryPraiseDataByServer(){
		// This dialog can also appear after a comment query, because that query always chains into
		// this method.
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getQueryPraiseDataParams().getJsonObject();
		LogUtil.d(TAG, "queryPraiseDataByServer: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,TAG,  new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryPraiseDataByServer: response="+response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					doPraisePeopleResult(response);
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
	
	private JsonRequest getQueryPraiseDataParams() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "112");
		jsonRequest.put("action", "3");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", LemiApp.getInstance().getCid());
		jsonRequest.put("id", bean.getId());
		return jsonRequest;
	}
	
	/**
	 * Joins the likers' names, each passed through Util.getPrivateMobile, with "、", then drops the
	 * trailing separator. For example, "Ann、Bo、" becomes "Ann、Bo". The list size becomes the
	 * header's like count.
	 */
	private void doPraisePeopleResult(JSONObject response){
		try {
			String code = response.getString("code");
			if ("0".equals(code)) {
				JSONArray ja = response.getJSONArray("body");
				List<PraisePeopleBean> data = parseItems(ja, PraisePeopleBean.class);
				// An empty or null body hides the liker row and sets the count to 0, so a record
				// with no likes shows no names.
				if (data != null && data.size() > 0) {
					ll_praise_people.setVisibility(View.VISIBLE);
					StringBuilder praisePeoples = new StringBuilder();
					for (int i = 0; i < data.size(); i++) {
						praisePeoples.append(Util.getPrivateMobile(data.get(i).getName())).append("、");
					}
					LogUtil.d(TAG, "截取之前-- "+praisePeoples.toString());
					String likeUsers = praisePeoples.substring(0, praisePeoples.lastIndexOf("、"));
					LogUtil.d(TAG, "截取之后-- "+likeUsers);
					
					tv_praise_count.setText(String.valueOf(data.size()));
					
					// Without LinkMovementMethod the TextView would not pass taps to the
					// ClickableSpans built in addClickablePart.
					tv_praise_people.setMovementMethod(LinkMovementMethod.getInstance());
					tv_praise_people.setText(addClickablePart(data,likeUsers), TextView.BufferType.SPANNABLE);
					
				}else {
					tv_praise_count.setText("0");
					ll_praise_people.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Gives each name in the joined string its own clickable span, then appends the total. The
	 * spans are found again by splitting on the single-character separator, so each span starts
	 * one character after the last one ended.
	 */
	private SpannableStringBuilder addClickablePart(final List<PraisePeopleBean> data,String str) {
	    SpannableStringBuilder ssb = new SpannableStringBuilder(str);
	    String[] likeUsers = str.split("、");
	    int start = 0,end = 0;
    	if (likeUsers.length > 0) {
    		 for (int i=0;i<likeUsers.length;i++) {
    			 // The loop index is copied into a final local because the anonymous span reads it
    			 // later, when it is tapped, to look up the matching item in data.
    			 final int finalI = i;
    			 String name = likeUsers[i];
    			  if (i>0) {
    				  // For "Ann、Bo": Ann covers [0,3), then start = 3 + 1 = 4 and Bo covers
    				  // [4,6). The suffix is appended after all spans are set, so it is never
    				  // clickable.
    				  start = end + 1;
				}
    			  end = start + name.length();
    			  ClickableSpan clickableSpan = new ClickableSpan() {

	                @Override
	                public void onClick(View widget) {
		                if (data.size() ==0)
							return;
	                	// Builds a profile page address from the tapped person's id and oper
	                	// values and opens it in WebViewActivity with the menu hidden and sharing
	                	// turned on.
	                	String url = "http://www.share-host.example/share?id="+data.get(finalI).getId()+"&oper="+data.get(finalI).getOper()+"&t=5";
		                Intent goPersonInfo = new Intent(HabitDevelopDetailActivity.this, WebViewActivity.class);
		                goPersonInfo.putExtra("outsideurl", url);
		                goPersonInfo.putExtra("hideWebviewMenu", true);
		                goPersonInfo.putExtra("title", getString(R.string.home_page));
		                goPersonInfo.putExtra("setShare", true);
		                startActivity(goPersonInfo);
		                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	                }
	     
	                @Override
	                public void updateDrawState(TextPaint ds) {
	                    super.updateDrawState(ds);
	                    // Draws each name in a fixed blue without an underline, so the names look
	                    // like links without the default link styling.
	                    ds.setColor(Color.parseColor("#32aaf6"));
	                    ds.setUnderlineText(false);
	                }
	    		  };
	    		  ssb.setSpan(clickableSpan, start, end, 0);
    		 }

		}
    	// The count appended here is the number of split names, which matches data.size() as long
    	// as each name comes out of the split as one piece.
    	ssb.append("等").append(String.valueOf(likeUsers.length)).append("人觉得很赞");
	    return ssb;
	}


	/**
	 * 用gson解析点赞人列表
	 * @param ja
	 * @return
	 */
	private List<PraisePeopleBean> parseItems(JSONArray ja,Class<PraisePeopleBean> clazz) {
		Gson gson = new Gson();
		// ListType wraps the element class so Gson can build a typed list from the array's JSON
		// text.
		return gson.fromJson(ja.toString(), new ListType(clazz));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.ll_praise:
			// The like button only checks the hasPraise flag the record was loaded with; anything
			// other than "1" sends a like, and the server can still refuse it with 1035.
			if (!"1".equals(bean.getHasPraise())) {
				submitPraiseData2Server();
			}else{
				Util.toast("您已经点过赞了！");
			}
			break;
		case R.id.ll_comment:
			clearCommentReply();
			break;
		case R.id.iv_delete: //删除
				// Only reachable when initHeadView attached this listener, which happens for
				// managers or the record's owner.
				showSure2DelDialog();
			break;
		default:
			break;
		}
	}
	
	private void showSure2DelDialog() {
		DeleteDialog deleteDialog = new DeleteDialog(this);
		String title = "是否确定删除？";
		deleteDialog.showOneButtonSetText(getString(R.string.txt_confirm), title);
		// The dialog's confirm button calls delData2Server; the position argument it passes is not
		// used here.
		deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
			@Override
			public void deleteCallback(int position) {
				delData2Server();
			}
		});
		deleteDialog.show();
	}
	
	/**正在删除数据
	 */
	private void delData2Server(){
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getDelParams().getJsonObject();
		LogUtil.d(TAG, "delData2Server: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject,  TAG,new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryLabelDataByServer: response="+response);
				Util.hideProgress();
				if ("0".equals(response.optString("code"))) {
					Util.toast("删除成功");
					// A successful delete sets the result before finishing, so the calling screen
					// can tell that the record is gone.
					setResult(1);
					finish();
				}else{
					Util.toast("删除失败");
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
	
	private JsonRequest getDelParams() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "112");
		jsonRequest.put("action", "5");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", LemiApp.getInstance().getCid());
		jsonRequest.put("id", bean.getId());
		return jsonRequest;
	}
	
	private void queryDataByServer(){
		Util.showProgress(this, getString(R.string.submit_request_please_wait));
		JSONObject jsonObject = getDataParams().getJsonObject();
		LogUtil.d(TAG, "queryDataByServer: requestParams="+jsonObject);
		MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG,  new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG, "queryDataByServer: response="+response);
				Util.hideProgress();
				// Any reply other than code 0 with a body object closes the screen after a toast,
				// because the page cannot be shown without a record.
				if ("0".equals(response.optString("code"))) {
					JSONObject object = response.optJSONObject("body");
					if (object != null) {
						bean = parseHabitBeanItem(object);
						// The header is built through the handler and the comment query starts
						// after it; both read the bean that was just parsed.
						myHandler.sendEmptyMessage(WHAT_INIT_DATA_2_VIEW);
						queryCommentReplyDataByServer();
						return;
					}
				}
				Util.toast("查询数据失败");
				finish();
			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				Util.toast(getString(R.string.error_network_wrong));
				Util.hideProgress();
				finish();
			}
		});
	}
	
	private JsonRequest getDataParams() {
		JsonRequest jsonRequest = new JsonRequest();
		jsonRequest.put("cmd", "112");
		jsonRequest.put("action", "9");
		jsonRequest.put("tid", "0");
		jsonRequest.put("cid", LemiApp.getInstance().getCid());
		// Unlike the other requests, this one also sends the user's sid and uses bid as the id,
		// because no bean exists yet.
		jsonRequest.put("sid", LemiApp.getInstance().getMy().getSid());
		jsonRequest.put("id", bid);
		return jsonRequest;
	}
	
	private HabitBean parseHabitBeanItem(JSONObject object){
		Gson gson = new Gson();
		return gson.fromJson(object.toString(), HabitBean.class);
	}

	@Override
    public void finish() {
    	super.finish();
    	// Every exit path, including back, delete and failed loads, goes through here and plays
    	// the same left-to-right animation.
    	overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Page and event names are prefixed with the shared version key and this class's simple
		// name, so these analytics calls pair with the ones in onPause.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.mxVersion +TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
}
