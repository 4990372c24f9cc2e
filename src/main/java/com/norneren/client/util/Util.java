/*
 * A grab-bag of static helpers shared across the client: device identity and network checks,
 * toasts, key-value settings, media folders on external storage, gzip compression and HTTP
 * download/upload of message media, relative-date text, image URL rewriting, contact import,
 * push-notification routing and small string and number checks. Several helpers depend on static
 * state that must be set first: setContext stores the Context used by toasts, settings and the
 * phone getters, and setContextScreenVaules fills the screen fields that the layout helpers read.
 * The relative-date family (strToDate, getBeforeTime) delegates final formatting to showTodayTime,
 * getTime and getYearTime. One progress dialog, one overlay view, one reusable Toast and one click
 * timestamp are held in static fields, so each is shared by all callers.
 */
package com.norneren.client.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.InfoBean;
import cc.leme.jf.mt.client.ui.ImagePagerActivity;
import cc.leme.jf.mt.client.ui.TeacherFeedActivity;

import com.norneren.classbrand.activity.ClassBrandAlbumActivity;
import com.norneren.classbrand.activity.ClassBrandVideoActivity;
import com.norneren.client.db.DBManager;
import com.norneren.client.db.PushRemindBean;
import com.norneren.client.db.PushRemindDao;
import com.norneren.course.activity.CourseResultDetailActivity;
import com.norneren.home.QuickFunctionProvider;
import com.norneren.home.activity.OAListActivity;
import com.norneren.home.bean.QuickFunctionBean;
import com.norneren.more.activity.PublishThemeActivity;
import com.norneren.more.activity.SystemMessageActivity;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MessageInfo;
import com.norneren.mt.client.ui.CardlogActivity;
import com.teltaria.mxteacher.gardener.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Util {
    private static String TAG = Util.class.getSimpleName();

    public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory() + "/mxlog";
	
	/**
	 * 应用程序上下文
	 */
	private static Context context;

    /**
     * The single progress dialog shared by every caller; each showProgress call replaces this
     * reference, so hideProgress can only close the most recently shown dialog.
     */
    private static ProgressDialog pd;

    /**
     * Overlay view most recently added by showProgressView; hideProgressView only hides this one.
     */
    private static View dailogView;

    /**
     * Time in milliseconds of the last click accepted by isNotFastDoubleClick; it stays 0 until
     * the first call, so the first click always passes.
     */
    private static long lastClickTime;

    // 离线头像使用的灰度颜色矩阵
    static float[] BT_SELECTED1 = {0.338F, 0.339F, 0.332F, 0.0F, 0.0F, 0.338F, 0.339F, 0.332F, 0.0F, 0.0F, 0.338F,
            0.339F, 0.332F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /**
     * Screen width in pixels, filled by setContextScreenVaules; it stays 0 until then, and the
     * layout helpers that read it depend on that call having run.
     */
    public static int screenWidth = 0;

    public static int screenHight = 0;

    public static int screenDip = 0;
	
	public static Context getContext() {
		return context;
	}

	/**
	 * The stored Context is read by toast, showLongToast, saveProperty, getProperty and the phone
	 * getters; toast and settings calls quietly do nothing while it is null, but getPhoneNum,
	 * getIMEI and getIMSI dereference it directly and need it set first.
	 */
	public static void setContext(Context context) {
		Util.context = context;
	}
	
	/**
	 * 获取手机号码
	 * @return
	 */
	public static String getPhoneNum() {
		// getLine1Number may return null, for example when the SIM does not store its number, so
		// null is turned into an empty string and callers never receive null.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tm.getLine1Number();
		if (phoneNum == null) { phoneNum = ""; } 
		return phoneNum;
	}
	
	/**
	 * 获取手机IMEI号码
	 * @return
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id becomes an empty string, in the same way as the phone number.
		String imei = tm.getDeviceId();
		if (imei == null) { imei = ""; } 
		return imei;
	}
	
	/**
	 * 获取手机的IMSI号码
	 * @return
	 */
	public static String getIMSI() {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber id, for example with no SIM, becomes an empty string.
		String imsi = tm.getSubscriberId();
		if (imsi == null) { imsi = ""; } 
		return imsi;
	}	
	
	/**
	 * 检查网络状态
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
    	// Without a ConnectivityManager the method reports no network instead of failing.
    	if (null == cm) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so a request sent right away can
        // still fail.
        return (info!=null && info.isConnectedOrConnecting());
    }
	
	/**
	 * 判断是否是WIFI
	 * @param context
	 * @return
	 */
	public static boolean isWIFIConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (null == cm) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
    	// Only the active network is checked, so a connected mobile network with WiFi off returns
    	// false, and a WiFi link that is still connecting already returns true.
    	if (info!=null && info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_WIFI) return true;
    	return false;
	}

    public static void toast(int res) {
        // Only this overload falls back to the application context when setContext was never
        // called; the String overloads show nothing in that case.
        if (context == null) context = LemiApp.getInstance().getApplicationContext();
        if (context != null) {
            Toast t = Toast.makeText(context, res, Toast.LENGTH_SHORT);
            t.show();
        }
    }

	/**
	 * 显示消息
	 * @param msg
	 */
	public static void toast(String msg) {
		// No fallback context here: a null context or a null message makes the call a silent
		// no-op.
		if (context != null && msg != null) {
			Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			t.show();
		}
	}

    public static void showLongToast(String text) {
        if (context != null && text != null) {
            Toast t = Toast.makeText(context, text, Toast.LENGTH_LONG);
            t.show();
        }
    }
	
	/**
	 * 存储全局属性值
	 * @param key
	 * @param o
	 */
	public static void saveProperty(String key, Object o) {
		if (context != null) {
			// This preferences file name must match the one used by getProperty and
			// getPropertyInteger, or stored values will not be found.
			SharedPreferences sp = context.getSharedPreferences("com.norneren.mt.client.globalproperty", Context.MODE_PRIVATE);
			// The value's runtime type picks the setter; only String, Long, Boolean, Float and
			// Integer are stored, and any other type, including null or Double, is silently
			// dropped. Each branch uses commit, which writes to disk synchronously before
			// returning.
			if (o instanceof String) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, (String)o);
				editor.commit();
			} else if (o instanceof Long) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(key, (Long)o);
				editor.commit();
			} else if (o instanceof Boolean) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(key, (Boolean)o);
				editor.commit();
			} else if (o instanceof Float) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putFloat(key, (Float)o);
				editor.commit();
			} else if (o instanceof Integer) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(key, (Integer)o);
				editor.commit();
			}
		}
	}
	
	/**
	 * 获取全局属性值
	 * @param key
	 * @param def
	 * @return
	 */
	public static String getProperty(String key, String def) {
		// def is returned both when the key is missing and when no context has been set.
		String value = def;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("com.norneren.mt.client.globalproperty", Context.MODE_PRIVATE);
			value = sp.getString(key, def);
		}
		return value;
	}
	
	/**
	 * 获取全局属性值
	 * @param key
	 * @param def
	 * @return
	 */
	public static int getPropertyInteger(String key, int def) {
		int value = 0;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("com.norneren.mt.client.globalproperty", Context.MODE_PRIVATE);
			value = sp.getInt(key, def);
		}
		return value;
	}	
	
	/**
	 * 获取应用程序目录
	 * @return
	 */
	public static File getHomeDir() {
		File f = null;
		// Returns null when external storage is not mounted, and every sub-folder getter passes
		// that null on. A single mkdir is enough because the storage root already exists.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			f = new File(Environment.getExternalStorageDirectory(), "jf-mixin");
			if (!f.exists()) f.mkdir();
		}
		return f;
	}
	
	public static File getAudioDir() {
		// The home folder is made first so that the mkdir of the child folder has a parent; if
		// storage is unmounted the result stays null and nothing is created. getPictureDir,
		// getVideoDir and getDownloadDir follow the same pattern.
		File f = getHomeDir();
		if (f != null) {
			File d = new File(f, "audio");
			if (!d.exists()) d.mkdir();
			f = d;
		}
		return f;
	}
	
	public static File getPictureDir() {
		File f = getHomeDir();
		if (f != null) {
			File d = new File(f, "picture");
			if (!d.exists()) d.mkdir();
			f = d;
		}
		return f;
	}
	
	public static File getVideoDir() {
		File f = getHomeDir();
		if (f != null) {
			File d = new File(f, "video");
			if (!d.exists()) d.mkdir();
			f = d;
		}
		return f;
	}
	
	public static File getDownloadDir() {
		File f = getHomeDir();
		if (f != null) {
			File d = new File(f, "download");
			if (!d.exists()) d.mkdir();
			f = d;
		}
		return f;
	}	
	
	
	/**
	 * 检查字符串是否有值
	 * @param str
	 * @return value is null or value.length == 0
	 */
	public static boolean isBlank(String str) {
		// Whitespace-only strings count as blank because the length check is taken after trim.
		if (str == null || str.trim().length() == 0) return true;
		return false;
	}
	
	/**
	 * 严格验证手机号 
	 */
	public static boolean checkMobile(String mobile) {
		// The pattern is compiled on every call; it accepts exactly eleven digits that begin with
		// 1. mobile must not be null, because Pattern.matcher throws on null.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobile);
		return m.matches();		
	}
	
	/**
	 * 发送短信
	 * @param context
	 * @param phonenumber
	 * @param content
	 */
	public static void sendMessage(Context context, String phonenumber, String content) {      
		SmsManager smsManager = SmsManager.getDefault();      
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		smsManager.sendTextMessage(phonenumber, null, content, pintent, null);
	}
	

	public static String getOrderId(String mobile) {
		// The id is the mobile number, a hyphen and the current epoch milliseconds, so two calls
		// in the same millisecond with the same number give the same id.
		return mobile + "-" + System.currentTimeMillis();
	}
	
	/**
	 * 获取当前时间字符串
	 * @param patten
	 * @return
	 */
	public static String getNowStr(String patten) {
		// patten is any SimpleDateFormat pattern; the Chinese locale affects localized month and
		// weekday names.
		SimpleDateFormat format = new SimpleDateFormat(patten,Locale.CHINESE);
		return format.format(new Date());
	}
	
	public static void call(Context context,String pno){
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+pno));
        // The call is placed only when CALL_PHONE is already granted; no permission is requested
        // here, so without it the method does nothing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 验证是否为数字
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str, boolean required){
		// Blank input returns the opposite of required: an optional empty field passes, a required
		// one fails.
		if (str == null || str.trim().length() < 1){
			return !required;
		}

		// The star allows an empty match, but blank strings have already returned above, so here
		// at least one non-space character exists and all characters must be digits.
		String numberReg ="^[0-9]*$";
		return str.matches(numberReg);

	}

	public static void setEmptyListItemVisible(Activity activity, String emptyText) {
		// The activity's layout must contain empty_list_item with an empty_text child, or the cast
		// or setText fails. The view is only ever shown here, and only for non-blank text.
		RelativeLayout empty = (RelativeLayout)activity.findViewById(R.id.empty_list_item);
		TextView t = (TextView)empty.findViewById(R.id.empty_text);
		if (!isBlank(emptyText)) {
			t.setText(emptyText);
			empty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps the media type codes used by compressFile to file suffixes: 3 to .jpg, 4 to .3gp, 5 to
	 * .avi; any other code gives null.
	 */
	private static String getContentType(int mediatype) {
		String contentSuffix = null;
		switch (mediatype) {
		case 3:
			contentSuffix = ".jpg";
			break;
		case 4:
			contentSuffix = ".3gp";
			break;
		case 5:
			contentSuffix = ".avi";
			break;
		}
		return contentSuffix;
	}
	
	public static String compressFile(String origFile, int mediatype) {
		String filePath = null;
		// Gzips origFile into the cache folder and returns the new path, or null when storage is
		// unmounted, space is short or an I/O error occurs.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String uploadPath = Environment.getExternalStorageDirectory().getPath() + "/jf-mixin/cache/";

				//判断空间
				if(getAvailableSpace() >= new File(origFile).length()){
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
					// The output name is the current time to the second plus the suffix for
					// mediatype.
					String fileName = format.format(new Date());
					fileName = fileName + getContentType(mediatype);
					File f = new File(uploadPath);
					if (!f.exists()) f.mkdirs();
					try {
						FileInputStream is = new FileInputStream(new File(origFile));
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(uploadPath + fileName), 4 * 1024);
						byte[] buff = new byte[4 * 1024];
						// Data flows from the file through the gzip stream into the 4 KB buffered
						// file stream.
						GZIPOutputStream gzip = new GZIPOutputStream(bos);
						int hasRead = 0;
						while (-1 != (hasRead = is.read(buff))) {
							gzip.write(buff, 0, hasRead);
						}
						bos.flush();
						// gzip.close finishes the compressed stream, writing its trailer, and
						// closes the wrapped stream, so the file is complete only after this line;
						// the later bos.close is then a no-op.
						gzip.close();
						bos.close();
						is.close();
						// filePath is set only after every stream closed without error, so any
						// failure leaves the result null.
						filePath = uploadPath + fileName;
					
					} catch (FileNotFoundException e) {
						LogUtil.d("mx", e);
					} catch (IOException e) {
						LogUtil.d("mx", e);
					} 
				}
			} 
		return filePath;
	}

    /**
     * Picks the local file suffix from the message's mime: audio gives .3gp, video gives .avi and
     * anything else, including null, gives .jpg.
     */
    private static String getType(MessageInfo msg) {
        String t = ".jpg";
        String temp = msg.getMime();
        if("audio".equals(temp))
            t = ".3gp";
        else if("video".equals(temp))
            t = ".avi";
        else
            t = ".jpg";
        return t;
    }

    /**
     * Picks the download sub-folder from the mime in the same way as getType: audio/, video/ or
     * picture/ for anything else.
     */
    private static String getPath(MessageInfo msg) {
        String t = "audio/";
        String temp = msg.getMime();
        if("audio".equals(temp))
            t = "audio/";
        else if("video".equals(temp))
            t = "video/";
        else
            t = "picture/";
        return t;
    }

    /**
     * Returns a path or URL for the media of one message and may write back into that message. For
     * mtype "1", ex1 holds the remote URL, optionally followed by "#" and a local path; a missing
     * local copy is downloaded and the pair is saved to the database. For other mtypes ex1 is a
     * local path and null is returned when it cannot be used.
     */
    public static String dealWithMutilMedia(Context context, ArrayList<MessageInfo> listMsg, int msgIndex) {
        MessageInfo msg = listMsg.get(msgIndex);
        String mediaPath;
        if("1".equals(msg.getMtype())){
            String parentGZIPPath = Environment.getExternalStorageDirectory().getPath() + "/jf-mixin/download/";
            DBManager db = new DBManager(context);
            // Example: "u" gives temp of length 1, meaning nothing is cached yet;
            // "u#/sdcard/x.jpg" gives length 2 with the cached path at index 1.
            String temp[] = msg.getEx1().split("#");
            if(temp.length == 2)
            {
                if(Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)){
                    mediaPath = temp[1];
                    // The cached copy is checked on each call, so a deleted file is downloaded
                    // again.
                    if(!(new File(mediaPath).exists()))
                    {
                        // When body equals mime the file is fetched as-is, otherwise it is treated
                        // as gzip data and decompressed while downloading. Both helpers save under
                        // the media-type sub-folder of the download directory.
                        if(msg.getBody().equals(msg.getMime()))
                            mediaPath = Util.downLoadNormalFile(parentGZIPPath + Util.getPath(msg), Util.getType(msg),  temp[0]);
                        else
                            mediaPath = Util.downLoadCompressFile(parentGZIPPath + Util.getPath(msg), Util.getType(msg),  temp[0]);
                        // A failed download falls back to the remote URL, so callers may receive
                        // either a local path or a URL.
                        if(mediaPath == null)
                            mediaPath = temp[0];
                        else
                        {
                            // ex1 is rewritten to "url#localPath" in the list and in the database,
                            // so later calls take the cached branch.
                            listMsg.get(msgIndex).setEx1(temp[0] + "#" + mediaPath);
                            db.modefyOneMessage(listMsg.get(msgIndex));
                        }
                    }
                }
                else
                    mediaPath = temp[0];
            }
            else{
                // No cached path yet: the mount state is not checked here because both download
                // helpers check it themselves and return null, which again falls back to the URL.
                if(msg.getBody().equals(msg.getMime()))
                    mediaPath = Util.downLoadNormalFile(parentGZIPPath + Util.getPath(msg), Util.getType(msg),  temp[0]);
                else
                    mediaPath = Util.downLoadCompressFile(parentGZIPPath + Util.getPath(msg), Util.getType(msg),  temp[0]);
                if(mediaPath == null)
                    mediaPath = temp[0];
                else
                {
                    listMsg.get(msgIndex).setEx1(temp[0] + "#" + mediaPath);
                    db.modefyOneMessage(listMsg.get(msgIndex));
                }
            }
            // The DBManager opened for mtype "1" is always closed here, whether or not a download
            // happened.
            db.closeDB();
        }
        else{
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)){
                // For other mtypes ex1 must already be a local path, and null is returned when
                // that file is gone or no card is mounted.
                mediaPath = msg.getEx1();
                if(!(new File(mediaPath).exists()))
                {
                    mediaPath = null;
                    LogUtil.d("dealWithMutilMedia", "该多媒体文件丢失!");
                }
            }
            else{
                mediaPath = null;
                LogUtil.d("dealWithMutilMedia", "没有检测到内存卡!");
            }
        }
        return mediaPath;
    }

    /**
     * Downloads httpUrl, gunzips the body on the fly into parentPath under a timestamp name plus
     * suffix, and returns the path, or null on any failure.
     */
    private static String downLoadCompressFile(String parentPath, String suffix, String httpUrl) {
        String filePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            try {
                URL url = new URL(httpUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                
                int contentLen = conn.getContentLength();
                // A negative content length, meaning the server sent none, aborts before any data
                // is read.
                if (contentLen < 0) return null;

                //判断空间
                double requiredSize = contentLen / 0.68;
                // Needed free space is the compressed length divided by 0.68; for example a body
                // of 680 bytes needs 1000 bytes free.
                if(getAvailableSpace() >= requiredSize){
                	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
                	String fileName = format.format(new Date());
                	fileName = fileName + suffix;
                	
                	File f = new File(parentPath);
                	if (!f.exists()) f.mkdirs();
                	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(parentPath + fileName), 4 * 1024);
                	byte[] buff = new byte[4 * 1024];
                	InputStream ims = conn.getInputStream();
                	// Reading through GZIPInputStream means the bytes written are the decompressed
                	// content; a body that is not gzip fails with an IOException and the method
                	// returns null.
                	GZIPInputStream gzip = new GZIPInputStream(ims);
                	int hasRead = 0;
                	while (-1 != (hasRead = gzip.read(buff))) {
                		bos.write(buff, 0, hasRead);
                	}
                	bos.flush();
                	bos.close();
                	gzip.close();
                	ims.close();
                	// The path is set only after the whole body was written and all streams
                	// closed.
                	filePath = parentPath + fileName;
                }
				
			} catch (MalformedURLException e) {
				LogUtil.d("mx", e);
			} catch (IOException e) {
				LogUtil.d("mx", e);
			} 
		} 
		
		return filePath;
	}
	
    /**
     * Same flow as downLoadCompressFile but the body is saved byte for byte, so the free-space
     * check uses the content length directly.
     */
    private static String downLoadNormalFile(String parentPath, String suffix, String httpUrl) {
        String filePath = null;
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		try {
    			URL url = new URL(httpUrl);
    			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    			int contentLen = conn.getContentLength();
    			// An unknown content length aborts the download and returns null.
    			if (contentLen < 0) return null;

                //判断空间
                if(getAvailableSpace() >= contentLen){
                	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
                	String fileName = format.format(new Date());
                	fileName = fileName + suffix;
                	
                	File f = new File(parentPath);
                	if (!f.exists()) f.mkdirs();
                	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(parentPath + fileName), 4 * 1024);
                	byte[] buff = new byte[4 * 1024];
                	InputStream ims = conn.getInputStream();
                            int hasRead = 0;
                	while (-1 != (hasRead = ims.read(buff))) {
                		bos.write(buff, 0, hasRead);
                	}
                	bos.flush();
                	bos.close();
                	ims.close();
                	filePath = parentPath + fileName;
                }
			} catch (MalformedURLException e) {
				LogUtil.d("mx", e);
			} catch (IOException e) {
				LogUtil.d("mx", e);
			} 
		} 
			
    	return filePath;
	}
	
	/**
	 * Free space in bytes on external storage. Both factors are held as long, so a product such as
	 * 4096 bytes times 1,000,000 blocks, above the int range, is still exact.
	 */
	@SuppressWarnings("deprecation")
	private static Long getAvailableSpace(){
		File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
	    StatFs statfs = new StatFs(path.getPath());
	    long blocSize = statfs.getBlockSize();
	    long availaBlock = statfs.getAvailableBlocks();
	    return availaBlock * blocSize;
	}

	/**
	 * Posts a local file through SocketHttpRequester and returns the string its post method
	 * yields, or "" when the path or type is blank, the file is missing or the post throws.
	 */
	public static String uploadFile(String filePath, String type, String cid, String slaveInfo) {
		LogUtil.d("lemi", "upload:" + String.format("%s,%s", filePath, type));
        String resultUrl = "";
        if(!isBlank(filePath) && !isBlank(type))
        {
            File f = new File(filePath);
            if(!f.exists())
            {
                LogUtil.d("upload", filePath + " not found");
                return resultUrl;
            }
            String actionUrl = "";
            // type picks the query string: "t" sends cid and slaveInfo as tid, "m" and "c" send
            // cid with tid 0; any other type leaves actionUrl empty.
            if(type.equalsIgnoreCase("t"))
            {
                actionUrl = "http://www.server.example/leme/servlet/FileUpload" + String.format("?mtype=t&cid=%s&tid=%s", cid, slaveInfo);
            }
            else if(type.equalsIgnoreCase("m"))
            {
                actionUrl = "http://www.server.example/leme/servlet/FileUpload" + String.format("?mtype=m&cid=%s&tid=0", cid);
            }
            else if(type.equalsIgnoreCase("c"))
            {
                actionUrl = "http://www.server.example/leme/servlet/FileUpload" + String.format("?mtype=c&cid=%s&tid=0", cid);
            }
            LogUtil.d("upload", "upload start");
			try {
				FormFile formfile = new FormFile(f.getName(), f, "image", "application/octet-stream");
				SocketHttpRequester sh = new SocketHttpRequester();
				resultUrl = sh.post(actionUrl, formfile);
				LogUtil.d("upload", "upload success,url=" + resultUrl);
			} catch (Exception e) {
				LogUtil.d("upload","upload error");
				LogUtil.d("mx", e);
			}
            LogUtil.d("upload", "upload end");
        }
        else
            LogUtil.d("lemi", "path null or type null");
		return resultUrl;
	}

	/**
	 * 判断时间是否已过
	 * 
	 * @param time
	 * @param formatStr
	 * @return
	 */
	public static boolean isPast(String time, String formatStr) {
		// Returns true only when time parses and lies strictly before now; empty time and
		// unparsable text both give false.
		boolean flag = false;
		try {
			if (TextUtils.isEmpty(formatStr)) {
				// An empty format falls back to "yyyy-MM-dd HH:mm".
				formatStr = "yyyy-MM-dd HH:mm";
			}
			if (TextUtils.isEmpty(time)) {
				return flag;
			}
			DateFormat d = new SimpleDateFormat(formatStr);
			long t = 0;
			Date date = d.parse(time);
			t = date.getTime();
			long currTime = new Date().getTime();
			if (t < currTime) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static void showNetImage(ImageView iv, String pid, LemiApp app) {
		// Reads the photo named after pid from the app photo folder; a missing file shows the
		// placeholder, and decode errors are only logged.
		String photoPath = app.getPHOTO_PATH() + "/" + pid + ".jpg";
		File file = new File(photoPath);
		if(!file.exists()) {
			iv.setImageResource(R.drawable.ic_locate_photo);
		}
		else {
			try {
				InputStream ins = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(ins);
				iv.setImageBitmap(bmp);
				ins.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
	}
	
	public static void showNetImage(Context context, ImageView iv, String pid, LemiApp app, String type) {
		// An empty pid is turned into "1", so the path never ends in a bare "/.jpg".
		pid = pid.equals("") ? (pid + "1") : pid;
		String photoPath = app.getPHOTO_PATH() + "/" + pid + ".jpg";
		File file = new File(photoPath);
		if(!file.exists()) {
			if(type.equals("online"))
			{
				Drawable myImage = context.getResources().getDrawable (R.drawable.ic_locate_photo);
				// mutate gives this drawable its own state, so clearing or setting a colour filter
				// does not change the same resource shown in other views.
				myImage.mutate();
			    myImage.clearColorFilter();
			    
				iv.setImageDrawable(myImage);
			}
			else if(type.equals("offline"))
			{
				Drawable myImage = context.getResources().getDrawable (R.drawable.ic_locate_photo);
				myImage.mutate();
			    myImage.clearColorFilter();
			    
				iv.setImageDrawable(myImage);
				// The colour matrix in BT_SELECTED1 is applied only for "offline"; a type other
				// than "online" or "offline" sets no image at all.
				iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED1));	    
			}
		}
		else {
			try {
				InputStream ins = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(ins);
				BitmapDrawable draw = new BitmapDrawable(bmp);
				if(type.equals("online"))
				{
					draw.mutate();
				    draw.clearColorFilter();
					iv.setImageDrawable(draw);
				}
				else if(type.equals("offline"))
				{
					draw.mutate();
				    draw.clearColorFilter();
					iv.setImageDrawable(draw);
					iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED1));
				}
				ins.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
	}
		
	/**
	 * Downloads and decodes url on the calling thread, which Android forbids on the main thread,
	 * then sets the bitmap on imageView.
	 */
	public static void showNetImage(String url, ImageView imageView, boolean isCompute) {
		try {
			if (!isBlank(url)) {
				Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
				if (bmp != null) {
					int w = imageView.getWidth();
					int h = imageView.getHeight();
					// With isCompute the target size is the bitmap's own size, so the scaling
					// below keeps the image as it is; otherwise the view's current size is used.
					if(isCompute)
					{
						w = bmp.getWidth();
						h = bmp.getHeight();
					}
					
					//宽或高没值时使用原图
					if (w != 0 && h != 0) {
						// The view's size is 0 before layout; in that case this scaling is skipped
						// and the original bitmap is shown.
						bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
					}
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
					}
				}
			}
		} catch (MalformedURLException e) {
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("mx", e);
		} 
	}
    
    /**
     * POSTs req.toString() as UTF-8 and returns the response body; it returns "" when no network
     * is available or when the request fails, since the catch only logs.
     */
    public static String sendRequestToServer(Context c, JsonRequest req) throws Exception {
        String respString = "";
        DefaultHttpClient hc = null;
        if(!isNetWorkAvailable(c))
        {
            LogUtil.d("sendRequestToServer","sendRequestToServer fail,disconnect..");
            return respString;
        }
        try{
            HttpParams params=new BasicHttpParams();
            // Both connect and read time out after 10 seconds, so a stalled server blocks the
            // calling thread for at most about that long per phase.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            hc = new DefaultHttpClient(params);
            StringEntity se = new StringEntity(req.toString(), "utf-8");
            HttpPost request = new HttpPost("http://www.server.example/jsonclient");
            request.setEntity(se);
            // Asking the server to close the connection matches the per-call client, which is shut
            // down in finally.
            request.setHeader("Connection","close");
            HttpResponse response = hc.execute(request);
            respString = EntityUtils.toString(response.getEntity());
            LogUtil.d("msg", "resp is" + respString.toString());
        } catch (Exception e)
        {
            LogUtil.d("lemi", "send request to server", e);
        } finally {
            // A new client is built for every call, so its connection manager is shut down on
            // every path to release sockets.
            if(hc != null && hc.getConnectionManager() != null)
                hc.getConnectionManager().shutdown();
        }
        return respString;
    }

    /**
     * Shows a non-cancelable dialog, with a default loading text when message is null; it must be
     * closed with hideProgress.
     */
    public static void showProgress(Activity activity, String message) {
        Activity parent = activity;
        // Climbs getParent to the outermost activity and attaches the dialog there.
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        // Any dialog already shown is not closed; only the reference is replaced, so it can no
        // longer be hidden through hideProgress.
        pd = new ProgressDialog(parent);
        if (message == null) {
            pd.setMessage("努力加载中……请稍等");
        } else {
            pd.setMessage(message);
        }
        pd.setCancelable(false);
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    /**
     * Unlike the other overload this attaches to activity itself and stays back-cancelable; only a
     * touch outside is controlled by canceledOnTouchOutside.
     */
    public static void showProgress(Activity activity, String message, boolean canceledOnTouchOutside) {
        pd = new ProgressDialog(activity);
        if (message == null) {
            pd.setMessage("努力加载中……请稍等");
        } else {
            pd.setMessage(message);
        }
        pd.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    public static void hideProgress() {
        if (pd != null && pd.isShowing()) {
            // cancel also dismisses the dialog; nothing happens when no dialog was shown or it is
            // already gone.
            pd.cancel();
        }
    }

    /**
     * Adds a full-window loading overlay to the outermost activity's window; message replaces the
     * layout's text only when it is not blank.
     */
    public static void showProgressView(Activity activity, String message) {
        Activity parent = activity;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        Window window = parent.getWindow();
        dailogView = window.getLayoutInflater().inflate(R.layout.common_loading2, null);
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Each call adds a new view to the content area, and hideProgressView only hides the last
        // one, so an earlier overlay stays visible.
        window.addContentView(dailogView, ll);
        TextView textView = (TextView) dailogView.findViewById(R.id.pb_loading_message);
        if (message != null && !message.trim().isEmpty()) {
            textView.setText(message);
        }
    }

    public static void hideProgressView() {
        if (dailogView != null && dailogView.getVisibility() == View.VISIBLE) {
            // The view is set to GONE but stays attached to the window.
            dailogView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the whole file into memory or returns null on any error; the length is cast to int, so
     * files above the int range do not fit.
     */
    private static byte[] getFileBytes(File file) {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			int bytes = (int) file.length();
			byte[] buffer = new byte[bytes];
			int readBytes = bis.read(buffer);
			// A single read must fill the buffer; a short read is turned into an exception, which
			// the catch below turns into null.
			if (readBytes != buffer.length) {
				throw new IOException("Entire file not read");
			}
			return buffer;
		} catch (Exception e) {
			LogUtil.d("mx", e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					LogUtil.d("mx", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes bm as a JPEG at quality 100 to fileName, replacing any existing file; I/O errors
	 * reach the caller.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {		
		LogUtil.d("saveFile","save photoimage,fileName="+fileName);
		File headFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(headFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
		LogUtil.d("saveFile","saveFile,fileName="+fileName);
	}

	//去掉jid中@后面的字符串
	public static String getIdByJid(String jid) {
		// Example: "abc@host/res" gives "abc"; null stays null and a string without "@" is
		// returned unchanged.
		String str = jid;
		if(jid == null)
			str = null;
		else if(str.contains("@"))
			str = str.substring(0, str.indexOf("@"));
		
		return str;
	}
	
	//去掉jid中/后面的字符串
	public static String getUserByJid(String jid) {
		// Example: "abc@host/res" gives "abc@host"; only the part from the first "/" on is
		// removed.
		String str = jid;
		if(jid == null)
			str = null;
		else if(str.contains("/"))
			str = str.substring(0, str.indexOf("/"));
		
		return str;
	}

	//判断是不是数字,有可能从平台发过来的是null
	public static boolean isNumber(String str) {
		// True only for strings of at least three characters that are all ASCII digits, so "123"
		// passes and "12" fails.
		boolean ret = false;
		if(str != null && str.length() >= 3)
		{
			String s = "0123456789";
			int i = 0;
			for(; i < str.length(); i++)
			{
				if(s.indexOf(str.charAt(i)) < 0)
					break;
			}
			if(i == str.length())
				ret = true;
		}
		return ret;
	}
	
	/**
	 * One or more ASCII digits; unlike isNumber(String) there is no minimum length, so "7" passes.
	 */
	public static boolean isNumberString(String string) {
		if(string == null) {
			return false;
		} else if(string.length() == 0) {
			return false;
		}else {
			String regularExpression = "^[0-9]+$";
			return string.matches(regularExpression);
		}
	}
	
	/**
     * 把文本中的表情标记替换为表情图片: 如 :-face01 显示的就是 face01 表情图片
     */

    private final static String FACE_TAG = ":-face";

    /**
     * Scans content for the face tag and puts an image span over each match whose name is a
     * drawable resource; text with no match or an unknown name is left as plain text.
     */
    public static SpannableString txt2Img(Context context, String content) {
    	SpannableString ss = new SpannableString(content);
    	int startIdx = 0;
        
    	while (true) {
            int begin = content.indexOf(FACE_TAG, startIdx);
            if (begin == -1) break;
            // The next search starts one character after this match, so the loop always moves
            // forward; begin keeps the match position.
            startIdx = begin + 1;
            begin = startIdx - 1;
            // A tag is the six-character prefix plus two more characters, eight in total.
            int end = begin + FACE_TAG.length() + 2;
            // A tag cut off at the end of the text stops the scan.
            if (end > content.length()) break;
            // Skipping the first two characters of the prefix leaves the resource name; for
            // ":-face01" the name is "face01".
            String phrase = content.substring(begin + 2, end);
            try {
                // The name is looked up as a static field of R.drawable; a missing field throws
                // NoSuchFieldException, which is only logged.
                Field f = R.drawable.class.getDeclaredField(phrase);
                int id = f.getInt(R.drawable.class);
                Drawable d = context.getResources().getDrawable(id);
                if (d != null) {
                    // ImageSpan needs bounds set, so the drawable's intrinsic size is used.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(span, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }            
            } catch (SecurityException e) {
            	LogUtil.d("mx", e);
            } catch (NoSuchFieldException e) {
            	LogUtil.d("mx", e);
            } catch (IllegalArgumentException e) {
            	LogUtil.d("mx", e);
            } catch (IllegalAccessException e) {
            	LogUtil.d("mx", e);
            }
        }
        return ss;
    }
	
    public static String getCurrentTime(String simpleDateFormat) {
		Date sentdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormat, Locale.CHINESE);
		return sdf.format(sentdate);
	}

    //获取一个六位数的验证码
	public static String getAuthCode() {
		StringBuilder string = new StringBuilder();
		// Builds six independent digits from SecureRandom; as a string, leading zeros are kept, so
		// "004213" can occur.
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			string.append(random.nextInt(10));
		}
		return string.toString();			
	}
	/**
	 * 解析接口返回的State值
	 * @param inStream
	 * @return
	 */
	public static int getStateFromNetInterface(InputStream inStream) {
		// Pull-parses XML from inStream and returns the integer text of the first State element,
		// or 0 when none is found or parsing fails.
		int state = 0;
		XmlPullParser xmlPull = Xml.newPullParser();
		if (xmlPull != null) {
			try {
				xmlPull.setInput(inStream, "utf-8");
				int eventType = xmlPull.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (xmlPull.getName().equals("State")) {
							// Moves to the text event inside State; text that is not an integer
							// throws NumberFormatException, which the catches below do not handle.
							eventType = xmlPull.next();
							state = Integer.parseInt(xmlPull.getText());
						}
						break;

					case XmlPullParser.END_TAG:
						if (xmlPull.getName().equals("State")) {
							// Returning at the closing State tag stops reading without consuming
							// the rest of the document.
							return state;
						}
						break;
					default:
						break;
					}
					eventType = xmlPull.next();
				}
			} catch (XmlPullParserException e) {
				LogUtil.d("mx", e);
			} catch (IOException e) {
				LogUtil.d("mx",e);
			}

		}
		return state;
	}
	/**
	 * 请求url并返回响应内容
	 * @param urlStr
	 * @return
	 */
	public static String getStringFromNetInterface(String urlStr) {
		// Returns the body of a GET on urlStr, or null on a protocol or I/O failure; a malformed
		// urlStr makes URI.create throw.
		String ress = null;
		URI uri = URI.create(urlStr);
		
		HttpGet httpGet = new HttpGet(uri);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			ress = EntityUtils.toString(httpResponse.getEntity());
			// The client is shut down only after a successful read.
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("mx", e);
		}
		
		return ress;
	}

	//动态获取http路径，或者真实路径
	public static String getUrl(String realUrl) 
	{
		String url = realUrl;
		String temp[] = realUrl.split("#");
		if(temp.length == 2)
			url = "file://" + temp[1];
		else if(!realUrl.startsWith("http"))
			url = "file://" + realUrl;

		return url;
	}
	
    public static String getTempFileName() {
    	// Fixed location of the update package inside the app photo folder.
    	return LemiApp.getInstance().getPHOTO_PATH() + "/lemiupdate.apk";
    }

	/**
	 * 根据传入的ID获取本地的图片（Bitmap对象）
	 * @param id
	 * @param app
	 * @return
	 */
	public static Bitmap getChildPhotoImage(String id, LemiApp app) {
		// Same file naming as showNetImage, but returns the decoded bitmap, or null when the file
		// is missing or cannot be read.
		Bitmap bmp = null;
		String photoPath = app.getPHOTO_PATH() + "/" + id + ".jpg";
		File file = new File(photoPath);
		if(file.exists()) {
			try {
				InputStream ins = new FileInputStream(file);
				bmp = BitmapFactory.decodeStream(ins);
				ins.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
		return bmp;
	}

	/**
	 * 根据传入的日期String类型，转换星期
	 * @param inputSTime 输入的日期，长度不足15时原样返回
	 * @param format 日期的格式
	 * @return
	 */
	 public static String strToWeekday(String inputSTime,String format) {
		   
		 // Only strings of at least 15 characters are parsed with format and turned into a weekday
		 // name; shorter strings come back unchanged.
		 if (inputSTime.length() >= 15) {
        	DateFormat dd = new SimpleDateFormat(format);
        	Date date = null;
        	try {
        		date = dd.parse(inputSTime);
        	} catch (ParseException e) {
				LogUtil.d("strtodate", e);
        	}
            String weekDaysName[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",   
                    "星期六" };   
            String weekDaysCode[] = { "0", "1", "2", "3", "4", "5", "6" };   
            Calendar calendar = Calendar.getInstance();   
            calendar.setTime(date);   
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
            // array starting with Sunday.
            int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    		inputSTime = weekDaysName[intWeek];
		 }
		return inputSTime;   
		   
    }   

	 /**获取年的第几天 
	 */ 
	public static String  getDayOfYear(){
		Calendar calendar = Calendar.getInstance();
   		// Day of the current year as text, from 1 up to 365 or 366.
   		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
   	    return String.valueOf(dayOfYear);
	}

	private static Random random;
	
	/**
	 * Returns a random number from 1 to 366 as text; the Random is created on first use and then
	 * reused.
	 */
	public static String getRandomTxt() {
		if (null == random) {
			random = new Random();
		}
		return String.valueOf(random.nextInt(366) + 1);
	}
	
	/**
	 * Reads a string meta-data entry from the app's manifest; it returns null for a null argument,
	 * a missing key or a missing package.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	public static boolean hasBind(Context context) {
		// Any stored value other than "ok", ignoring case, counts as not bound, and so does no
		// value.
		String flag = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
		return "ok".equalsIgnoreCase(flag);
	}

	/**
	 * Stores "ok" or "not" in the default preferences, the value hasBind reads.
	 */
	public static void setBind(Context context, boolean flag) {
		String flagStr = "not";
		if (flag) {
			flagStr = "ok";
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bind_flag", flagStr);
		editor.commit();
	}
	
	 /**
	  * Splits on every comma, keeping empty parts: "a,,b" gives [a, "", b] and "a," gives [a, ""].
	  * null or an empty string returns null rather than an empty list.
	  */
	 public static List<String> getTagsList(String originalText) { 
	     if (originalText == null || originalText.equals("")) {  
	        return null;  
	      }  
	     List<String> tags = new ArrayList<String>();  
	     int index = originalText.indexOf(',');  
	     while (index != -1) {  
	    	 String tag = originalText.substring(0, index);  
	         tags.add(tag);  
	         originalText = originalText.substring(index + 1);  
	         index = originalText.indexOf(',');  
	     }  
	     tags.add(originalText);  
	     return tags; 
	 } 
	 
	 public static String getLogText(Context context) {
	   	// Stored log text from the default preferences; "" when none has been saved.
	   	return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	 }
	  
	 public static void setLogText(Context context, String text) {
	   	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	   	SharedPreferences.Editor editor = sp.edit();
	   	editor.putString("log_text", text);
	   	editor.commit();
	 }
	 
	 /***
	  * 转换当前日期，如果是今天就显示今天，如果昨天就显示昨天，如果是前天 显示前天
	  * showFormat 为0时附带显示具体时间
	  */
	 public static String strToDate(int showFormat, String dateStr,String formatStr1) {
			// Turns a date string into today, yesterday or the day-before-yesterday label, with
			// the clock time when showFormat is 0, or into a plain date otherwise. Empty input
			// comes back unchanged.
			String result = dateStr;
			if (TextUtils.isEmpty(dateStr)) {
				return result;
			} else if (dateStr.length() >= 15) {
				if (TextUtils.isEmpty(formatStr1)) {
					formatStr1 = "yyyy-MM-dd HH:mm";
				}
				DateFormat dd = new SimpleDateFormat(formatStr1, Locale.CHINA);
				Date date = null;
				result = "";
				try {
					date = dd.parse(dateStr);
					long timestamp = date.getTime();
					Calendar nowcalendar = Calendar.getInstance();
					Calendar rightNowCalendar = Calendar.getInstance();
					rightNowCalendar.setTime(date);
					int year = rightNowCalendar.get(Calendar.YEAR);
					int month = rightNowCalendar.get(Calendar.MONTH);
					int day = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
					int hour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);
					int nowYear = nowcalendar.get(Calendar.YEAR);
					int nowMonth = nowcalendar.get(Calendar.MONTH);
					int nowDay = nowcalendar.get(Calendar.DAY_OF_MONTH);
					if (year == nowYear) {
						if (month == nowMonth) {
							// The day difference is used only within the same year and month; a
							// date one day before today in the previous month goes to getTime
							// instead of the yesterday label.
							int temp = nowDay - day;
							switch (temp) {
							case 0:
								result = showFormat == 0 ? showTodayTime(hour,
										timestamp) : "今天";
								break;
							case 1:
								result = showFormat == 0 ? "昨天 "
										+ showTodayTime(hour, timestamp) : "昨天";
								break;
							case 2:
								result = showFormat == 0 ? "前天 "
										+ showTodayTime(hour, timestamp) : "前天";
								break;
							default:
								// Three or more days back in this month, or a later day, is shown
								// without the year via getTime, with no day suffix.
								result = getTime(timestamp,showFormat,false);
								break;
							}
						} else {
							result = getTime(timestamp,showFormat,false);
						}
					} else {
						 // Any other year is shown with the year through getYearTime.
						 result = getYearTime(timestamp, showFormat);
					}

				} catch (ParseException e) {
					Log.d("strtodate", e.getLocalizedMessage());
				}
			}
			return result;
		}
	
    /**
     * Same rules as the three-argument version, but empty input returns "" and hasDay is passed to
     * getTime, choosing between the day character and trailing spaces.
     */
    public static String strToDate(int showFormat, String dateStr,String formatStr1,boolean hasDay) {
		String result = dateStr;
		if (TextUtils.isEmpty(dateStr)) {
			return "";
		} else if (dateStr.length() >= 15) {
			if (TextUtils.isEmpty(formatStr1)) {
				formatStr1 = "yyyy-MM-dd HH:mm";
			}
			DateFormat dd = new SimpleDateFormat(formatStr1, Locale.CHINA);
			Date date = null;
			result = "";
			try {
				date = dd.parse(dateStr);
				long timestamp = date.getTime();
				Calendar nowcalendar = Calendar.getInstance();
				Calendar rightNowCalendar = Calendar.getInstance();
				rightNowCalendar.setTime(date);
				int year = rightNowCalendar.get(Calendar.YEAR);
				int month = rightNowCalendar.get(Calendar.MONTH);
				int day = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
				int hour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);
				int nowYear = nowcalendar.get(Calendar.YEAR);
				int nowMonth = nowcalendar.get(Calendar.MONTH);
				int nowDay = nowcalendar.get(Calendar.DAY_OF_MONTH);
				if (year == nowYear) {
					if (month == nowMonth) {
						int temp = nowDay - day;
						switch (temp) {
						case 0:
							if (showFormat == 0) {
								result = showTodayTime(hour,
										timestamp);
							} else {
								result = "今天";
							}

							break;
						case 1:
							if (showFormat == 0) {
								result = "昨天 "
										+ showTodayTime(hour, timestamp);
							} else {
								result = "昨天";
							}
							break;
						case 2:
							if (showFormat == 0) {
								result = "前天 "
										+ showTodayTime(hour, timestamp);
							} else {
								result = "前天";
							}
							break;
						default:
							result = getTime(timestamp,showFormat,hasDay);
							break;
						}
					} else {
						result = getTime(timestamp,showFormat,hasDay);
					}
				} else {
					result = getYearTime(timestamp, showFormat);
				}
			} catch (ParseException e) {
				Log.d("strtodate", e.getMessage());
			}

		}

		return result;
	}
	
    /**
	 * 转换当前日期，如果是今天就显示今天，如果是昨天就显示昨天，如果是前天 显示前天，不是今年按formatStr显示
	 */
	@SuppressLint("SimpleDateFormat")
	public static String strToDate(int showFormat, long ctime,String formatStr) {
		// Epoch-millisecond variant: 0 means no time and gives "". Dates in another year use
		// formatStr instead of getYearTime.
		String result = null;
		if (ctime == 0) {
			return "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date date = new Date(System.currentTimeMillis());
			Date otherDay = new Date(ctime);
			// Both dates are formatted as yyyy-MM-dd and split, so the year, month and day are
			// compared as text parts.
			String[] dateStr = sdf.format(date).split("-");
			String[] weekDays = sdf.format(otherDay).split("-");
			Calendar rightNowCalendar = Calendar.getInstance();
			rightNowCalendar.setTime(otherDay);
			int hour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);
			if (dateStr[0].equals(weekDays[0])) {
				if (dateStr[1].equals(weekDays[1])) {
					// Example: today day 15 and ctime day 13 give 2, the day-before-yesterday
					// label, with the time added when showFormat is 0.
					int temp = Integer.parseInt(dateStr[2])
							- Integer.parseInt(weekDays[2]);
					switch (temp) {
					case 0:
						result = showFormat == 0 ? showTodayTime(hour, ctime)
								: "今天";
						break;
					case 1:
						result = showFormat == 0 ? "昨天 "
								+ showTodayTime(hour, ctime) : "昨天";
						break;
					case 2:
						result = showFormat == 0 ? "前天 "
								+ showTodayTime(hour, ctime) : "前天";
						break;
					default:
						result = getTime(ctime,showFormat,false);
						break;
					}
				} else {
					result = getTime(ctime,showFormat,false);
				}
			} else {
				// formatStr must be a valid pattern; it is used only for dates in another year.
				DateFormat dd = new SimpleDateFormat(formatStr);
				result = dd.format(otherDay);
			}

		}
		return result;
	}
	
	/**
	 * 转换当前日期，如果是今天就显示今天，如果是昨天就显示昨天，如果是前天 显示前天
	 */
	@SuppressLint("SimpleDateFormat")
	public static String strToDate(int showFormat, long ctime,
			String formatStr, boolean hasDay) {
		// Same as the previous overload, except that another year goes to getYearTime and hasDay
		// reaches getTime.
		String result = null;
		if (ctime == 0) {
			return "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(System.currentTimeMillis());
			Date otherDay = new Date(ctime);
			String[] dateStr = sdf.format(date).split("-");
			String[] weekDays = sdf.format(otherDay).split("-");
			Calendar rightNowCalendar = Calendar.getInstance();
			rightNowCalendar.setTime(otherDay);
			int hour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);
			if (dateStr[0].equals(weekDays[0])) {
				if (dateStr[1].equals(weekDays[1])) {
					int temp = Integer.parseInt(dateStr[2])
							- Integer.parseInt(weekDays[2]);
					switch (temp) {
					case 0:
						result = showFormat == 0 ? showTodayTime(hour, ctime)
								: "今天";
						break;
					case 1:
						result = showFormat == 0 ? "昨天 "
								+ showTodayTime(hour, ctime) : "昨天";
						break;
					case 2:
						result = showFormat == 0 ? "前天 "
								+ showTodayTime(hour, ctime) : "前天";
						break;
					default:
						result = getTime(ctime,showFormat,hasDay);
						break;
					}
				} else {
					result = getTime(ctime,showFormat,hasDay);
				}
			} else {
				result = getYearTime(ctime, showFormat);
			}

		}
		return result;
	}
	
	/**
	 * 根据传入的时间返回今天、昨天或前天，更早的原样返回
	 */
	public static String getBeforeTime2(String inputDate){
		// Unlike getBeforeTime, this compares plain elapsed time in 24-hour steps, so 30 hours ago
		// is yesterday even if the date is two days back. Future times and times three or more
		// days back are returned unchanged.
		if (TextUtils.isEmpty(inputDate)) {
			return "";
		}
		// The pattern is guessed from the text itself by getDateFormat.
		String formatStr = getDateFormat(inputDate);
		DateFormat d = new SimpleDateFormat(formatStr);
		long t = 0;
		long cutTime = System.currentTimeMillis();
		try {
			t = d.parse(inputDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails t stays 0, so the elapsed time is huge and the input text is returned.
		if (cutTime - t >= 0) {
			if (cutTime - t < 86400000) {
				return "今天";
			} else if (cutTime - t < 172800000) {
				return "昨天";
			} else if (cutTime - t < 259200000) {
				return "前天";
			}
		}
		return inputDate;

	}
	
	/**
	 * 根据传入的时间返回显示的天 eg : 今天、昨天、前天或 MM.dd
	 * @param inputStartTime
	 * @return
	 */
	public static String getBeforeTime(String inputStartTime){
		// Calendar-day variant: returns today, yesterday or the day-before-yesterday label by
		// date, otherwise the month and day as MM.dd.
		if (TextUtils.isEmpty(inputStartTime)) {
			return "";
		}
		String formatStr = getDateFormat(inputStartTime);
		DateFormat d = new SimpleDateFormat(formatStr);
		long t = 0;
		long cutTime = System.currentTimeMillis();
		try {
			Date date = d.parse(inputStartTime);
			t = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		Date date = new Date(System.currentTimeMillis());
		Date otherDay = new Date(t);
		int temp = -1;
		try {
			// Formatting and re-parsing both dates as yyyy-MM-dd moves each to local midnight;
			// rounding the difference over 86400000 ms keeps a 23- or 25-hour daylight-saving day
			// counting as 1. Example: now at 00:10 and input at 23:50 the evening before give 1.
			temp = (int) Math.round((sdf.parse(sdf.format(date)).getTime()
					- sdf.parse(sdf.format(otherDay)).getTime()) / 86400000.0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Future dates give a negative difference and fall to the month-day text.
		switch (temp) {
		case 0:
			return "今天";
		case 1:
			return "昨天";
		case 2:
			return "前天";
		default:
			Calendar rightNowCalendar = Calendar.getInstance();
			rightNowCalendar.setTime(new Date(t));
			int day = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
			// Calendar months start at 0, hence the +1; single-digit values are zero-padded, so a
			// month of 3 and a day of 5 give "03.05".
			int month = rightNowCalendar.get(Calendar.MONTH) + 1;
			String monthStr = String.valueOf(month);
			String dayStr = String.valueOf(day);
			if(month<10){
				monthStr = "0"+monthStr;
			}
			if(day < 10){
				dayStr = "0"+dayStr;
			}
			return monthStr+"."+dayStr;
		}
	}
	
	/**
	 * 比较两个时间
	 * 返回0 如果两个时间相等
	 * 返回-1 如果newDate比nowDate早
	 * 返回1 如果newDate比nowDate晚
	 * 参数为空时返回250
	 */
	public static int compareTime(String newDate, String nowDate,
			String formatStr) {

		// Returns 250 for any null argument; a parse failure is only printed and leaves the result
		// 0, the same as equal times.
		int result = 0;
		if (null == formatStr || newDate == null || nowDate == null) {
			return 250;
		}
		DateFormat df = new SimpleDateFormat(formatStr, Locale.CHINA);
		try {
			Date dt1 = df.parse(newDate);
			Date dt2 = df.parse(nowDate);
			if (dt1.getTime() > dt2.getTime()) {
				result = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				result = -1;
			} else {
				result = 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}
	/**
	 * 显示今天消息的时间，超过5分钟显示时段和时间，
	 * 否则显示几分钟前或刚刚
	 */
	public static String showTodayTime(int hour, long timestamp) {
		// Returns the day-period label plus the clock time when more than five whole minutes have
		// passed since timestamp, otherwise a minutes-ago label or the just-now label.
		String result = "";
		long timecurrent = System.currentTimeMillis();
		long max = timecurrent - timestamp;
		// Whole minutes elapsed, using integer division, so 5 minutes 59 seconds counts as 5 and
		// still gets the minutes-ago text.
		long min = max / (60 * 1000);
		if (min > 5) {
			String temp = getHourAndMin(timestamp);
			// hour is taken from the caller in 24-hour form and picks the label: before 6, before
			// 12, exactly 12, before 18, then the evening label up to 23.
			if (hour < 6) {
				result = "凌晨" + temp;
			} else if (hour < 12) {
				result = "早上" + temp;
			} else if (hour == 12) {
				result = "中午" + temp;
			} else if (hour < 18) {
				result = "下午" + temp;
			} else if (hour < 24) {
				result = "晚上" + temp;
			}
		} else {
			// 2 to 5 minutes shows "N minutes ago"; 0 or 1 minute, and future timestamps, show the
			// just-now label.
			result = min > 1 ? min + "分钟前" : "刚刚";
		}
		return result;
	}
	
	/**
	 * 根据当前时间返回问候语
	 * 
	 * @return
	 */
	public static String getTodayString() {
		Calendar calendar = Calendar.getInstance();
		// Greeting by hour of day: 1 to 12 morning, 13 to 18 afternoon, 19 to 23 evening.
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		String temp = null;
		if (hours <= 12 && hours > 0) {
			temp = "早上好！";
		} else if (hours <= 18 && hours > 12) {
			temp = "下午好！";
		} else if (hours < 24 && hours  > 18) {
			temp = "晚上好！";
		}
		return temp;
	}
    
	/**
	 * 根据传入的时间得到时和分
	 */
	public static String getHourAndMin(long ctime) {
		// "hh" is the 12-hour clock, so 15:30 shows as 03:30; showTodayTime adds the day-period
		// label in front.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm");
		return format.format(new Date(ctime));
	}
	
	/**
	 * 显示带年份的日期
	 * */
	public static String getYearTime(long time,int showFormat) {
		// showFormat 0 gives "yyyy-MM-dd HH:mm"; any other value gives year, month and day with
		// Chinese unit characters.
		String result = "";
		if (showFormat == 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			result = format.format(new Date(time));
		} else {
			Calendar rightNowCalendar = Calendar.getInstance();
			rightNowCalendar.setTime((new Date(time)));
			int year = rightNowCalendar.get(Calendar.YEAR);
			int day = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
			int month = rightNowCalendar.get(Calendar.MONTH) + 1;
			result = year + "年" + month + "月" + day + "日";
		}

		return result;
	}
	
	/**
	 * 显示不带年份的日期
	 * 
	 * @param time
	 * @param showFormat
	 * @param containDay
	 * @return
	 */
	public static String getTime(long time, int showFormat,
			boolean containDay) {
		// showFormat 0 gives "MM-dd HH:mm". Otherwise containDay chooses the day character after
		// the number or two trailing spaces in its place.
		String result = "";
		if (showFormat == 0) {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			result = format.format(new Date(time));
		} else {
			Calendar rightNowCalendar = Calendar.getInstance();
			rightNowCalendar.setTime((new Date(time)));
			int day = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
			int month = rightNowCalendar.get(Calendar.MONTH) + 1;
			result = containDay ? month + "月" + day + "日" : month + "月" + day
					+ "  ";
		}

		return result;
	}
	
    /**
     * 获取当前时间
     *
     * @return
     */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		Date nowTime = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(nowTime);
	}
    
    /**
	 * 把形如10000这种数字格式化为形如1万
	 * @param srcStr 格式化的字符串
	 * @return 判断出字符串为正确的数字计数格式化为形如1万
	 */
	public static String formatCount(String srcStr){
		// Digit-only strings of 10000 or more become whole ten-thousands plus a suffix: "25000"
		// gives 2 plus the suffix, "9999" stays "9999". Any other text is returned unchanged, and
		// a digit string above the int range makes Integer.valueOf throw NumberFormatException.
		if(srcStr != null && !"".equals(srcStr.trim()) 
				&& srcStr.matches("^[0-9]*$")){
			int count = Integer.valueOf(srcStr);
			
			if(count / 10000 > 0){
				return (count / 10000) + "万多";
			}else{
				return count + "";
			}
		}else{
			return srcStr;
		}
	}
	/**
	 * 获取屏幕的宽、高和密度
	 * @param context
	 */
	public static void setContextScreenVaules(final Context context) {
		// Caches density and pixel size into the static screen fields, which setImageViewWight and
		// getViewPXWidth read later.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenDip = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
	}
	/**
	 * 设置某个imageview的高，根据屏幕的宽
	 * @param context
	 * @param iv
	 * @param colum 列
	 * @param hScale 宽度和高度的比例
	 */
	public static void setImageViewWight(Context context, ImageView iv,
			int colum, float hScale) {
		// Height is the column width minus 10 px per gap, divided by the ratio: width 1080, 3
		// columns and ratio 1.0 give 1080/3 - 4*10 = 320.
		int h = (int) ((screenWidth / colum - (colum + 1) * 10) / hScale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h);
		iv.setLayoutParams(params);
	}
	/**
	 * 设置某个imageview的高，根据屏幕的宽
	 * @param iv
	 * @param colum 列
	 * @param hScale 宽度和高度的比例
	 */
	public static void setImageViewWight(ImageView iv,
			int colum, float hScale) {
		// This overload does nothing until setContextScreenVaules has filled screenWidth.
		if(screenWidth>0){
			int h = (int) ((screenWidth / colum - (colum + 1) * 10) / hScale);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, h);
			iv.setLayoutParams(params);
		}
		
	}
	/**
	 * 根据设计时的dp值获取 将dp值转换为手机对应的像素值
	 * @param context
	 * @param viewDpWidth
	 * @return
	 */
	public static int getViewPXWidth(final Context context, int viewDpWidth) {
		// dp to px uses 160 dpi as the baseline: at densityDpi 320, 20 dp gives 40 px; it gives 0
		// if setContextScreenVaules has not run.
		int px = (int) (screenDip / 160f * viewDpWidth);
		return px;
	}
	/**
	 * 根据key获取map中的值，没有时返回空串
	 * @param itemDataMap
	 * @param key
	 * @return
	 */
	public static String getMapValue(Map<String, String> itemDataMap,String key){
		// Returns "" when the map is null, the key is absent or its value is null.
		String newKey = "";
		if (itemDataMap != null && itemDataMap.containsKey(key)) {
			newKey = itemDataMap.get(key) != null ? itemDataMap.get(key) : "";
		}
		return newKey;
	}

	/**
	 * 打开ImagePagerActivity浏览图片
	 * @param context
	 * @param position 点击图片的位置
	 * @param urls2 图片的路径
	 */
	public static void imageBrower(Context context,int position,ArrayList<String> urls2) {
		// The intent carries the URL list and the start index that ImagePagerActivity reads.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	/**
	 * 隐藏键盘
	 * @param context
	 */
	public static void hideSoftInputView(Activity context) {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Nothing happens when no view has focus, since no window token is available.
		if (manager != null && context.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(
					context.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		// Unlike toast(String) this takes its own context, so it works without setContext.
		if (msg != null)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One Toast reused by toastSingle, so repeated messages replace each other instead of
	 * queueing.
	 */
	private static Toast toast;
	/**
	 * 显示单例的toast
	 * @param context
	 * @param msg
	 */
	public static void toastSingle(Context context, String msg) {
		// The context passed on the first call is kept for the lifetime of the Toast; later calls
		// only change its text.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(msg);
		}
		toast.show();
	}
	
	 // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;

    // 头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    // 联系人的ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    // 用来保存名称
    private ArrayList<String> mContactsName = new ArrayList<String>();

    // 查询联系人时使用的列
    private static final String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
    /**
	 * 得到手机通讯录联系人信息
	 */
	public static ArrayList<InfoBean> getPhoneContacts(Context mContext) {

		// Reads phone-book numbers and returns name and number pairs, or an empty list when the
		// current cid is null or the query returns no cursor.
		ArrayList<InfoBean> arrayList = new ArrayList<InfoBean>(); 
		// 获取手机联系人
		String myPhoneString = LemiApp.getInstance().getCid();
		if(myPhoneString!=null){
			ContentResolver resolver = mContext.getContentResolver();
			if(resolver!=null){
				// 获取 联系人 数据
                Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
                
                if(phoneCursor!=null){
                	 //遍历 联系人绑定对象
	                while (phoneCursor.moveToNext()) {
	                	
	                    //得到手机号码
	                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	                    //当手机号码为空的或者为空字段 跳过当前循环
	                    if (TextUtils.isEmpty(phoneNumber)){
	                    	// Rows without a number or without a display name are skipped.
	                    	continue;
	                    }
	                    
	                    //得到联系人名称
	                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
	
	                    if (TextUtils.isEmpty(contactName)){
	                    	continue;
	                    }

	                    //去除空格
					if (phoneNumber.contains(" ")) {
						// Spaces and hyphens are removed before the length check, so "138
						// 1234-5678" becomes an 11-digit number.
						phoneNumber = phoneNumber.replace(" ", "");
					}
	                    
	                    //去除“-”
		   				if (phoneNumber.contains("-")) {
							phoneNumber = phoneNumber.replace("-", "");
						}
	
						// Only 11-character numbers are kept, and a number contained in the user's
						// own cid is skipped.
						if (phoneNumber.length() != 11) {
							continue;
						}

	                    //如果 当前的号码是自己的号码，就跳过
	                    if(myPhoneString.contains(phoneNumber))
	                    	continue;
	                    
	                    //设置联系人信息
	                    InfoBean infoBean = new InfoBean();

	                    infoBean.phone = phoneNumber;
	                    infoBean.name = contactName;

	                    arrayList.add(infoBean);

	                }
                }
			}
		}

		return arrayList;
  }
	
	/**
	 * 得到手机SIM卡联系人人信息
	 */
	public static ArrayList<InfoBean> getSIMContacts(Context mContext) {

		// Same filtering as getPhoneContacts, but reads the SIM contact store and only when the
		// SIM state is READY.
		ArrayList<InfoBean> arrayList = new ArrayList<InfoBean>(); 
		// 获取手机联系人
		String myPhoneString = LemiApp.getInstance().getCid();
		if(myPhoneString!=null){
			TelephonyManager mgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// A SIM that is present but not ready, for example while locked, also counts as
			// absent.
			int state = mgr.getSimState(); // IccCard state
			boolean hasIccCard = (state !=TelephonyManager.SIM_STATE_ABSENT);
			if(TelephonyManager.SIM_STATE_READY != state)
				hasIccCard = false;
			
			if(hasIccCard){
				ContentResolver resolver = mContext.getContentResolver();
				if(resolver!=null){
					Uri uri = Uri.parse("content://icc/adn");
					if(uri!=null){
						try {
							// Any failure during the SIM query is caught, and the entries
							// collected so far are returned.
							Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION,null, null, null);
							if(phoneCursor!=null){
	                	 		//遍历 联系人绑定对象
					            while (phoneCursor.moveToNext()) {
					            	
					                //得到手机号码
					                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					                //当手机号码为空的或者为空字段 跳过当前循环
					                if (TextUtils.isEmpty(phoneNumber))
					                	continue;
					                
					                //得到联系人名称
					                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					
					                if (TextUtils.isEmpty(contactName))
					                	continue;

					                //去除空格
								if (phoneNumber.contains(" ")) {
									phoneNumber = phoneNumber.replace(" ", "");
								}
					                
					                //去除“-”
						
						if (phoneNumber.contains("-")) {
										phoneNumber = phoneNumber.replace("-", "");
									}

									if (phoneNumber.length() != 11) {
										continue;
									}

					                //如果 当前的号码是自己的号码，就跳过
					                if(myPhoneString.contains(phoneNumber))
					                	continue;
					                
					                //设置联系人信息
					                InfoBean infoBean = new InfoBean();

					                infoBean.phone = phoneNumber;

					                infoBean.name = contactName;
					
					                arrayList.add(infoBean);
					            }
					            // The cursor is closed only after the loop finishes.
					            phoneCursor.close();
	                		}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return arrayList;
    }	 
	
	/**
	 * 根据传入的时间返回距现在的小时数或分钟数，超过24小时返回TimeOut
	 * @param inputStartTime
	 * @param formatStr
	 * @return
	 */
	public static String getBeforeTime(String inputStartTime,String formatStr){
		// Returns hours or minutes elapsed since inputStartTime, "TimeOut" past 24 hours or the
		// just-now label below two minutes.
		DateFormat d = new SimpleDateFormat(formatStr);
		Date date = null ;
		try {
			date = d.parse(inputStartTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long t = date.getTime();
	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
	
		long cutTime = System.currentTimeMillis();
		long distanceTime = cutTime - t; 
		// Hours are whole, so "TimeOut" starts at 25 hours; 90 minutes gives "1" plus the hours
		// unit.
		if(distanceTime/(60*60*1000)>24){
			return "TimeOut";
		}
		if(distanceTime/(60*1000)>60){
			return distanceTime/(60*60*1000)+"小时";
		}else if(distanceTime/(60*1000)>1 && distanceTime/(60*1000)<=60){
			return distanceTime/(60*1000)+"分钟";
		}else{
			return "刚刚";
		}
	}
	/**
	 * 根据传入的ID信息，获得邀请好友的URL地址
	 */
	public static String getInviteUrl(String userId, String platform){
		// Returns the share URL built from userId, or null when either argument is null.
		String url = null;
		if(platform!=null && userId!=null){
			String inviteUrl = "http://www.server.example/invite?fromid=" + userId + "&t=" + 1;
			String postUrl = "http://www.server.example/share?method=invit&id=" + userId + "&oper=2";
			url = postUrl;
		}
		return url;
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		// Image-loader options caching in memory and on disk, decoding as RGB_565 to halve memory
		// per pixel compared with ARGB_8888, and showing my_default_photo while loading, on
		// failure and for empty URIs.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.my_default_photo)
				.showImageOnFail(R.drawable.my_default_photo).showImageForEmptyUri(R.drawable.my_default_photo).build();
	}

	public static DisplayImageOptions getDisplayImageOptionsForStudent() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.my_default_photo2)
				.showImageOnFail(R.drawable.my_default_photo2).showImageForEmptyUri(R.drawable.my_default_photo2)
				.build();
	}

	public static DisplayImageOptions getCircleOptionsForTeacher() {
		// Same idea as getDisplayImageOptions but built by ImageUtil with a circular displayer.
		return ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
	}

	public static DisplayImageOptions getCircleOptionsForStudent() {
		return ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.iv_default_student_circle);
	}

	public static DisplayImageOptions getListviewDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.img_loading_bg)
				.showImageOnFail(R.drawable.img_loading_bg).showImageForEmptyUri(R.drawable.img_loading_bg).build();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5, which becomes 15.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}

	/**
	 * 毫秒数转为 分:秒 格式
	 */
	public static String getMillisToMinute(long millis) {
		// Example: 125000 ms gives 2 minutes and 5 seconds, shown as "2:05"; minutes are not
		// padded and can exceed 59.
		int mm = (int) (millis / 1000L / 60L);
		int ss = (int) (millis / 1000L % 60L);
		String ssTime = "" + ss;
		if (ss < 10) {
			ssTime = "0" + ss;
		}
		return mm + ":" + ssTime;
	}

	public static int getWidth(View view) {
		// Measuring with UNSPECIFIED specs gives the size the view wants for its content, which
		// works before layout, but the call also replaces any earlier measurement.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredWidth();
	}

	public static int getHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	/**
	 * Pixel width of the activity's default display.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int heightPixels = metric.heightPixels;
		return width;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels;
		return metric.heightPixels;
	}

	/**
	 * 判断是否只包含中文、字母、数字和下划线
	 */
	public static boolean isText(String text) {
		// At least one character, each a CJK ideograph in the basic block, an ASCII letter, digit
		// or underscore.
		if (text == null) {
			return false;
		} else {
			String regularExpression = "^[\u4e00-\u9fa5a-zA-Z0-9_]+$";
			return text.matches(regularExpression);
		}
	}

	/**
	 * 判断是否为空或包含表情字符
	 */
	public static boolean containsEmojiOrIsEmpty(String source) {
		// Empty or whitespace-only input returns true; otherwise true means a character in the
		// checked range failed isEmojiCharacter.
		if (source.trim().isEmpty()) {
			return true;
		}
		int len = source.trim().length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) {
				return true;
			}
		}
		return false;
	}

	// 返回true表示该字符是普通字符，不是表情
	private static boolean isEmojiCharacter(char codePoint) {
		return codePoint == '\0' || codePoint == '\t' || codePoint == '\n' || codePoint == '\r'
				|| codePoint >= ' ' && codePoint <= '\ud7ff' || codePoint >= '\ue000' && codePoint <= '\ufffd'
				|| codePoint >= 65536 && codePoint <= 1114111;
	}

	/**
	 * With a functionId the push is recorded as a reminder row and the matching detail screen is
	 * opened; without one, pushtype alone picks a screen in goActivity.
	 */
	public static void handlePushInfo(final Context context,
			final String functionId, final String bid,final String pushtype) {
		if (!TextUtils.isEmpty(functionId)) {
			// The reminder row stores state "1", tid "0", the current cid and the current time;
			// insertOrReplace keeps one row per key.
			PushRemindBean pushRemindBean = new PushRemindBean();
			pushRemindBean.setType(functionId);
			pushRemindBean.setState("1");
			pushRemindBean.setBid(bid);
			pushRemindBean.setCid(LemiApp.getInstance().getCid());
			pushRemindBean.setTid("0");
			String time = getCurrentTime();
			pushRemindBean.setTime(time);
			PushRemindDao dao = new PushRemindDao(context);
			boolean succ = dao.insertOrReplace(pushRemindBean);
			// The DAO is closed right after the write, before any activity starts.
			dao.close();
			LogUtil.d(TAG, "dao.insertOrReplace " + succ);
			QuickFunctionBean functionItem = QuickFunctionProvider.getMyFunctionItem(functionId);
			Class aClass = null;
			// A function item's detail class is preferred over its main class; functionId "145"
			// has a fixed fallback screen when no item matches.
			if (functionItem != null) {
				aClass = functionItem.getDetailClass();
				if (aClass == null) {
					aClass = functionItem.getaClass();
				}
			}else if("145".equals(functionId)){
				aClass = CourseResultDetailActivity.class;
			}
			if (aClass != null) {
				// Only functionId "100" opens the detail screen in video mode.
				go2DetailActivity(context, aClass, bid, "100".equals(functionId));
			}
		} else {
			goActivity(context, pushtype);
		}
	}
	
	private static void go2DetailActivity(Context context, Class aClass,
			String bid, boolean isVideo) {
		// bid is sent under both "bid" and "id", so target screens reading either key get the same
		// value.
		Intent intent = new Intent(context, aClass);
		intent.putExtra("bid", bid);
		intent.putExtra("id", bid);
		intent.putExtra("isVideo", isVideo);
		// NEW_TASK is needed because context may not be an activity, and Android requires it to
		// start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	/**
	 * Maps push type codes to screens; unknown or empty codes do nothing.
	 */
	public  static void goActivity(Context context,String pushtype){
		if (TextUtils.isEmpty(pushtype)) {
			return;
		}
		Class cls = null;
		if ("0".equals(pushtype)) {
			cls = CardlogActivity.class;
		} else if ("17".equals(pushtype)) {
			cls = TeacherFeedActivity.class;
		} else if ("12".equals(pushtype) || "13".equals(pushtype)) {
			cls = PublishThemeActivity.class;
		} else if ("14".equals(pushtype)) {
			// 通知会话列表刷新
			Intent conversatonListIntent = new Intent();
			// Type "14" only broadcasts a refresh to the conversation list; cls stays null, so no
			// screen opens.
			conversatonListIntent.setAction("com.norneren.client.update_new_conversation_data_action");
			context.sendBroadcast(conversatonListIntent);
			LogUtil.d(TAG, "通知会话列表界面更新数据");
		} else if ("23".equals(pushtype)) {
			cls = SystemMessageActivity.class;
		} else if ("24".equals(pushtype) || "26".equals(pushtype)) {
			cls = ClassBrandAlbumActivity.class;
		} else if ("25".equals(pushtype) || "27".equals(pushtype)) {
			cls = ClassBrandVideoActivity.class;
		} else if ("32".equals(pushtype)) {
			cls = OAListActivity.class;
		}

		if (cls == null) {
			return;
		} else {
			 // The application context is used here instead of the passed one, which is why
			 // NEW_TASK is set.
			 Intent intent = new Intent(LemiApp.getInstance().getApplicationContext(), cls);
		     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     LemiApp.getInstance().getApplicationContext().startActivity(intent);
		     LogUtil.d(TAG, "onNotificationClicked   startActivity:"+ pushtype);
		}
	}
	    
	/**
     * 小端字节数组转成Int类型
     * @param strChar
     * @return
     */
	public static int byteArrayToInt(byte[] strChar){ 
        // Little-endian: byte 0 is the lowest. {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The
        // array needs at least four bytes, and a top bit in byte 3 gives a negative int.
        return strChar[0]&0xff 
        | (strChar[1]&0xff)<<8 
        | (strChar[2]&0xff)<<16 
        | (strChar[3]&0xff)<<24 ; 
    } 
	
	/**
	 * 将日志内容写入指定文件
	 * @param msg
	 */
	public static void writeLog(Context context, String msg) {
		// Appends msg to a log file on external storage when mounted, otherwise to a file in
		// internal storage through MyFilesUtil; empty messages are ignored.
		if(TextUtils.isEmpty(msg)) {
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(), "mxteacher_log.txt");
			try {
				if (!file.exists()){
					file.createNewFile();
				}
				// Opening the FileWriter in append mode keeps earlier entries; any error on this
				// branch is silently ignored.
				FileWriter fw = new FileWriter(file, true);
				fw.write(msg);
				fw.close();
			} catch (Exception e) {
			}
		} else {
			// Creating the file first makes sure it exists before MyFilesUtil writes to it.
			File file = new File(context.getFilesDir(), "mxteacher_log.txt");
			try {
				if(!file.exists()){
					file.createNewFile();
				}
				MyFilesUtil.writeFiles(context,
						"mxteacher_log.txt", msg,
						Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从指定日志文件中读取日志
	 * @return
	 */
	public static String readLog(Context context) {
		// Reads the same log that writeLog writes, choosing external or internal storage by the
		// same mount check; "" when the file is missing or unreadable.
		String result = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(), "mxteacher_log.txt");
				if (file.exists()) {
					InputStream is = new FileInputStream(file);//以文件内容做为源
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();//把内容写到二进制输出流
					byte[] buffer = new byte[1024];//每次读取1K
					int len = -1;//每次读取到的内容长度
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);//输出到字节数组
					}
					is.close();
					byte[] data = outStream.toByteArray();
					// Decodes with the platform default charset, which must match the charset
					// FileWriter used in writeLog.
					result = new String(data);//转换成字符串
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				result = MyFilesUtil.readFiles(context,
						"mxteacher_log.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		return result;
	}
	
	/**
	 * 删除日志文件
	 */
	public static void delLogFile() {
		// Deletes only the external-storage log; the internal copy is left in place.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(), "mxteacher_log.txt");
				if(file.exists()) {
					if(file.isFile()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否为double或float类型
	 * @param string
	 * @return
	 */
	public static boolean isDoubleOrFloatString(String string) {
		if(string == null) {
			return false;
		}else {
			// Only digits and dots are checked, with no limit on how many dots appear.
			String regularExpression = "^[0-9.]+$";
			return string.matches(regularExpression);
		}
	}
	
	/**
	 * 获取Date类型数据
	 * @param dateTime
	 * @return
	 */
	public static Date getDateByTime(String dateTime){
		// The pattern is guessed by getDateFormat; unrecognised text or a parse failure gives
		// null.
		Date date =null;
		String formatStr = getDateFormat(dateTime);
		if(!TextUtils.isEmpty(formatStr)){
			DateFormat dd = new SimpleDateFormat(formatStr, Locale.CHINA);
			try {
				date = dd.parse(dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
		return date;
		
	}

	/**
	 * 获取时间格式
	 * @param timeStr
	 * @return
	 */
	public static String getDateFormat(String timeStr) {
		// Returns a SimpleDateFormat pattern matching the shape of timeStr, or "" when no shape
		// fits. Years need four or more digits and the other fields one or two.
		String dateFormat = "";
		if (!TextUtils.isEmpty(timeStr)) {
			// The patterns must match the whole string, so "2020-1-2 3:4" skips the seconds form
			// and matches the later "yyyy-MM-dd HH:mm" entry.
			if (timeStr.matches(
					"[0-9]{4,}-[0-9]{1,2}-[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}")) {
				dateFormat = "yyyy-MM-dd HH:mm:ss";
			} else if (timeStr.matches(
					"[0-9]{4,}/[0-9]{1,2}/[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}")) {
				dateFormat = "yyyy/MM/dd HH:mm:ss";
			} else if (timeStr.matches("[0-9]{4,}-[0-9]{1,2}-[0-9]{1,2}")) {
				dateFormat = "yyyy-MM-dd";
			} else if (timeStr.matches("[0-9]{4,}/[0-9]{1,2}/[0-9]{1,2}")) {
				dateFormat = "yyyy/MM/dd";
			} else if (timeStr.matches(
					"[0-9]{4,}-[0-9]{1,2}-[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}")) {
				dateFormat = "yyyy-MM-dd HH:mm";
			} else if (timeStr.matches("[0-9]{1,2}-[0-9]{1,2}")) {
				dateFormat = "MM-dd";
			} else if (timeStr.matches("[0-9]{1,2}/[0-9]{1,2}")) {
				dateFormat = "MM/dd";
			}else if (timeStr.matches(
					"[0-9]{4,}/[0-9]{1,2}/[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}")) {
				dateFormat = "yyyy/MM/dd HH:mm";
			}else if (timeStr.matches("[0-9]{1,2}:[0-9]{1,2}")) {
				dateFormat = "HH:mm";
			} else if (timeStr.matches("[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}")) {
				dateFormat = "HH:mm:ss";
			}else if (timeStr.matches("[0-9]{4,}-[0-9]{1,2}")) {
				dateFormat = "yyyy-MM";
			}else if (timeStr.matches("[0-9]{4,}/[0-9]{1,2}")) {
				dateFormat = "yyyy/MM";
			}
		}
		return dateFormat;
	}
	
	/**
	 * 根据uri获取视频文件路径
	 */
	public static String getVideoRealFilePath(Context context, Uri contentUri){
		// Turns a video Uri into a file path: no scheme or file scheme uses the Uri path, content
		// scheme reads the _data column, and any other scheme gives null.
		if (null == contentUri){
			return null;
		}
        String scheme = contentUri.getScheme();
        LogUtil.d(TAG, "scheme="+scheme+",ContentResolver.SCHEME_CONTENT="+ContentResolver.SCHEME_CONTENT);
        String data = null;
        if (scheme == null)
        	data = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) { 
            data = contentUri.getPath();  
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
        	// A null projection fetches every column; the extra columns are only logged.
        	Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        	LogUtil.d(TAG, "cursor="+cursor);
        	if (null != cursor) {
        		if (cursor.moveToFirst()) { 
        			String data2 = cursor.getColumnIndex("_data") > -1 ? cursor.getString(cursor.getColumnIndex("_data")) : null;
        			String data1 = cursor.getColumnIndex("_data") > -1 ? cursor.getString(cursor.getColumnIndex("_data")) : null;
        			String title = cursor.getColumnIndex("title") > -1 ? cursor.getString(cursor.getColumnIndex("title")) : null;
        			String type = cursor.getColumnIndex("mime_type") > -1 ? cursor.getString(cursor.getColumnIndex("mime_type")) : null;
        			int id = cursor.getColumnIndex("_id") > -1 ? cursor.getInt(cursor.getColumnIndex("_id")) : -1;
        			LogUtil.d(TAG, "data2="+data2);
        			LogUtil.d(TAG, "data1="+data1);
        			LogUtil.d(TAG, "title="+title);
        			LogUtil.d(TAG, "type="+type);
        			LogUtil.d(TAG, "id="+id); 
        			// Providers without a _data column leave the result null.
        			int index = cursor.getColumnIndex("_data"); 
        			if (index > -1) {    
        				data = cursor.getString(index);  
        			}
        		}
        		cursor.close();
        	}
        }
        return data;
	}

	/**
	 * 根据uri获取图片文件路径
	 */
	public static String getImageRealFilePath(final Context context, final Uri uri) {
		// Same scheme handling as getVideoRealFilePath, but only the _data column is requested.
		if(null == uri){
			return null;
		}
        final String scheme = uri.getScheme();
        String data = null;
        if(scheme == null)
        	data = uri.getPath();
        else if(ContentResolver.SCHEME_FILE.equals(scheme)) { 
            data = uri.getPath();  
        } else if(ContentResolver.SCHEME_CONTENT.equals(scheme)) {
        	Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
        	if (null != cursor) {
        		if (cursor.moveToFirst()) { 
        			int index = cursor.getColumnIndex("_data");  
        			if (index > -1) {   
        				data = cursor.getString(index);  
        			}
        		}
        		cursor.close();
        	}
        }
        return data;

    }
    
    /***
	  * 请求必要权限
	  * @param activity
	  * @param mPermission 权限集合
	  * @return
	  */
	public static boolean requestPermissions(Activity activity, List<String> mPermission) {
		// Returns true when every listed permission is already granted; otherwise it requests the
		// rest with code 123 and returns false, and the answer arrives later in the activity's
		// onRequestPermissionsResult.
		int REQUEST_CODE_ASK_PERMISSIONS = 123;//动态请求的权限
		if (activity == null || mPermission == null) return false;
		if (mPermission.size() == 0) return false;
		// Walking backwards lets granted entries be removed without shifting unvisited indexes.
		// The caller's list is changed in place and ends up holding only the missing permissions.
		for (int i = mPermission.size() - 1; i >= 0; i--) {
			//检查所需权限是否授权
			if (ContextCompat.checkSelfPermission(activity, mPermission.get(i)) == PackageManager.PERMISSION_GRANTED) {
				//剔除已经授权的权限
				mPermission.remove(i);
			}
		}
		if (mPermission.size() == 0) {
			return true;
		} else {
			String[] permission = new String[mPermission.size()];
			for (int i = 0; i < mPermission.size(); i++) {
				permission[i] = mPermission.get(i);
				LogUtil.d(TAG, "permission[" + i + "]=" + permission[i]);
			}
			// The request is asynchronous, so false here means the permissions were asked for, not
			// that they were denied.
			ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE_ASK_PERMISSIONS);
			LogUtil.d(TAG, "request permissions " + mPermission);
		}
		return false;
	}

	
    /**
     * 获取欢迎提示语
     * @return
     */
  	public static String getProString(String str) {
  			Properties pro= new Properties();
          try {
        	  // The properties resource is read as GBK on every call; an I/O error leaves it
        	  // empty.
        	  pro.load(new InputStreamReader(Util.class.getResourceAsStream("/assets/weclometips.properties"),"GBK"));
			} catch (IOException e) {
				e.printStackTrace();
			}
  			// A key that is missing, or any key when loading failed, yields the fixed default
  			// sentence.
  			return	pro.getProperty(str, "当你没有借口时，就是你成功的开始");
  	}
	/**
	 * 返回图片的url
	 * @param urls 图片相对路径
	 * @param cutFormat 多张图片时的后缀
	 * @param onlyOneFormat 只有一张图片时的后缀
	 * @return
	 */
	public static ArrayList<String> getUrls(String urls, String cutFormat,String onlyOneFormat) {
		// Splits the URL string on ";" if present, else on ",", rewrites image-host URLs to the
		// processing host with a size suffix, and returns at most nine paths. null, empty or the
		// text "null" gives an empty list.
		ArrayList<String> imagePathsList = new ArrayList<String>();
		String[] imagePathArray = null;
		if(!TextUtils.isEmpty(urls) && !"null".equals(urls)){
			//将后台返回的照片数组变为集合
			if(urls.contains(";")){
				imagePathArray = urls.split(";");
			}else{
				imagePathArray = urls.split(",");
			}

			// A single image gets onlyOneFormat, or a larger default suffix when that is null.
			if(imagePathArray.length==1){ //只有一张图片的时候
				for(String photoPath:imagePathArray){
					if(!"null".equals(photoPath) && !TextUtils.isEmpty(photoPath)){
						if (photoPath.contains("http://img.server.example/")) {
							String destPath = photoPath.replace("http://img.server.example/", "http://imgprocess.server.example/");
							//指定返回的图片尺寸.图片的格式jpg
							if(onlyOneFormat==null){
								destPath += "@900w_506h_0e_100sh.jpg";
							}else{
								destPath=destPath+onlyOneFormat;
							}
							imagePathsList.add(destPath);

						} else {
							imagePathsList.add(photoPath);
						}
					}
				}
			}else{
				for (int i = 0; i < imagePathArray.length; i++) {
					// Lists of several images are cut at nine entries, and each rewritten one gets
					// cutFormat or the smaller default suffix.
					if(i==9){
						break;
					}
					// Entries from other hosts are kept unchanged; in this branch empty or "null"
					// entries are not filtered out.
					if(imagePathArray[i].contains("http://img.server.example/")){
						String destPath = imagePathArray[i].replace("http://img.server.example/", "http://imgprocess.server.example/");
						//指定返回的图片尺寸.图片的格式jpg

						if(cutFormat==null){
							destPath += "@300w_300h_0e_100sh.jpg";
						}else{
							destPath=destPath+cutFormat;
						}
						imagePathsList.add(destPath);
					}else{
						imagePathsList.add(imagePathArray[i]);
					}
				}

			}
		}
		return imagePathsList;
	}

	/**
	 * 返回大图的url
	 * @param urls 图片相对路径
	 * @param cutFormat 图片的后缀
	 * @return
	 */
	public static ArrayList<String> getImageOriginalList(String urls, String cutFormat) {
		// Like getUrls, but every entry gets the same suffix, cutFormat or a quality default,
		// empty and "null" entries are skipped, and at most nine are returned.
		ArrayList<String> imagePathsList = new ArrayList<String>();
		String[] imagePathArray = null;
		if(!TextUtils.isEmpty(urls) && !"null".equals(urls)){
			//将后台返回的照片数组变为集合
			if(urls.contains(";")){
				imagePathArray = urls.split(";");
			}else{
				imagePathArray = urls.split(",");
			}
			for (int i = 0; i < imagePathArray.length; i++) {
				if(i==9){
					break;
				}
				String photoPath=imagePathArray[i];
				if(!"null".equals(photoPath) && !TextUtils.isEmpty(photoPath)){
					if(photoPath.contains("http://img.server.example/")){
						String destPath = photoPath.replace("http://img.server.example/", "http://imgprocess.server.example/");
						//指定返回的图片质量.图片的格式jpg

						if(cutFormat==null){
							destPath += "@70q.jpg";
						}else{
							destPath=destPath+cutFormat;
						}
						imagePathsList.add(destPath);
					}else{
						imagePathsList.add(photoPath);
					}
				}
			}
		}
		return imagePathsList;
	}

	/**
	 * 获得一个裁剪后的图片
	 * @param imagePaths  图片的相对路径
	 * @param cutFormat  裁剪的图片参数
	 * @return
	 */
	public static String getSmallPath(String imagePaths, String cutFormat){
		// Rewrites one image-host URL with cutFormat or the default thumbnail suffix; other URLs
		// and null come back unchanged.
		if(imagePaths!=null){
			if (imagePaths.contains("http://img.server.example/")) {
				String destPath = imagePaths.replace("http://img.server.example/", "http://imgprocess.server.example/");
				//指定返回的图片尺寸.图片的格式jpg
				if(cutFormat==null){
					destPath += "@300w_300h_0e_100sh.jpg";
				}else{
					destPath=destPath+cutFormat;
				}
				imagePaths = destPath;
			}
		}
		return imagePaths;
	 }

	public static void copyText2Clipboard(Context context, String text) {
		// Empty text is not copied. The confirmation goes through toast(String), which shows
		// nothing if setContext was never called.
		if (!TextUtils.isEmpty(text)) {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
			Util.toast("已复制内容到剪切板");
		}
	}
	/**
	 * 匹配手机号
	 */
	public static boolean isMobile(String str) {
		if(str == null) {
			return false;
		}
		else {
			// The whole string must match: eleven characters starting with 1.
			String regularExpression = "1[3|5|7|8|9|][0-9]{9}";
			return str.matches(regularExpression);
		}
	}

	/**
	 * 显示隐藏中间位数的手机号
	 * @param text
	 * @return
	 */
	public static String getPrivateMobile(String text){
		// null becomes ""; text that isMobile rejects comes back unchanged.
		if(text==null){
			return "";
		}
		if(isMobile(text)){
			// Characters 3 to 6 are masked: "13912345678" gives "139****5678". replace masks every
			// occurrence of those four digits in the number.
			String textMi = text.substring(3, text.length() - 4);
			text = text.replace(textMi,"****");
		}
		return text;
	}

	//自动排版，根据textView的宽度自动换行
	public static String autoSplitText(final TextView tv) {
		// Rebuilds the TextView's text with hard line breaks where each line would exceed the
		// inner width, measuring character by character with the view's Paint. The view must
		// already be laid out, since its width is read.
		final String rawText = tv.getText().toString(); // 原始文本
		final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
		// Available width excludes left and right padding.
		final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // 控件可用宽度

		// 将原始文本按行拆分
		String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
		StringBuilder sbNewText = new StringBuilder();
		for (String rawTextLine : rawTextLines) {
			// Lines that already fit are copied whole without per-character measuring.
			if (tvPaint.measureText(rawTextLine) <= tvWidth) {
				// 如果整行宽度在控件可用宽度之内，就不处理了
				sbNewText.append(rawTextLine);
			} else {
				// 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
				float lineWidth = 0;
				for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
					char ch = rawTextLine.charAt(cnt);
					float chWidth = tvPaint.measureText(String.valueOf(ch));
					lineWidth += chWidth;
					// The second condition lets a single character wider than the whole view sit
					// alone on a line, which stops the retry below from looping forever.
					if (lineWidth <= tvWidth || lineWidth == chWidth) {
						sbNewText.append(ch);
					} else {
						sbNewText.append("\n");
						lineWidth = 0;
						// After a break the same character is measured again as the first one of
						// the new line.
						--cnt;
					}
				}
			}
			// Every source line, including the last, gets a newline here, and the trailing one is
			// removed below.
			sbNewText.append("\n");
		}
		// 去除多余的"\n"
		String result = "";
		// The final newline is kept only when the original text ended with one.
		if(rawText.endsWith("\n")){
			result = sbNewText.toString();
		}else{
			result = sbNewText.toString().substring(0, sbNewText.length()-1);
		}

		return result;
	}

	/**数字向下取整
	 *
	 * @param volume
	 * @return
	 */
	public static int getMathFloorVolume(String volume) {
		// Rounds down: "3.9" gives 3 and "-2.5" gives -3; strings that isNum rejects give 0.
		double res;
		if (isNum(volume)) {
			res = Math.floor(Double.parseDouble(volume));
		} else {
			return 0;
		}
		return (int) res;
	}

	// 判断是否为数字
	static public boolean isNum(String str) {
		// Optional sign followed by digits with an optional fractional part, or by only a
		// fractional part such as ".5". str must not be null.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

    public static boolean isNotFastDoubleClick() {
        boolean isNotFast = false;// 判断是否为快速点击
        long time = System.currentTimeMillis();// 获取当前的时间
        // Clicks within 800 ms of the last accepted click are rejected; rejected clicks do not
        // move lastClickTime, so steady tapping still gets one through every 800 ms.
        if (time - lastClickTime > 800) {
            lastClickTime = time;
            isNotFast = true;
        }
        return isNotFast;
    }
}
