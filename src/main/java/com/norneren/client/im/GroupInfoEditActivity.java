/*
 * Lets the user edit a group's name, introduction, announcement and picture, then saves them to
 * the server and to local stores. The screen is filled from intent extras. A tapped head image
 * opens a picker, and the album or camera result goes through the system crop screen; the cropped
 * bitmap is shown and written to a file named by captureFilename. On save, the fields are checked
 * first. If a new picture was chosen, an AsyncTask uploads it and posts the returned address to
 * the handler, which continues with saveData; otherwise saveData runs at once with the existing
 * address. A server reply with code "0" updates the group table, the room list and the caller's
 * result intent.
 */
package com.norneren.client.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.RoomBean;
import com.norneren.mt.client.ui.LemiActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.imlib.model.Group;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GroupInfoEditActivity extends LemiActivity {
	private String TAG = GroupInfoEditActivity.class.getSimpleName();
	private String mGroupId;
	private String mGroupName;
	private String mGroupDesc;
	private String mGroupAnn;
	/**
	 * Address of the group picture; it starts from the "photourl" extra and is replaced by the
	 * upload result once an upload returns non-null.
	 */
	private String photourl;
	/**
	 * Set only after a cropped picture arrives; it decides whether saving first uploads the file
	 * or reuses photourl.
	 */
	private boolean updatePhoto = false;
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupinfo_edit);
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.my_default_photo);
		
		setBackEvent();
		setSaveEvent();
		setPhotoMenuEvent();
		
		// Runs after the listeners are attached and fills the views from the extras the caller
		// supplied.
		getGroupInfo();

	}

	private void getGroupInfo() {
		// mGroupId is not checked for null; it is used in the capture filename, the request and
		// the local records.
		mGroupId = getIntent().getStringExtra("mGroupId");

		mGroupName = getIntent().getStringExtra("mGroupName");
		if (mGroupName != null) {
			EditText nameEdit = (EditText) findViewById(R.id.et_name);
			nameEdit.setText(mGroupName);
			// Puts the cursor after the last character so typing appends to the existing name.
			nameEdit.setSelection(mGroupName.length());

		}

		mGroupDesc = getIntent().getStringExtra("mGroupDesc");
		if (mGroupDesc != null) {
			setItemText(R.id.et_groupdesc, mGroupDesc);
		}

		mGroupAnn = getIntent().getStringExtra("mGroupAnn");
		if (mGroupAnn != null) {
			setItemText(R.id.et_groupann, mGroupAnn);
		}
		
		photourl = getIntent().getStringExtra("photourl");
		
		// With no "photourl" extra, the view keeps whatever image the layout gives it.
		if (photourl != null) {
			ImageView myphoto=(ImageView) findViewById(R.id.iv_head);
			ImageLoader.getInstance().displayImage(photourl, myphoto, options);
		}
	}
	
	private void setPhotoMenuEvent() {
		View.OnClickListener clickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMenu();
			}
		};
		
		ImageView newPhotobtn=(ImageView) findViewById(R.id.iv_head);
		newPhotobtn.setOnClickListener(clickListener);
	}

	/**
	 * 打开菜单
	 */
	private void openMenu() {
		// Choosing an item acts at once, so the preselected index 0 only marks the album entry;
		// Cancel closes the dialog without setting captureFilename.
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.photo_options))// 设置顶部标题名称
				.setSingleChoiceItems(new String[] {
						getString(R.string.import_from_album),
						getString(R.string.take_photo_now)}, 0,
						new DialogInterface.OnClickListener() {// 为列表设置监听
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// A new name is made on every choice, for example cid "12" and
								// group "g7" give "12_g7_" plus a 17-digit timestamp and ".jpg".
								// The camera writes to this file, and the crop result is saved and
								// later uploaded from it.
								captureFilename =getApp().getCid()+"_"+mGroupId+"_"+ Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
								
								if (which==0) {// 从相册导入
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											GroupInfoEditActivity.IMAGE_UNSPECIFIED);
									startActivityForResult(intent,
											GroupInfoEditActivity.PHOTOZOOM);
								} else {// 相机拍照
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									
									// The camera stores its full image at this file instead of
									// returning it in the result intent, so onActivityResult
									// rebuilds the same path to find it.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(getApp().getPHOTO_PATH()
											        , captureFilename)));
									
									
									startActivityForResult(intent,
											GroupInfoEditActivity.PHOTOHRAPH);
								}
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, null)
				.show();
	}
	 
	//=======拍照处理开始====================================================================
	    public static final int NONE = 0;
	    /* 拍照 */
	    public static final int PHOTOHRAPH = 1;  
	    /* 选择图库 */
	    public static final int PHOTOZOOM = 2;  
	    /* 选择结果 */
	    public static final int PHOTORESOULT = 3; 
	    /* 文件格式*/
	    public static final String IMAGE_UNSPECIFIED = "image/jpg";  
	    
	    /**
	     * Shared by openMenu, onActivityResult and doUpdate; it must be set by openMenu before any
	     * of the other two use it.
	     */
	    private String captureFilename;//拍摄后保存的照片文件名
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// A cancelled picker, camera or crop leaves the current picture and updatePhoto
	    	// unchanged.
	    	if (resultCode==RESULT_CANCELED){
	    		return;
	    	}
	    	
	    	
	        // Checked before the null-data test because a camera given EXTRA_OUTPUT may return no
	        // intent data; the picture is read from the file instead.
	        if (requestCode == PHOTOHRAPH) {  
	        	File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
	        	startPhotoZoom(Uri.fromFile(picture));
	        }  
	        if (data == null) {      
	            return;      
	        } 
	        
	        // The album picker returns the chosen image's content address as the intent data,
	        // which goes straight to cropping.
	        if (requestCode == PHOTOZOOM) {    
	        	
	            startPhotoZoom(data.getData());     
	        }  
	        
	        if (requestCode == PHOTORESOULT) {       
	        	
	            Bundle extras = data.getExtras();      
	            if (extras != null) {    
	                // The crop screen was asked for return-data, so the cropped bitmap arrives in
	                // the "data" extra rather than as a file.
	                Bitmap photo = extras.getParcelable("data");
	                
	                ImageView newphoto = (ImageView) findViewById(R.id.iv_head);    
	                newphoto.setImageBitmap(photo);  
	              
	                updatePhoto=true;
	                
	                
	                FileOutputStream out;
                    try {
                    	// Overwrites the camera file, if any, with the 147x147 crop at JPEG
                    	// quality 75, so the upload always sends the cropped image.
                    	out = new FileOutputStream(getApp().getPHOTO_PATH() + "/" + captureFilename);
                    	photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    } catch (Exception e) {
                    	 // A failed write still leaves updatePhoto true and the new bitmap on
                    	 // screen.
                    	 showDialogOne(this, getString(R.string.txt_tip), getString(R.string.save_picture_failed)); 
                    	 LogUtil.d("qqt", "error", e);
					}  
	            }    
	        }    
	    	    
	        super.onActivityResult(requestCode, resultCode, data); 
	    }    

	    /**
	     * 启动系统截图程序
	     * @param uri
	     */
	    public void startPhotoZoom(Uri uri) {  
	        // Every picture, from the album or the camera, passes through this crop step and comes
	        // back with request code PHOTORESOULT.
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);  
	        intent.putExtra("crop", "true");    
	        // aspectX aspectY 是宽高的比例   
	        intent.putExtra("aspectX", 1); 
	        intent.putExtra("aspectY", 1);    
	        // outputX outputY 是裁剪图片宽高   
	        intent.putExtra("outputX", 147);    
	        intent.putExtra("outputY", 147);   
	        // Asks for the cropped bitmap in the result extras; a square 1:1 crop is scaled to 147
	        // by 147 pixels.
	        intent.putExtra("return-data", true);    
	        startActivityForResult(intent, PHOTORESOULT);    
	    }
		//=======拍照处理结束====================================================================

	private void setSaveEvent() {
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is copied into mGroupName before checking, so later requests and
				// results use the edited text.
				mGroupName = getEditText(R.id.et_name);
				if(!Util.isText(mGroupName)){
					showDialogOne(GroupInfoEditActivity.this,getString(R.string.txt_tip),getString(R.string.name_contains_illegal_characters_or_empty));  
					return;
				}
				if (Util.isBlank(getEditText(R.id.et_groupdesc))) {
					showDialogOne(GroupInfoEditActivity.this,getString(R.string.txt_tip),getString(R.string.please_enter_group_introduction));  
					return;
				}
				if (Util.isBlank(getEditText(R.id.et_groupann))) {
					showDialogOne(GroupInfoEditActivity.this,getString(R.string.txt_tip),getString(R.string.please_enter_group_announcement));  
					return;
				}

				// Nothing happens when checkNetState reports no network, and no progress is shown
				// in that case.
				if(checkNetState()){
					hideSoftInputView();
					
					showProgress(true);
				    // With a new picture, saving waits for the upload to finish on a worker
				    // thread; without one, the address from the extras is sent unchanged.
				    if (updatePhoto){
						SendDataTask task = new SendDataTask();
						task.execute();
				    }else{
				    	saveData(photourl);
				    }
				}
				
			}
		});
	}
	
	/**
	 * Moves the network upload off the main thread; the result returns through the handler, not
	 * onPostExecute.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				doUpdate();
			} catch (final Exception ex) {
				LogUtil.d("callout", "send", ex);
			}
			return null;
		}
	}
	
	private void doUpdate() {
		// Rebuilds the path written in onActivityResult, so it depends on captureFilename still
		// holding the last crop's name.
		String filename = getApp().getPHOTO_PATH() + "/" + captureFilename;
		String requestURI = "http://www.app-server.example/leme/servlet/FileUpload?mtype=m&cid="
						+ getApp().getCid() + "&tid=0";
		String url = uploadFile(filename, requestURI);
		
		LogUtil.d("my save image", "save photo url=" + url);
		
		// Message.obj carries the uploaded address or null; the handler runs doResult on the
		// thread that created it.
		Message mess = hand.obtainMessage();
		mess.what = 2;
		mess.obj = url;
		hand.sendMessage(mess);
	}
	
	/**
	 * Handles the server reply to saveData; groupPhotourl is the address that was sent, so local
	 * records match the server.
	 */
	private void doResult(JSONObject jo, String groupPhotourl) {
		try {
			// Only the string code "0" counts as success; a missing code throws and is only
			// logged.
			if ("0".equals(jo.getString("code"))) {
				showDialogOneWithClose(this,getString(R.string.txt_tip),getString(R.string.save_success));
												 
				//群简介
				String groupdesc = getEditText(R.id.et_groupdesc);
				
				//编辑保存成功后，更新群组表，包括群组图像。
				GroupInfos groupInfos = new GroupInfos(mGroupId, mGroupName,"1",groupPhotourl,
						getApp().getMyUserid());
				// insertOrReplace keeps a single local row per group id, and the dao is closed
				// right after writing.
				GroupDao dao=new GroupDao(this);
				dao.insertOrReplace(groupInfos);
				dao.close();
				
				//加到客户端群框架中
				RoomBean roomBean = new RoomBean(mGroupId, mGroupName, groupdesc);
				
				roomBean.setPhotourl(groupPhotourl);
				
				//群类型
				roomBean.setGrouptype("1");
				// Updates the in-memory room list with group type "1", the same type written to
				// the table.
				getApp().getMc().addOrReplaceRoom(roomBean);
				
				// A null picture address falls back to a fixed default image address.
				Uri uri=null;
			    if(groupPhotourl==null){			    	
			    	uri = Uri.parse("http://www.app-server.example/pres/photo.png");
			    }else{			    	
			    	uri = Uri.parse(groupPhotourl);
			    }

				new Group(mGroupId, mGroupName, uri);
				
				//通知全部群组更新数据
				Intent intent = new Intent("com.norneren.client.update_new_conversation_data_action");
				// Tells other screens listening for this action to reload group conversation data.
				sendBroadcast(intent);

				Intent resultIntent=new Intent();
				resultIntent.putExtra("mGroupName",mGroupName);
				
				//返回编辑时文本框中的内容
				resultIntent.putExtra("groupdesc", getEditText(R.id.et_groupdesc));
				
				resultIntent.putExtra("groupann", getEditText(R.id.et_groupann));
				resultIntent.putExtra("photourl", groupPhotourl);
				// Result code 1 with the edited texts and picture address lets the caller refresh
				// without asking the server again.
				GroupInfoEditActivity.this.setResult(1,resultIntent);
				
			} else {
				LogUtil.d("msg", jo.toString());
				String code = jo.getString("code");
				LogUtil.d("msg", "code:" + code);
				LogUtil.d("msg", "error-----=========");
				showDialogOne(this, getString(R.string.txt_tip), getString(R.string.save_failed));
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	/**
	 * Handles every handler message; a null address means the upload failed, so the group is not
	 * saved and the progress is hidden.
	 */
	private void doResult(Message msg) {
		String urlString;
		if (msg.obj==null){
			urlString=photourl;
			showProgress(false);
			showDialogOne(this, getString(R.string.txt_tip), getString(R.string.save_failed));
			return;
		}else{
			urlString=(String)msg.obj;
			photourl=urlString;
		}
		saveData(urlString);
	}

	/**
	 * 将数据转成json格式后，发送http请求,返回后调用doResult
	 */
	private void saveData(final String url) {
		// Progress may already be showing from the save click; both listeners below hide it.
		showProgress(true);
		final JsonRequest jsonRequest = doSave(url);
		JSONObject jo = jsonRequest.getJsonObject();
		LogUtil.d(TAG, jo.toString());
		// The listeners below run on the main thread, so doResult can touch views and show
		// dialogs.
		JsonObjectRequest req = new JsonObjectRequest(
				"http://www.app-server.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response,url);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error hides progress and is logged without any dialog.
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});

		getApp().addToRequestQueue(req);
	}

	/**
	 * The parameter shadows the field, so the request carries the address passed in, such as the
	 * fresh upload result.
	 */
	private JsonRequest doSave(final String photourl) {//保存群对象
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "3");
		req.put("tid", "0");

		req.put("cid", getApp().getCid());
		req.put("groupid", mGroupId);

		req.put("groupname", mGroupName);
		req.put("announce", getItemText(R.id.et_groupann));
		req.put("introduction", getItemText(R.id.et_groupdesc));
		req.put("photourl", photourl);
		return req;
	}
	
	/**
	 * Loads "<cid>.jpg" from the photo directory into the head view if that file exists.
	 */
	public void setViewImage() {
		String filename = getApp().getPHOTO_PATH() + "/" + getApp().getCid()
				+ ".jpg";

		File file = new File(filename);
		if (file.exists()) {
			ImageView imageView = (ImageView) findViewById(R.id.iv_head);
			try {
				InputStream inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				imageView.setImageBitmap(bitmap);
				inputStream.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
	}

	// ****************************************************
	// Http上传文件
	// ****************************************************
	public String uploadFile(String uploadFile, String reqUrl) {
		// Returns null if the file is missing or the post throws; doResult(Message) treats null as
		// a failed save.
		File f = new File(uploadFile);
		if (!f.exists()) {
			LogUtil.d(TAG, uploadFile + " not found");
			return null;
		}
		String result = null;
		LogUtil.d(TAG, "upload start");
		try {
			File file = new File(uploadFile);
			FormFile formfile = new FormFile(file.getName(), file, "image",
					"application/octet-stream");
			SocketHttpRequester sender = new SocketHttpRequester();
			
			 // The returned text is used as the new picture address without further checks.
			 result = sender.post(reqUrl, formfile);
			 LogUtil.d(TAG, "upload success,url="+result); 

		} catch (Exception ex) {
			LogUtil.d(TAG, "upload error");
			LogUtil.d("mx", ex);
		}
		LogUtil.d(TAG, "upload end");
		return result;
	}

	/**
	 * Copies the HTTP response body into the given file in 1024-byte chunks; read returns -1 at
	 * the end, which stops the loop.
	 */
	private void getbitmapAndwrite(String imageUri, String filename) {
		try {
			URL myFileUrl = new URL(imageUri);

			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			File file = new File(filename);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			LogUtil.d("lemi", "write file to " + file.getCanonicalPath());

			byte byteArray[] = new byte[1024];
			int readSize = 0;
			while ((readSize = is.read(byteArray)) > 0) {
				bos.write(byteArray, 0, readSize);
			}

			is.close();
			bos.close();
		} catch (IOException ex) {
			LogUtil.d("mx", ex);
		}
	}
	
	//友盟统计
	protected void onResume () {
		// Analytics page tracking is started here and ended in onPause, so the two calls bracket
		// the visible time of this screen.
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.group_info_edit);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.group_info_edit);
	}
	protected void onPause () {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_info_edit);
		MobclickAgent.onPause(this);
	}

	/**
	 * Created with the main thread's looper when the activity is constructed, so the upload result
	 * is handled there.
	 */
	@SuppressLint("HandlerLeak")
		private Handler hand = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					doResult(msg);
				} catch (Exception ex) {
					LogUtil.d("qqt", "login act handle", ex);
				}
			}
		};
}
