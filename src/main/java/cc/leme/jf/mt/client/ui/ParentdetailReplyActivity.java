/*
 * Shows the reply thread of one item, whose id arrives as the "id" intent extra, and lets the user
 * post a text reply with an optional picture. onCreate calls showLocalData with the id-suffixed
 * TAG and then, if the network is up, calls fetchData. fetchData posts a query, and showData
 * parses the response into rows and rebuilds the list through initList. A text-only reply goes
 * straight to saveData; with a picture, the image is first compressed and uploaded on background
 * tasks, the returned address is stored in url, and mListViewHandler then calls saveData so doAdd
 * sends it. Leaving through the back icon or the back key returns the reply count once a non-empty
 * list has been shown.
 */
package cc.leme.jf.mt.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.util.ImageCompress;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.ui.LemiActivity;
import com.norneren.mt.client.ui.PictureViewerActivity;
import com.norneren.view.EmojiFilter;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家园互动回复列表
 *
 */
public class ParentdetailReplyActivity extends LemiActivity implements XListView.IXListViewListener{
	/**
	 * onCreate appends the item id, so this value is both the log tag and the key passed to
	 * showLocalData.
	 */
	private String TAG = "ParentdetailReplyActivity";
	private EditText msgText;
	private ImageButton send;	
    private String id;
    private InputMethodManager imm;
	
    /**
     * Replies sorted by opertime. Each successful showData replaces the list; the adapter reads
     * it, and so do the back handlers when they return the count.
     */
    public List<HashMap<String, String>> rows;
    private XListView listView;
    
    private DisplayImageOptions options;	
    /**
     * Only PHOTOHRAPH and PHOTOZOOM are used as request codes; onActivityResult compares the
     * result code against NONE.
     */
    public static final int NONE = 0;    
    public static final int PHOTOHRAPH = 1;  
    public static final int PHOTOZOOM = 2; 
    public static final int PHOTORESOULT = 3; 
    public static final int VIDEORESOULT=4;
    public static final String IMAGE_UNSPECIFIED = "image/jpg";   
    /**
     * Camera output file. A fresh timestamped path is assigned each time an option in the picture
     * dialog is chosen.
     */
    private static File pictureFile;
    /**
     * Attachment picked in onActivityResult. When it is non-null, the send button takes the upload
     * path instead of saving text alone.
     */
    Uri photoFile = null;    
    private ImageLoader imageLoader= ImageLoader.getInstance();
   	/**
   	 * Starts at -1 so that leaving before any list has been built returns no result; initList sets
   	 * it to the row count.
   	 */
   	private int mCount = -1;
   	/**
   	 * Address returned by the picture upload. doAdd sends it with the reply, and the handler
   	 * clears it once saveData has built its request.
   	 */
   	private String url;     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sc_reply);	
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		id = getIntent().getStringExtra("id");
		TAG = TAG+id;
		setBackEventForResult();
		
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		msgText = (EditText)findViewById(R.id.chat_text);
		msgText.addTextChangedListener(textWatcher);

		send = (ImageButton)findViewById(R.id.chat_send);		
		msgText.setFilters(new InputFilter[]{new EmojiFilter()});
		setSendEvent();		
		setGuestureEvent(this, R.id.parentframe); //添加无响应手势事件
		setGuestureEvent(this, R.id.listview); //添加无响应手势事件
		showLocalData(TAG);	
		setPictureEvent();
		
		options = ImageUtil.initImageOptions(null, 0);
		if (this.checkNetState()) {			
			fetchData();
		}	
	}
	//返回结果
	private void setBackEventForResult() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//有回复数据时把条数带回
				if (mCount>0){
					Intent intent = getIntent(); // 获取原有的Intent对象
					// mCount > 0 means initList ran on a non-empty list, so rows is non-null here;
					// the caller receives result code 1 with "count".
					intent.putExtra("count", rows.size()); // 向intent对象中传递数据
					setResult(1, intent);
				}
				
				finish();
			}
		});
	}	
    private void fetchData(){
    	showProgress(true);
    	// doQuery builds the body: cmd 40, action 8, for this item in the app's class id.
    	JSONObject json = doQuery().getJsonObject();
    	LogUtil.d(TAG, json.toString());
    	JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", json,
    			new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());						
						showProgress(false);
						// showData rebuilds the list only when the response code is "0". onLoad
						// closes the pull indicators on success and on error alike.
						showData(response.toString());
						onLoad();
					}    				
    			}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
		        		showProgress(false);
		        		LogUtil.d(TAG, error);
						onLoad();
					}
    				
    			});
    	getApp().addToRequestQueue(req);   	
    }
    private void saveData(){
    	showProgress(true);
    	// doAdd reads the input text and the url field right now, so a caller may clear url as
    	// soon as this method returns.
    	JSONObject json = doAdd().getJsonObject();
    	LogUtil.d(TAG, json.toString());    	
    	
    	JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", json,
    			new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {    						
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						// The save response also goes through showData. The input is then cleared
						// and fetchData reloads the whole thread.
						showData(response.toString()); //处理保存数据的结果					
						msgText.setText("");
						onLoad();
						fetchData();
					}
    			}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
		        		showProgress(false);
		        		LogUtil.d(TAG, error);
						onLoad();
					}
    				
    			});
    	getApp().addToRequestQueue(req); 
    }
    private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {  
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        	// The send button is visible only while the input holds at least one character; the
        	// click handler checks Util.isBlank again before sending.
        	if (msgText.getText().toString().length() > 0) {
				send.setVisibility(View.VISIBLE);
			} else {
				send.setVisibility(View.GONE);
			}
        }
      
    };
	/**
	 * 发送短信息：
	 */
	private void setSendEvent() {		
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a network connection, the user gets a toast and nothing is sent.
				if (!Util.isNetWorkAvailable(ParentdetailReplyActivity.this)){
					Util.toast(R.string.no_connection);
				} else {
					if (msgText == null) {
						LogUtil.d("chat", "chat msgText null");
						msgText = (EditText) findViewById(R.id.chat_text);
					}
					String text = msgText.getText().toString();
					// Text is required even when a picture is attached, so a picture without text
					// is never sent.
					if (!Util.isBlank(text)) {
						imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						//隐藏软键盘
						imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0); 
						showProgress(true);
						// With no attachment the reply is posted at once. Otherwise SendDataTask
						// compresses and uploads first, and the reply is posted only after the
						// upload finishes.
						if (photoFile == null)
							saveData();
						else{
							new SendDataTask("2").execute();
						}	
					}
				}
			}
		});
	}
	
	/**
	 * Runs doTask off the UI thread; any exception is only logged.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void>{
		private String opertype;
		
		public SendDataTask(String opertype){
			this.opertype = opertype;
		}
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				doTask(opertype);
			}catch(Exception ex){
				LogUtil.d("login", "send", ex);
			}
			return null;
		}
	}
	private void doTask(String opertype) {
		// Acts only when a picture is attached. Compression and the start of UploadFileTask both
		// happen on this background thread.
		if (photoFile != null)            	
        	sendPicture(photoFile);
	}
	
	private JsonRequest doQuery() {		
		JsonRequest request = new JsonRequest();
		request.put("cmd", "40");
		request.put("action", "8");
		request.put("cid", getApp().getCid());
		request.put("tid", "0");
		request.put("masterid", id);
		request.put("cphotourl", getApp().getMy().getCphotourl());
		return request;
	}
    /**
     * 增加回复数据
     * @return
     */
    private JsonRequest doAdd() {		
		JsonRequest request = new JsonRequest();
		request.put("cmd", "40");
		// Action 7 posts a reply. "url" carries whatever the field holds at this moment: null
		// before any upload, the uploaded address after one, and empty after the handler has
		// cleared it.
		request.put("action", "7");
		request.put("tid", "0");
		request.put("cid", getApp().getCid());
		request.put("masterid", id);
		request.put("content", getEditText(R.id.chat_text));
		request.put("accesstype", "2"); //1网站，2客户端
		request.put("opername", getApp().getMy().getUserName());
		request.put("url", url);
		request.put("oper", "2");
		return request;
	}
    /**
     * Converts each JSON object into a string map and skips entries without "content". An entry
     * that lacks another required key throws; it is logged and dropped, and the loop goes on. A
     * null array gives an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
    	List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
    	if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					if (json.has("content")) {
						hash.put("content" , json.getString("content"));
						hash.put("opername" , json.getString("opername"));
						hash.put("opertime" , json.getString("opertime"));
						// Any accesstype other than "1" is labelled as sent from the client.
						String accesstype = json.getString("accesstype");
						if ("1".equals(accesstype))
							accesstype = "发自网站";
						else
							accesstype = "发自客户端";
						hash.put("accesstype" , accesstype);
						if (json.has("url"))
							hash.put("url" , json.getString("url"));
						if (json.has("cphotourl"))
							hash.put("cphotourl" , json.getString("cphotourl"));
						listvalue.add(hash);
					}					
				} catch (Exception ex) {
					LogUtil.d("lemi", "announce", ex);
				}
			}			
			
		// 对列表进行排序
			if (!listvalue.isEmpty()) {
				// Sorts in ascending order by plain string comparison of opertime. Timestamps come
				// out in time order only if they all share one fixed-width format; for example,
				// "9:05" would sort after "10:00".
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						return object1.get("opertime").compareTo(object2.get("opertime"));
					}
				});
			}
		}
		return listvalue;    	
    }
    private void initList() {
    	if (rows != null){
    		mCount = rows.size();
    		LogUtil.d(TAG, ""+mCount);  
    	}    	
		// The from/to mapping and layout go to SimpleAdapter, but getView inflates its own item
		// layout and fills every field itself.
		ListAdapter adapter = new BlacknumberListAdapter(this, rows, R.layout.sc_announceitem, new String[] { "opertime"}, new int[] { R.id.tv_opertime });
		listView.setAdapter(adapter);
		// Scrolls to the last row, which is the newest reply after the ascending sort.
		listView.setSelection(adapter.getCount()-1);
		if (rows != null && !rows.isEmpty()) {
			listView.setVisibility(View.VISIBLE);			
			RelativeLayout emptyText = (RelativeLayout)this.findViewById(R.id.empty_list_item);
			emptyText.setVisibility(View.GONE);
		} else {
			Util.setEmptyListItemVisible(this, "没有回复评论");
			listView.setVisibility(View.INVISIBLE);
		}

	}
    @Override
	protected void showData(String json) {		
		try {
			JSONObject jo = new JSONObject(json);
			if ("0".equals(jo.getString("code"))) {
				if (jo.has("body") && jo.getJSONArray("body").length() >= 1){
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
					// 存入数据库 
					saveToData(TAG+getApp().getCid(), json);
				}
				else {					
					rows = parseRows(null);
				}
				initList();			
			} 
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}
    /**
     * 照相事件
     */
    private void setPictureEvent() {
    	ImageView picture = (ImageView) findViewById(R.id.iv_camera);
    	picture.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ParentdetailReplyActivity.this)
		    	.setTitle("请选择")
		    	.setSingleChoiceItems(new String[] {"从相片中导入","现在拍照"},
		    		0,
		    		new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog,  int which) {
		    				// Created for both choices, though only the camera choice writes to
		    				// it.
		    				pictureFile = new File(Util.getPictureDir() + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg");
		    				// which is the chosen index. 0 opens the album under PHOTOZOOM; 1
		    				// opens the camera, writing to pictureFile under PHOTOHRAPH.
		    				if (which == 0) {
		    					dialog.dismiss();
				                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				                startActivityForResult(openAlbumIntent, PHOTOZOOM);
		    				} else {
		    					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		    					startActivityForResult(intent, PHOTOHRAPH);
		    					dialog.dismiss();
		    				}
		    				dialog.dismiss();
		    			}
		    		}
		    	)
		    	.setNegativeButton("取消", null)
		    	.show();
			}
    	});
    }
	/**
	 * Opens PictureViewerActivity with the tapped reply's picture address.
	 */
	class lvButtonListener implements View.OnClickListener {
		private String pictureurl;
		public lvButtonListener(String imageurl) {
			pictureurl = imageurl;
		}
		public void onClick(View v) {				
			Intent intent = new Intent(ParentdetailReplyActivity.this, PictureViewerActivity.class);
				intent.putExtra("url", pictureurl);
				intent.putExtra("inout", "in");
				startActivity(intent);
			}	
		}		
	private final class BlacknumberListAdapter extends SimpleAdapter {
		
        private LayoutInflater inflater;
        private List<? extends Map<String, ?>> data;
        
		public BlacknumberListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);        
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.data = data;
		}
        
        /**
         * Reuses rows through ViewHolder. When a row is reused, the image loader's memory cache is
         * cleared before binding.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	
        	if (convertView ==  null) {
        		convertView = inflater.inflate(R.layout.sc_homework_replyitem, null);	        		
        		holder = new ViewHolder();
        		holder.opertime = (TextView)convertView.findViewById(R.id.tv_opertime);
        		holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
        		holder.content = (TextView) convertView.findViewById(R.id.tv_content);
        		holder.opername = (TextView)convertView.findViewById(R.id.tv_username);
        		holder.accesstype = (TextView)convertView.findViewById(R.id.tv_accesstype);
        		convertView.setTag(holder);        		
        	} else {
        		holder = (ViewHolder)convertView.getTag();
        		imageLoader.clearMemoryCache();
        	}
        	//时间进行转换
        	String opertime = (String) data.get(position).get("opertime");
			// The displayed time comes from Util.strToDate with the pattern yyyy-MM-dd HH:mm.
			String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
			holder.opertime.setText(date);        		
    		holder.content.setText((String) data.get(position).get("content"));
    		holder.opername.setText("["+(String) data.get(position).get("opername")+"]"+"　");
    		holder.accesstype.setText((String) data.get(position).get("accesstype")); 
    		if (data.get(position).containsKey("url")) {
				String url = (String) data.get(position).get("url");				
				// Only addresses that begin with "http:" are shown and made tappable. Any other
				// value hides the picture, so a reused row does not keep the previous row's
				// picture.
				if (url!=null && url.startsWith("http:")) {
					setItemVisible(convertView, R.id.iv_image, true);
					showImage(convertView, R.id.iv_image, url, options);					
					holder.image.setOnClickListener(new lvButtonListener(url));
				} else
					setItemVisible(convertView, R.id.iv_image, View.GONE);
			} else
				setItemVisible(convertView, R.id.iv_image, View.GONE);
    		if (data.get(position).containsKey("cphotourl")) {
				String cphotourl = (String) data.get(position).get("cphotourl");				
				// The sender's photo is shown under the same "http:" rule.
				if (cphotourl!=null && cphotourl.startsWith("http:")) {
					setItemVisible(convertView, R.id.iv_friend, true);
					showImage(convertView, R.id.iv_friend, cphotourl, options);					
				} 
			} 
			
        	return convertView;	
        	 
		}
        
		private class ViewHolder {
			public TextView title;
			public TextView opertime;
			public ImageView image;
			public TextView content;
			public TextView opername;
			public TextView accesstype;
		}
	}	
	/**
	 * Compresses the picked image into a new timestamped file with a "C" prefix, bounded by the
	 * screen's width and height, then uploads that file with UploadFileTask.
	 */
	private void sendPicture(Uri photoFile) {    	
		/* 压缩后文件 */
		File saveFile = new File(Util.getPictureDir() + "C" + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg");

		com.norneren.client.util.ImageCompress.CompressOptions options = new com.norneren.client.util.ImageCompress.CompressOptions();
		options.uri = photoFile;
		options.destFile = saveFile;
		
		options.maxWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		options.maxHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		ImageCompress compressTool = new ImageCompress();
		compressTool.compressFromUri(this,  options);
		LogUtil.d("dd", "compress:"+saveFile.getAbsolutePath());
		new UploadFileTask(saveFile.getAbsolutePath()).execute();
	}
    /**
     * 上传文件任务
     *
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {

		private String path;

		public UploadFileTask(String path) {
			this.path = path;
		}
		
		@Override
		protected String doInBackground(String... params) {
			if (Util.isBlank(path)){
				LogUtil.d(TAG, "path null");
				return "";
			} else {

				// Stores the result in the activity's url field from the background thread; doAdd
				// reads it later, when the handler runs.
				url = Util.uploadFile(path, "m", getApp().getCid(),"0");

				return url;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A blank path returns "" and still reaches the handler; a picture whose upload
			// returned nothing stops the reply here.
			if (!Util.isBlank(path) && Util.isBlank(result)) {
				showProgress(false);
				Util.toast(R.string.reply_failed);
				return;
			}
			// On success, posts message 1 with the local path to mListViewHandler, which saves the
			// reply.
			Message msg = mListViewHandler.obtainMessage();
			msg.what = 1;
			msg.obj = path;
			msg.sendToTarget();
		}
	}
    
    Handler mListViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageView ivPicture= null;
			switch (msg.what) {
			case 1:
				Util.toast("图片上传成功！");
				// saveData builds its request before url is cleared below, so the uploaded address
				// is included in the reply.
				saveData();
				ivPicture = (ImageView) findViewById(R.id.iv_picture);
				ivPicture.setVisibility(View.GONE);
				url = "";
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled pick or capture is
		// ignored.
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
				// The camera writes to pictureFile through EXTRA_OUTPUT, so the image is taken
				// from that file rather than from the returned intent.
				photoFile = Uri.fromFile(pictureFile);
				showPicture(photoFile);
			} else if (intent != null){
				if (requestCode == PHOTOZOOM) { // 当选择从文件中获取图片时，显示选中图片
					photoFile = intent.getData();
					showPicture(photoFile);
				}
			}
		}
	}
	/**
	 * Previews the attachment; the handler hides the preview after the upload.
	 */
	private void showPicture(Uri path) {
		ImageView ivPicture = (ImageView) findViewById(R.id.iv_picture);
		ivPicture.setImageURI(path);
		ivPicture.setVisibility(View.VISIBLE);
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}
    @Override
    public boolean onKeyUp(int keyCoder, KeyEvent event){
    	boolean ret = true;
    	if (KeyEvent.KEYCODE_BACK == keyCoder) {
    		if (mCount>0){
    			Intent intent = getIntent(); // 获取原有的Intent对象
    			intent.putExtra("count", rows.size()); // 向intent对象中传递数据
    			setResult(1, intent);			
    		}    		
    		finish();
    		imageLoader.clearMemoryCache();
    	}
    	else
    		ret = super.onKeyUp(keyCoder, event);
    	return ret;
    }	
	@Override
	public void onLoadMore() {			
	}
	/**
	 * Stops both pull indicators and sets the refresh label to "刚刚".
	 */
	private void onLoad() {		
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		fetchData();
	}	
}
