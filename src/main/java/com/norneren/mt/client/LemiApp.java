/*
 * Holds app-wide state for the logged-in user and shared services. onCreate sets up the Volley
 * queue, image loader, IM client, crash handler, map SDK and OSS helper, then publishes the
 * instance through getInstance. User data is loaded lazily: getCid, getMy and getClassesList fall
 * back to LoginCache when their fields are empty. requestLoginData parses a login JSON string into
 * the user bean, photo URL and class list. getInstance returns null until onCreate has assigned
 * it, so static callers must run after application startup.
 */
package com.norneren.mt.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cc.leme.jf.client.model.Classes;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.belsalin.netsdk.HBNetCtrl;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.mt.client.service.MyBean;
import com.norneren.mt.client.service.chat.MixinChat;
import com.norneren.util.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.rong.app.IMEvent;
import io.rong.app.IMInfoProvider;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LemiApp extends MultiDexApplication {
	private String TAG = "LemiApp";
	public static boolean isUpdateFinish = true;    //默认没更新
	public static boolean isShowUpdate = false; 	//是否显示更新
	/**
	 * Assigned near the end of onCreate and null before that.
	 */
	private static LemiApp mInstance = null;
    /**
     * Static so MyRequest can reach it without an instance. It is created in onCreate, so it is
     * null before that.
     */
    private static RequestQueue requestQueue;      //请求队列
	private List<HashMap<String, String>> typeList;
	public static boolean isSingleChat = false;
	private MyBean my;
	private String cid;
	public static boolean isLogin = false;
	public static boolean isStatusFinish = true;
	public static boolean isAsyncLoginFinish = true;

	private String password;
    private String cphotourl;
	private String firstLoginQuest = "1";
	private String inviteCode;

	private String walletid;

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public List<HashMap<String, String>> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<HashMap<String, String>> typeList) {
		this.typeList = typeList;
	}

	private String PHOTO_PATH;
	private String address;
	
	//缓存部分
	private int maxMemory = (int) Runtime.getRuntime().maxMemory();
	/**
	 * One eighth of the VM heap limit in bytes, e.g. a 268435456-byte limit gives 33554432.
	 */
	private int cacheSize = maxMemory / 8;
	
	//获得Volley请求队列对象
	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}
	
	//给请求队列添加请求对象
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to "LemiApp", so cancelPendingRequest("LemiApp") also
		// cancels every request added without a tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}
	
	//给请求添加默认Tag
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
	
	//根据标记取消请求
	public void cancelPendingRequest(Object tag) {
		// Guards calls made before onCreate has created the queue.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Starts as an empty list, so getClassesList reloads from LoginCache only after
	 * setClassesList(null).
	 */
	private List<Classes> classesList = new LinkedList<>();         //关联班级列表
	private List<String> classids = new ArrayList<>() ; //当前用户，关联的班级


	/* 端点登录的班级数据 */
	public List<Classes> getClassesList() {
		// The reload parses the last cached login for the current cid. It replaces classesList
		// only when that JSON has a "classes" array, so otherwise null is returned.
		if(classesList == null) {    //　如果班级为空，从登录缓存加载班级
			LogUtil.d(TAG,"classesList null, ");
			LoginCache lc = new LoginCache();
			String str = lc.loadLastLogin(getCid());
			requestLoginData(str);
		}

		return classesList;
	}

	public void refreshClassData(String classid, String name){
		if(classesList==null) {
			classesList = new ArrayList<>();
			getClassesList();
		}
		// Renames only the first class whose id equals classid, and no match leaves the list
		// unchanged. classid must not be null.
		for (int i=0; i<classesList.size(); i++) {
			Classes classes = classesList.get(i);
			String cid = classes.getClassid();
			if (classid.equals(cid)) {
				//修改当前用户下的班级名称
				classesList.get(i).setClassname(name);
				break;
			}
		}
	}
	public void delClassData(String classid){
		if(classesList==null) {
			classesList = new ArrayList<>();
			getClassesList();
		}
		// Removes only the first matching entry. The break right after remove stops the loop
		// before it steps onto the shifted elements.
		for (int i=0; i<classesList.size(); i++) {
			Classes classes = classesList.get(i);
			String cid = classes.getClassid();
			if (classid.equals(cid)) {
				//删除当前用户下的该班级
				classesList.remove(i);
				break;
			}
		}
	}

	public void setClassesList(List<Classes> classesList) {
		this.classesList = classesList;
	}

	public void clearClassesList() {
		if(classesList != null) {
			classesList.clear();
		}
	}

	/**
	 * 获取班级列表，flag为true且有学校权限时附加学校
	 */
	public List<Classes> getClassAndSchoolInfo(boolean flag) {
		// A new list is built on each call, so adding the school entry never changes classesList.
		List<Classes> classList = new ArrayList<>();

		MyBean myBean = getMy();
		classList.addAll(getClassesList());

		if(flag) {
			// The school entry reuses Classes with the school id as classid and isSchool set to
			// true, so callers tell it apart by that flag.
			if ("1".equals(myBean.getScps())) {
				Classes classes = new Classes();
				classes.setClassid(myBean.getSid());
				classes.setClassname(myBean.getSchoolname());
				classes.setIsSchool(true);
				classList.add(classes);
			}
		}
		return classList;
	}

	/**
	 * 当前用户查看信息的班级
	 */
	private Classes selClass;

	public void setSelClass(Classes selClass) {
		this.selClass = selClass;
	}

	public void clearSelClass() {
		this.selClass = null;
	}

	public Classes getSelClass() {

		// Built once and cached until setSelClass or clearSelClass. The name comes from MyBean
		// unless it is empty or the text "null", in which case it is taken from the listed class
		// with the same id. If no name is found, the first listed class is used, e.g. MyBean
		// classid "c2" with no name and list [c1 "A", c2 ""] yields c1 "A". With an empty list,
		// the result keeps an empty name.
		if (selClass == null) {

			MyBean myBean = getMy();
			List<Classes> classes = getClassesList();
			String classname = "";	//期望class不能为空

			if(TextUtils.isEmpty(myBean.getClassname())||"null".equals(myBean.getClassname())) {
				for (Classes classes1 : classes) {
					if (classes1.getClassid().equals(myBean.getClassid())) {
						if(!TextUtils.isEmpty(classes1.getClassname())&&!"null".equals(classes1.getClassname())) {
							classname = classes1.getClassname();
						}
						break;
					}
				}

			}else {
				classname = myBean.getClassname();
			}

			Classes classes1 = new Classes();
			classes1.setClassid(myBean.getClassid());
			classes1.setClassname(classname);

			if (TextUtils.isEmpty(classname)) {

				if (classes != null&&classes.size()!= 0){
					classes1 = classes.get(0);
				}
			}
			selClass = classes1;
			return selClass;
		}else {
			return selClass;
		}
	}
	//端点数据
	public String getCid() {
		// Loaded once from LoginCache and then kept; setCid overrides it.
		if(cid == null) {
			LoginCache lc = new LoginCache();
			cid = lc.loadLastLoginCid();
		}
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPassword() {
		return password;
	}

	public String getFirstLoginQuest() {
		return firstLoginQuest;
	}

	public void setFirstLoginQuest(String firstLoginQuest) {
		this.firstLoginQuest = firstLoginQuest;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** 当前用户的基本信息 */
	public MyBean getMy() {
		LoginCache lc = new LoginCache();
		if(cid == null) {
			cid = getCid();
		}
		// Reloads from the cached login when no bean exists or the bean lacks mobile or sid. A
		// JSON parse failure is logged and the previous bean, possibly null, is returned.
		if(cid != null && (my == null||my.getMobile() == null||my.getSid() == null)) {
			String content = lc.loadLastLogin(cid);
			try {
				JSONObject jo = new JSONObject(content);
				my = new MyBean(jo);
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			}
		}
		return my;
	}
	public void setMy(MyBean my) {
		this.my = my;
	}
	
	public String getPHOTO_PATH() {
		// The in-memory path counts only when longer than one character. Otherwise the stored
		// preference is returned, or "" when it is absent.
		return PHOTO_PATH != null
				&& PHOTO_PATH.length() > 1 ? PHOTO_PATH
				: getSharedPreferencesValues("PHOTO_PATH", "");
	}
	public void setPHOTO_PATH(String pHOTO_PATH) {
		PHOTO_PATH = pHOTO_PATH;
		// Paths of one character or fewer are kept in memory but not persisted.
		if (PHOTO_PATH != null && PHOTO_PATH.length() > 1) {
			setSharedPreferencesValues("PHOTO_PATH", PHOTO_PATH);
		}
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getCphotourl() {
		return cphotourl;
	}

	public List<String> getClassids() {
		return classids;
	}

	public void setClassids(List<String> classids) {
		this.classids = classids;
	}

	public String getWalletid() {
		return walletid;
	}

	public void setWalletid(String walletid) {
		this.walletid = walletid;
	}

	public void setCphotourl(String cphotourl) {
		this.cphotourl = cphotourl;
	}


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// Built first so the static getRequestQueue is usable by the rest of startup and by
		// MyRequest.
		requestQueue = Volley.newRequestQueue(getApplicationContext());//打开一个请求队列
		
		//初始化UIL缓存
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(50)
		.writeDebugLogs() // Remove for release app  
		.build();
		
		ImageLoader.getInstance().init(config);

			// The IM client and its helpers are set up only when the current process is the main
			// app process or "io.rong.push", not in other processes of this app.
			if (this.getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))||
					"io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
				RongIMClient.init(this);
				IMEvent.init(this);
				IMInfoProvider.init(this);
			}

			// 初始化异常处理
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());

		//百度ｓｄｋ初始化
		SDKInitializer.initialize(getApplicationContext());
		/**
		 *发布时删除
		 */
		if (DEVELOPER_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Runs only when DEVELOPER_MODE is true, and that field is fixed to false below.
				// The VM policy kills the process on any detected violation.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
		         .detectAll()   
		         .penaltyDialog() // 这里可以换成弹出Toast 
		         .build());   
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		         .detectAll()   
		         .penaltyDeath()   
		         .build());
		} 

		initImageLoader(getApplicationContext());
		
		// Code run earlier in onCreate still sees getInstance return null.
		mInstance = this;

		MyOSSUtil.init(this);
	}
	
	public static String getCurProcessName(Context context) {  
	    // Matches this process id against the running app processes and returns null when none
	    // matches.
	    int pid = android.os.Process.myPid();  
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()){  
	        if (appProcess.pid == pid) {  
	            return appProcess.processName;  
	        }  
	    }  
	    return null;  
	}  
	
	 
	@SuppressWarnings("deprecation")
	public static void initImageLoader(Context context) {  
        // This configuration tuning is custom. You can tune every option, you may tune some of them,  
        // or you can create default configuration by  
        //  ImageLoaderConfiguration.createDefault(this);  
        // method.
			
        /**
         * 
         * ImageLoaderConfiguration类的属性：    
         * diskCache：设置硬盘缓存的文件路径,以及硬盘缓存的管理
         * memoryCache：设置内存图片缓存管理，先进先出、大小等
         * displayImageOptions：设置图片的操作参数，默认值：displayImageOptions = DisplayImageOptions.createSimple();
         * imageDownloader：设置Imageloder框架的连接超时时间
         * 
         */
 
		//自定义图片下载位置
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");  
		// Images held in memory are capped at 240x400 and the memory cache at 2 MB, evicting the
		// least-used images first. Disk files go under imageloader/Cache with MD5 names, three
		// threads take the newest task first, and downloads use 5 s connect and 30 s read
		// timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .memoryCacheExtraOptions(240, 400) //设置内存缓存
        .diskCacheExtraOptions(240, 400, null)
        .threadPoolSize(3)   //设置线程数目,默认是３，最小是１，最大是１０，线程优先级的设置都是同样的，虽然配置有，但是图片加载时不管大图小图都是同时进行的，没有优先级前后之分。　
        .threadPriority(Thread.NORM_PRIORITY - 2)  
        .denyCacheImageMultipleSizesInMemory()  
        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))  //自定义缓存，频繁使用的图片会在优先级队列的头部，把不使用或使用次数很少的图片在达到缓存设定大小时将被清除 
        .memoryCacheSize(2 * 1024 * 1024)
        .diskCacheSize(50 * 1024 * 1024)
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())   //这个是用来设置在做硬盘缓存时，对于一个文件名的MD5加密算法，默认是这个方式的HashCodeFileNameGenerator
        .tasksProcessingOrder(QueueProcessingType.LIFO)  // assigns Last In First Out queue processing order.
        .diskCacheFileCount(100)  
        .diskCache(new UnlimitedDiscCache(cacheDir))   // 是设置硬盘缓存的地址，如果不设置，默认缓存在这个目录：ImageLoader/Cache
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 是将显示图片的一些参数，设置为默认参数
        .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))    // 使用HttpURLConnection方式下载; 5 * 1000表示设置超时时间为５秒（每个图片不是来自网络的,是来自文件夹的，那么这个时间就不起作用了），30 * 1000表示３０秒
        .writeDebugLogs()  
        .build();  
    
        ImageLoader.getInstance().init(config); 
        
	}  
	
	/**
	 * 获得程序全局实例
	 * @return
	 */
	public static LemiApp getInstance(){
		return mInstance;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only a hint to the VM to collect garbage.
		System.gc();
		LogUtil.d("lemiapp", "memory low");
		
	}

	@Override
	public void onTerminate() {
		LogUtil.d("lemiApp", "onTerminate()");
		super.onTerminate();
	}
	
	/**
	 * Keyed by a caller-chosen name, so registering a second activity under the same name replaces
	 * the first.
	 */
	private Map<String, Activity> history = new HashMap<String, Activity>();
	
	public Map<String, Activity> getHistory() {
		return history;
	}
	
	public void finishAllActivity() {
		
		/** 退出融云IM */
		IMEvent.getInstance().clearUserInfo();
		
		LogUtil.d(TAG, "finishAllActivity:" + history.size());
		// Activities already closing are skipped. The entries stay in the map after finishing.
		for (String name : history.keySet()) {
			Activity hisActivity = history.get(name);
			if(hisActivity != null && !hisActivity.isFinishing()) {
				hisActivity.finish();
			}
		}
	}

	public void setHistory(Map<String, Activity> history) {
		this.history = history;
	}
	
	/**
	 * All preference helpers share this private file. apply writes to disk asynchronously, but a
	 * read in the same process right after sees the new value.
	 */
	private final String APP_NAME = "mxgardener";
	private Map <String, Handler> handlers = new HashMap<String,Handler>();

		public String getSharedPreferencesValues(String key, String defaultValues) {
			SharedPreferences sp = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
			return sp.getString(key, defaultValues);
		}

		public void setSharedPreferencesValues(String key, String values) {
			SharedPreferences sp = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
			sp.edit().putString(key, values).apply();
		}

		public void clearSharedPreference() {
			SharedPreferences sp = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
			// Removes every key, including the stored PHOTO_PATH.
			sp.edit().clear().apply();
		}

		public String getMyUserid() {
			String myUserid = getCid();
			// Adds a "t" prefix unless the cid already contains a "t" anywhere, e.g. "1024"
			// becomes "t1024" while "t1024" is unchanged.
			if(!myUserid.contains("t")) {
				myUserid = "t" + myUserid;
			}
			return myUserid;
		}



	//解析登录数据，设置用户信息和班级列表
			public void requestLoginData(String content) {
				// Relies on getInstance being set, so this must run after onCreate. The cid is
				// only logged.
				String username = LemiApp.getInstance().getCid();
				LogUtil.d(TAG, "requsetLoginData_cid:" + username);

				if (TextUtils.isEmpty(content)) {
					LogUtil.d(TAG, "content is Empty");

				} else {
					LogUtil.d(TAG, "set login data");

					// Any failure is logged and swallowed, and values set before the failing step
					// stay set.
					try {
						JSONObject jo = new JSONObject(content);
						MyBean my = new MyBean(jo);
						LemiApp.getInstance().setMy(my);

						if(jo.has("cphotourl")) {
							LemiApp.getInstance().setCphotourl(jo.getString("cphotourl"));
						}

						List<Classes> classesList;
						classesList = new ArrayList<Classes>();
						// Without a "classes" key the current list is kept rather than emptied.
						if (jo.has("classes")) {
							JSONArray classes = jo.getJSONArray("classes");
							for (int i = 0; i < classes.length(); i++) {
								JSONObject o = classes.getJSONObject(i);
								Classes cl = new Classes(o);
								classesList.add(cl);
							}
							LemiApp.getInstance().setClassesList(classesList);

						}


					} catch (Exception e) {
						LogUtil.d(TAG, e);
					}
				}
			}

	//是否是管理员
	public boolean isManageRoles() {
		// Role codes that count as manager. isClassManageRoles accepts the same codes plus "6" and
		// "8".
		String myRoles = getMy().getRoles();
		if("1".equals(myRoles)||"9".equals(myRoles)||"10".equals(myRoles)||"12".equals(myRoles)||"13".equals(myRoles)||"27".equals(myRoles)){
			return true;
		}else{
			return false;
		}
	}
	public boolean isClassManageRoles() {
		String myRoles = getMy().getRoles();
		if("1".equals(myRoles)||"6".equals(myRoles)||"8".equals(myRoles)||"9".equals(myRoles)||"10".equals(myRoles)||"12".equals(myRoles)||"13".equals(myRoles)||"27".equals(myRoles)){
			return true;
		}else{
			return false;
		}
	}


	public MixinChat getMc() {
		return mc;
	}

	private MixinChat mc = new MixinChat();

	/**
	 * Gates the StrictMode setup in onCreate. Field initializers run before onCreate, so the value
	 * is already set there.
	 */
	private boolean DEVELOPER_MODE = false;

	//网络链接
	public HBNetCtrl mHbNetCtrl = new HBNetCtrl();
	public HBGKDeviceManager hbgkDeviceManager = new HBGKDeviceManager();
}
