/*
 * Shows the detail page of one activity, whose id arrives in the launching intent's "id" extra.
 * The user can open the logo full-screen, go to sign-up, or praise the activity once. onCreate
 * wires the views and click handlers and shows cached content through showLocalData. When the
 * network is available, fetchData posts the query from doQuery and hands the reply to showData.
 * showData fills the text views, records the logo URL in urlList, and derives the praise state
 * (mPraiseCount, mPraiseList, isPraise), which the praise click handler and addPraise later read
 * and update.
 */
package cc.leme.jf.mt.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.SignupActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class FindActivityDetailActivity extends LemiActivity {

	private String TAG = "FindActivityDetailActivity";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView mPraise;
	private ImageView mPraiseIcon;
	private TextView mPraiseAdd;
	private RelativeLayout mLayoutPraise;
	private ImageView mTitleImageView;
	private DisplayImageOptions options;
	/**
	 * Default price text, replaced by the server's "price" in showData; the sign-up button sends
	 * the intent's own "price" extra rather than this field.
	 */
	private String mPrice = "免费";
	/**
	 * Seeded from the server's "praisecount" and incremented after a successful praise, so the
	 * label updates without another fetch.
	 */
	private int mPraiseCount = 0;
	/**
	 * Set once this user has praised, either because the server's list has their cid or because
	 * addPraise succeeded. Nothing resets it while the activity lives.
	 */
	private boolean isPraise;
	private String[] mPraiseUsers;
	/**
	 * User cids parsed from the comma-separated "praiseusers" field, with literal "null" entries
	 * dropped. Stays null until a reply containing that field arrives.
	 */
	private List<String> mPraiseList;
	/**
	 * URLs for the full-screen viewer; it holds at most the logo and is cleared before each query
	 * so repeated fetches don't add duplicates.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.localactivity_detail);
		mPraise = (TextView) findViewById(R.id.tv_praise);
		mPraiseIcon = (ImageView) findViewById(R.id.iv_praise);
		mPraiseAdd = (TextView) findViewById(R.id.tv_praiseAnim);
		mTitleImageView = (ImageView) findViewById(R.id.iv_logo);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(10, getIntent());
				finish();
			}
		});
		mTitleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty until showData adds a non-empty logo URL, so taps before the data loads,
				// or when there is no logo, do nothing.
				if (urlList.size() > 0) {
					Intent intent = new Intent(FindActivityDetailActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", urlList);
					intent.putExtra("image_index", 0);
					startActivity(intent);
				}
			}
		});
		options = ImageUtil.initImageOptions(null, 0);
		// Cached content is shown first so the page isn't blank while the request runs or while
		// offline.
		showLocalData(TAG);
		setOrderEvent();
		setPraiseEvent();
		
		// Offline, only the cached content stays visible and no request is sent.
		if (checkNetState()) {
			showProgress(true);
			fetchData();
		}
	}

	private void setPraiseEvent() {
		mLayoutPraise = (RelativeLayout) findViewById(R.id.layout_praise);
		mLayoutPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Since && binds tighter than ||, isPraise alone blocks a repeat even when
				// mPraiseList is null; otherwise the cid must be in the server's list.
				if (mPraiseList != null && mPraiseList.contains(getApp().getCid()) || isPraise) {
					Toast.makeText(FindActivityDetailActivity.this, "已经顶过了！", Toast.LENGTH_SHORT).show();
				} else {
					addPraise();
				}
			}
		});
	}

	/**
	 * The UI changes only on success: the icon is highlighted, the count goes up, the animated
	 * label shows for one second, and the text turns orange. Failure shows a toast and leaves
	 * isPraise false, so the user can try again.
	 */
	private void addPraise() {
		JSONObject request = doPraise().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.app.example/jsonclient",
				request, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
						
						mPraiseCount++;
						mPraiseAdd.setVisibility(View.VISIBLE);
						mPraiseAdd.startAnimation(AnimationUtils.loadAnimation(FindActivityDetailActivity.this, R.anim.praise_txt_add));
						// The Handler is created on the main thread, so the label is hidden on the
						// UI thread after 1000 ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mPraiseAdd.setVisibility(View.GONE);
							}
						}, 1000);
						
						isPraise = true;
						mPraise.setTextColor(Color.rgb(0xf0, 0x70, 0x02));
						setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
						Toast.makeText(FindActivityDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
					}
				});
		getApp().addToRequestQueue(req);
	}

	private void fetchData() {
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		urlList.clear();
		JsonObjectRequest req = new JsonObjectRequest("http://www.app.example/jsonclient",
				request, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						// The progress indicator is hidden on both success and error so it never
						// stays up.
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

	private void setOrderEvent() {
		Button save = (Button) findViewById(R.id.btn_buy);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FindActivityDetailActivity.this, SignupActivity.class);
				// The sign-up screen receives this screen's incoming id and price extras, with
				// "actiontype" fixed at "0".
				i.putExtra("id", getIntent().getStringExtra("id"));
				i.putExtra("price", getIntent().getStringExtra("price"));
				i.putExtra("actiontype", "0");
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "5");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		return req;
	}

	/**
	 * Carries the same fields as doQuery, plus the current user's name as "opername"; apart from
	 * that, only "action" differs.
	 */
	private JsonRequest doPraise() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "6");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		req.put("opername", getApp().getMy().getUserName());
		return req;
	}

	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// A reply whose code is not "0", or whose body is empty, changes nothing. A missing
			// field throws into the catch, so views set before it keep their new text and later
			// ones keep their old text.
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");

				if (ja.length() > 0) {
					// Only the first element of body is displayed.
					JSONObject json = ja.getJSONObject(0);
					Util.setImageViewWight(mTitleImageView, 1, 1.6F); // 设置图片显示的宽高比例
					String logoUrl = json.getString("logo");
					// An empty logo is kept out of urlList but is still passed to showImage.
					if (logoUrl != null && !logoUrl.isEmpty()) {
						urlList.add(logoUrl);
					}
					showImage(mTitleImageView, logoUrl, options);
					setItemText(R.id.tv_name, json.getString("name"));
					setItemText(R.id.tv_viewtotal, "浏览次数：" + json.getString("viewtotal"));
					setItemText(R.id.tv_people, "" + json.getString("viewtotal"));
					mPrice = json.getString("price");
					setItemText(R.id.tv_privce, "活动费用：" + mPrice);
					setItemText(R.id.tv_time, "活动时间：" + json.getString("time"));
					setItemText(R.id.tv_address, "活动地点：" + json.getString("address"));
					setItemText(R.id.tv_apply_way, "报名方式：" + json.getString("apply_way"));
					setItemText(R.id.tv_shape, "活动详情：" + json.getString("shape"));
					setItemText(R.id.tv_flow, "活动流程：" + json.getString("flow"));
					setItemText(R.id.tv_content, "活动安排：" + json.getString("content"));
					setItemText(R.id.tv_principal, "活动负责人：" + json.getString("principal"));
					setItemText(R.id.tv_consult, "报名咨询：" + json.getString("consult"));
					setItemText(R.id.tv_institutional, "活动制度：" + json.getString("institutional"));
					setItemText(R.id.tv_criterion, "活动准则:" + json.getString("criterion"));
					
					setItemText(R.id.tv_praise, "" + json.getString("praisecount"));
					// Integer.valueOf throws on a non-numeric count, which jumps to the catch and
					// skips the praise-user parsing below.
					mPraiseCount = Integer.valueOf(json.getString("praisecount"));
					if (json.has("praiseusers")) {
						String praiseUser = json.getString("praiseusers");
						if (praiseUser != null) {
							// For example, "12,null,34" splits into three pieces and yields the
							// list [12, 34].
							mPraiseUsers = praiseUser.split(",");
							mPraiseList = new ArrayList<String>();
							for (String string : mPraiseUsers) {
								if (!string.equals("null")) {
									mPraiseList.add(string);
								}
							}
						}		
					}
					// Also highlights when isPraise was already set by an earlier praise, so a
					// refreshed reply that lacks this cid doesn't undo the local state.
					if (mPraiseList != null && mPraiseList.contains(getApp().getCid())) {
						mPraise.setTextColor(Color.rgb(0xf0, 0x70, 0x02));
						mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
						isPraise = true;
					} else if (isPraise) {
						mPraise.setTextColor(Color.rgb(0xf0, 0x70, 0x02));
						mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the image loader's pending work once the screen is left.
		imageLoader.stop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is handled here on key-up: it finishes with result 10, clears the image
		// memory cache, and returns true to mark the key as consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(10, getIntent());
			finish();
			imageLoader.clearMemoryCache();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
