/*
 * Uploads local files to a storage bucket through the Alibaba OSS Android SDK, downloads objects
 * as bytes, and offers two small image helpers. A single static OSS client is built lazily by init
 * or getInstance, and it signs requests with temporary credentials fetched over HTTPS from a token
 * server. Each constructor call runs getInstance, which stores the context, reads the current cid
 * and builds a main-thread handler; uploads read these statics, so one of the two setup calls must
 * have run first. Before an upload, a local table is checked for a URL already recorded for the
 * same file path. After a successful upload, the path and URL are recorded through the handler,
 * and results reach the caller's UploadCallBack.
 */
package com.norneren.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.norneren.client.db.UploadFileBean;
import com.norneren.client.db.UploadFileDao;
import com.norneren.mt.client.LemiApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MyOSSUtil {

	/**
	 * Shared by every instance, overwritten by each init or getInstance call, and used to open
	 * UploadFileDao.
	 */
	private static Context mContext;
	/**
	 * Bucket name used by every put, resumable upload and get request in this class.
	 */
	private String bucket = "mixin";
	/**
	 * Single client shared by all instances; whichever of init or getInstance runs first creates
	 * it, and it is not replaced afterwards.
	 */
	private static OSS oss = null;
	private static String TAG = MyOSSUtil.class.getSimpleName();
	/**
	 * The only message code the handler acts on; any other what value is ignored.
	 */
	private static final int WHAT_INSERT_URL = 1;
	/**
	 * Copied from the app at each getInstance call and stamped on every upload record.
	 */
	private static String cid;
	
	
	private static MyOSSUtil myOSSUtil;
	private static String endpoint = "oss-cn-shenzhen.aliyuncs.com";
	
	/**
	 * Runs getInstance only for its side effects; the returned client is discarded because it is
	 * already kept in the static field.
	 */
	public MyOSSUtil(Context context){
		MyOSSUtil.getInstance(context);
	}
	
	/**
	 * Builds the shared client without setting cid or the handler, so uploads after init alone
	 * still run but skip recording their URL.
	 */
	public static void init(final Context context){
		mContext=context;
		if(oss==null){
			OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {  
			    @Override  
			    public OSSFederationToken getFederationToken() {  
			    	OSSFederationToken federationToken=null;
			    	URL stsUrl;  
			        try {  
			        	stsUrl = new URL("https://sts.example/oss/AppTokenServer");
	                   HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();    
	                   String token = IOUtils.readStreamAsString(conn.getInputStream(), "utf-8");    
	                   JSONObject jsonObjs = new JSONObject(token);  
	                   String ak = jsonObjs.getString("AccessKeyId");    
	                   String sk = jsonObjs.getString("AccessKeySecret");    
	                   String securityToken = jsonObjs.getString("SecurityToken");    
	                   String expiration = jsonObjs.getString("Expiration");   
        		        federationToken= new OSSFederationToken(ak,sk,securityToken,expiration); 
	                   
			        } catch (Exception e) {  
			        	e.printStackTrace();
			        }  
			       
			         return federationToken;
			    }  
		    };
		    // Each request gets 15 s to connect and 15 s per socket read, at most 5 run at once,
		    // and a failed request is retried up to 2 times.
		    ClientConfiguration conf = new ClientConfiguration();
		    conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		    conf.setSocketTimeout(15 * 1000); // socket超时15秒
		    conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		    conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		    oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
		}
	}

	@SuppressLint("HandlerLeak")
	private static Handler handler;

	/**
	 * Refreshes mContext, cid and the handler on every call, then creates the shared client under
	 * the class lock only if none exists, and returns it.
	 */
	public static OSS getInstance(final Context context) {
		mContext = context;
		cid = LemiApp.getInstance().getCid();
		// Bound to the main looper, so the database insert it performs runs on the main thread
		// whatever thread sends the message.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_INSERT_URL:
					// Stores the uploaded file's cid, path and URL so a later upload of the same
					// path can reuse the URL instead of sending the file again.
					if (msg.obj != null && msg.obj instanceof UploadFileBean) {
						UploadFileDao ufDao = new UploadFileDao(mContext);
						UploadFileBean bean = (UploadFileBean) msg.obj;
						boolean status = ufDao.insert(bean);
						ufDao.close();
						LogUtil.i(TAG,status+" -- UploadFileDao insert url : " + bean.getUrl() + "");
					}
				}
			}
		};
		// The lock stops two concurrent getInstance calls from each building a client.
		synchronized (MyOSSUtil.class) {
			if (oss == null) {
				// Same credential fetch as in init: null is returned if the request or JSON
				// parsing fails.
				OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
				    @Override
				    public OSSFederationToken getFederationToken() {
				    	 OSSFederationToken federationToken=null;
				    	URL stsUrl;
				        try {
				        	stsUrl = new URL("https://sts.example/oss/AppTokenServer");
		                   HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
		                   String token = IOUtils.readStreamAsString(conn.getInputStream(), "utf-8");
		                   JSONObject jsonObjs = new JSONObject(token);
		                   String ak = jsonObjs.getString("AccessKeyId");
		                   String sk = jsonObjs.getString("AccessKeySecret");
		                   String securityToken = jsonObjs.getString("SecurityToken");
		                   String expiration = jsonObjs.getString("Expiration");
		        		    federationToken= new OSSFederationToken(ak,sk,securityToken,expiration);
		                   
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
				        
				          return federationToken;
				    }
			    };
			    ClientConfiguration conf = new ClientConfiguration();
			    conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
			    conf.setSocketTimeout(15 * 1000); // socket超时15秒
			    conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
			    conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
				oss = new OSSClient(context.getApplicationContext(), endpoint,
						credentialProvider, conf);
			}
		}
		return oss;
	}

	/**
	 * 上传小文件到OSS
	 * 
	 * @param objectKey 文件命名 
	 * @param url 上传路径
	 * @param uploadFilePath
	 *            待上传文件路径
	 */
	public void uploadToOSS(final String objectKey, final String url,final String uploadFilePath) {
		
		// A non-empty URL already stored for this path short-circuits the upload: the callback
		// gets that URL and no request is sent. The url argument is what gets reported and stored,
		// while objectKey decides where the bytes are written.
		UploadFileDao ufDao = new UploadFileDao(mContext);
		String historyUrl = ufDao.queryUrlByPath(uploadFilePath);
		ufDao.close();
		LogUtil.i(TAG, "upload history url:" + historyUrl);
		if(!TextUtils.isEmpty(historyUrl)){
			if(mCallback!=null){
				mCallback.onSuccess(historyUrl);
			}
			return;
		}

		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, uploadFilePath);
		// 异步上传，可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				// Progress arrives as byte counts, e.g. 51200 of 204800 means a quarter has been
				// sent; the counts are forwarded unchanged.
				Log.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
				if(mCallback!=null){
					mCallback.onProgress(currentSize, totalSize);
				}
			}
		});

		// Returns at once; one of the two callbacks below runs when the put finishes.
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d(TAG, result.getETag());
				Log.d(TAG, result.getRequestId());
				Log.d(TAG, "success! url -- " + url + "");
				// The record is posted to the main-thread handler rather than written here; if
				// getInstance never ran, the handler is null and no record is kept.
				if (handler != null) {
					UploadFileBean bean = new UploadFileBean();
					bean.setCid(cid);
					bean.setPath(uploadFilePath);
					bean.setUrl(url);
					handler.sendMessage(handler.obtainMessage(WHAT_INSERT_URL, bean));
				}
				// Reports the caller-supplied url, not anything taken from the result.
				if(mCallback!=null){
					mCallback.onSuccess(url);
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion,
					ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				// Either exception may be null; both are only logged, and the callback gets
				// onFailure with no details.
				if (serviceException != null) {
					// 服务异常
					Log.e(TAG, "getErrorCode=" + serviceException.getErrorCode());
					Log.e(TAG, "getRequestId=" + serviceException.getRequestId());
					Log.e(TAG, "getHostId=" + serviceException.getHostId());
					Log.e(TAG, "getRawMessage=" + serviceException.getRawMessage());
				}
				if(mCallback!=null){
					mCallback.onFailure();
				}
			}
		});
	}

	/**
	 * 上传大文件到OSS
	 * 
	 * @param uploadFilePath
	 *            待上传文件路径
	 * @param objectKey 文件命名
	 * @param url 上传路径
	 */
	public void uploadLargeFile(final String objectKey, final String url, final String uploadFilePath) {
		
		//先查询是否有重复上传记录
		UploadFileDao ufDao = new UploadFileDao(mContext);
		// Same history lookup as in uploadToOSS, so a path already uploaded by either method is
		// not sent again.
		String historyUrl = ufDao.queryUrlByPath(uploadFilePath);
		ufDao.close();
		LogUtil.i(TAG, "upload history url:" + historyUrl);
		if(!TextUtils.isEmpty(historyUrl)){
			if(mCallback!=null){
				mCallback.onSuccess(historyUrl);
			}
			return;
		}

		// 构造上传请求
		ResumableUploadRequest request = new ResumableUploadRequest(bucket, objectKey, uploadFilePath);
		// 设置上传过程回调
		request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
			@Override
			public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
				Log.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
				if(mCallback!=null){
					mCallback.onProgress(currentSize, totalSize);
				}
			}
		});

		// The SDK splits the file into parts and sends them; success and failure are then handled
		// the same way as in uploadToOSS.
		oss.asyncResumableUpload(request,
				new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
					@Override
					public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
						Log.d(TAG, "success! url -- " + url + "");
						if (handler != null) {
							UploadFileBean bean = new UploadFileBean();
							bean.setCid(cid);
							bean.setPath(uploadFilePath);
							bean.setUrl(url);
							handler.sendMessage(handler.obtainMessage(WHAT_INSERT_URL, bean));
						}
						if(mCallback!=null){
							mCallback.onSuccess(url);
						}
					}

					@Override
					public void onFailure(ResumableUploadRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常
							Log.e(TAG, "getErrorCode=" + serviceException.getErrorCode());
							Log.e(TAG, "getRequestId=" + serviceException.getRequestId());
							Log.e(TAG, "getHostId=" + serviceException.getHostId());
							Log.e(TAG, "getRawMessage=" + serviceException.getRawMessage());
						}
						if(mCallback!=null){
							mCallback.onFailure();
						}
					}
				});
	}

	/**
	 * 根据文件命名objectkey下载oss服务器上的文件，下载结束后才返回
	 * 
	 * @param objectKey 文件命名
	 * @return 下载到的内容（下载失败时为空）
	 */
	public byte[] downLoadFormOSS(String objectKey) {
		// 构造下载文件请求
		GetObjectRequest get = new GetObjectRequest(bucket, objectKey);

		// Filled by onSuccess and read after waitUntilFinished; on failure nothing is written and
		// an empty array is returned.
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// 异步下载，并等待其结束
		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				// 请求成功
				InputStream inputStream = result.getObjectContent();
				// Copies up to 2048 bytes per read until the stream signals end of data with -1.
				byte[] buffer = new byte[2048];
				int len = 0;
				try {
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);

					}
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", "" + serviceException.getErrorCode());
					Log.e("RequestId", "" + serviceException.getRequestId());
					Log.e("HostId", "" + serviceException.getHostId());
					Log.e("RawMessage", "" + serviceException.getRawMessage());
				}
			}
		}).waitUntilFinished();
		// onSuccess has run by now, so the array holds every byte it wrote.
		return outStream.toByteArray();
	}

	/**
	 * Returns null when bytes is null or cannot be decoded; opts, when given, is passed to the
	 * decoder, e.g. to scale the image down.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		Log.e("lyfsInBitmap", "begin");
		Bitmap bitmap = null;

		if (bytes != null) {

			if (opts != null) {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

			} else {

				Log.e("lyfsInBitmap", bytes.toString());

				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} else {
			Log.e("lyfsInBitmap", "bad");
		}

		return bitmap;
	}

	/**
	 * 初始化图片缓存配置
	 * @param displayer 图片样式（圆角，方，圆形）
	 * @param imageRes 默认显示的资源
	 * @return 图片显示配置
	 */
	public static DisplayImageOptions initImageOptions(BitmapDisplayer displayer, int imageRes) {
		// Images are cached in memory and on disk and rotated according to their EXIF data.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true);
		if (displayer != null) {
			builder.displayer(displayer);
		}
		// A resource id of 0 means no placeholder; any other id is shown while loading, for an
		// empty URI and on failure.
		if (imageRes != 0)
			builder.showStubImage(imageRes).showImageForEmptyUri(imageRes).showImageOnFail(imageRes);
		return builder.build();
	}
	
	/**
	 * Each instance holds one callback; setting another replaces it, and uploads already started
	 * report to whichever callback is set when their events arrive.
	 */
	public void setCallBack(UploadCallBack callBack){
		this.mCallback = callBack;
	}
	
	private UploadCallBack mCallback;
	
	/**
	 * Methods are called from the SDK's progress and completion callbacks, or directly on the
	 * calling thread when a stored URL is reused.
	 */
	public interface UploadCallBack{
		
		/**
		 * Receives either the freshly uploaded url or the one previously recorded for the same
		 * path.
		 */
		public void onSuccess(String url);
		
		public void onFailure();
		
		/**
		 * 上传进度回调
		 * @param currentSize 已经上传的大小
		 * @param totalSize 需要上传的总大小
		 */
		public void onProgress(long currentSize, long totalSize);
	}
}
