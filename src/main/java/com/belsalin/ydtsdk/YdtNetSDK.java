/*
 * Talks to a remote account and device service through HTTPS GET requests whose replies are XML,
 * and turns each reply into a result object or an int code. Each public call checks its arguments
 * and fills a URL template with the app key and session values. It fetches the reply through
 * getResponse or getHttpResponse, walks it with an XmlPullParser and takes the numeric Code1
 * element as the result code. Calls made without a session first fetch a random code; getCheckCode
 * turns it into an MD5 check string, and its first ten characters become the SID. Login,
 * registration and password-reset calls store the user ID, token and credentials in instance
 * fields that later calls read. A Code1 of -5001 makes several calls run relogin and then repeat
 * themselves. Local codes are -1500 for no result, -1501 for a bad argument or missing session,
 * -1502 for a network failure and -1503 for an unreadable reply.
 */
package com.belsalin.ydtsdk;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static methods need no session and can be called without an instance. Instance methods share the
 * userId, token and credential fields below, so one instance holds one logged-in account at a
 * time.
 */
public class YdtNetSDK {

	private static final String TAG = YdtNetSDK.class.getSimpleName();

	/**
	 * Both timeouts are in milliseconds, so one request can block its caller for up to 5 s while
	 * connecting plus 12 s while reading; every public method is a blocking network call.
	 */
	private final static int CONNECTION_TIME_OUT = 5000;     // 连接超时时间
	private final static int RECEIVE_TIME_OUT = 12000;       // 读取超时时间
	/**
	 * Sent as the appkey parameter of every request.
	 */
	private final static String APP_KEY = "YOUR_APP_KEY";  // AppKey
	/**
	 * Read only by getCheckCode, where the hex MD5 of its bytes forms the first part of the text
	 * that is hashed together with the random code.
	 */
	private final static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
	/**
	 * Marker searched for in the random-code reply; everything after it, trimmed, becomes the
	 * random code.
	 */
	private final static String RANDCODE_PREFIX = "APIResult:";
	/**
	 * Number of leading random-code characters sent as sid; a random code shorter than this makes
	 * substring throw StringIndexOutOfBoundsException in the callers.
	 */
	private final static int SID_LENGTH = 10;
	/**
	 * Sent as apiver on the device-list, device-query and demo-device requests.
	 */
	private final static int API_VERSION = 9;

	private final static String YDT_SERVER_ADDRESS = "http://cloud.example";  //云录像提供方服务器地址
	private final static String YDT_SERVER_ADDRESS_HTTPS = "https://cloud.example";  //云录像提供方服务器地址

	/**
	 * relogin switches on the account type to choose which login to replay; ACCOUNT_TYPE_UNKNOWN
	 * makes it refuse with -1501.
	 */
	private final static byte ACCOUNT_TYPE_UNKNOWN = 0;  //未登录或未知账户类型
	private final static byte ACCOUNT_TYPE_YDT = 1;      //易端通账号
	private final static byte ACCOUNT_TYPE_QQ = 2;       //QQ账号

	/**
	 * Set from the UserID element of a login, registration or password-reset reply and sent as
	 * uid; an empty value means no session, and most instance methods then return -1501 without a
	 * request.
	 */
	private String userId = "";             // 账户ID

	/**
	 * Set from the AccessToken element of the same replies and sent as token; logoutYdt clears it
	 * together with userId.
	 */
	private String token  = "";             // 访问凭证

	/**
	 * Kept only so relogin can log in again; set when a login reply has Code1 0 and cleared by
	 * logoutYdt.
	 */
	private String accountName = "";        //账户名称
	private String accountPassword = "";    //账户密码
	private byte nAccountType = ACCOUNT_TYPE_UNKNOWN;       //账户类型，分为易端通(1)和第三方账号(2)

	/**
	 * Receives userId on each alarm call at the end of the class, so alarm requests carry the
	 * currently logged-in account, or an empty ID when there is none.
	 */
	private AlarmNetCtrl alarmNetCtrl = new AlarmNetCtrl();

	/**
	 * Each template is filled with String.format in argument order. Parameters written with no
	 * value, such as hfhaoid and cicode, are always sent empty.
	 */
	private final static String URL_GET_RANDCODE = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act0000&appkey=%s&cicode=";

	private final static String URL_LOGIN_BY_YDT = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act4875325111&appkey=%s&uname=%s&upwd=%s&authcode=%s&hfhaoid=&cicode=&sid=%s";

	private final static String URL_LOGIN_BY_THIRD = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act7364728&appkey=%s&qq_openid=%s&qq_nickname=%s&regfrom=%s&authcode=%s&hfhaoid=&cicode=&sid=%s";

	private final static String URL_LOGOUT = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act827343&appkey=%s&uid=%s&token=%s";

	/**
	 * Templates with %d are formatted with Locale.CHINA, which writes apiver with ASCII digits
	 * whatever the device locale.
	 */
	private final static String URL_GET_DEVICES_BELONGS_TO_ACCOUNT = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act3875983&appkey=%s&uid=%s&token=%s&apiver=%d";

	/**
	 * Templates used without a session carry authcode, the MD5 check code, and sid from a fresh
	 * random code in place of uid and token.
	 */
	private final static String URL_GET_DEVICE_WITHOUT_LOGIN = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act276843&appkey=%s&dvcsn=%s&authcode=%s&hfhaoid=&cicode=&sid=%s&apiver=%d";

	private final static String URL_GET_STREAMSERVER_WITHOUT_LOGIN = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act5273848&appkey=%s&dvcid=%s&hostip=&hostport=&authcode=%s&hfhaoid=&cicode=&sid=%s";

	private final static String URL_GET_DEMO_DEVICE = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act43759823&appkey=%s&apiver=%d";

	/**
	 * The SMS-code template and the two check-and-login templates send sid but no authcode; the
	 * sid produced by getMessageCheckCode must be passed back to the check-and-login calls.
	 */
	private final static String URL_GET_MESSAGE_CHECKCODE = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act235647&appkey=%s&mobile=%s&cicode=&sid=%s";

	private final static String URL_REGISTER_CHECK_AND_LOGIN = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act7482831&appkey=%s&mobile=%s&vcode=%s&cicode=&sid=%s";

	private final static String URL_SET_PASSWORD = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act265328&appkey=%s&uid=%s&token=%s&upwd=%s";

	private final static String URL_SET_NICKNAME = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act8340921&appkey=%s&uid=%s&token=%s&nickname=%s";

	private final static String URL_GET_PHONEMUNBER_BY_ACCOUNTNAME = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act987346&appkey=%s&uname=%s&authcode=%s&hfhaoid=&cicode=&sid=%s";

	private final static String URL_FINDPASSWORD_CHECK_AND_LOGIN = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act4798214&appkey=%s&mobile=%s&vcode=%s&cicode=&sid=%s";

	/**
	 * dvcu and dvcp receive the device user and password as given, without URL encoding; both
	 * callers fill dvcmpt with an empty string.
	 */
	private final static String URL_ADD_DEVICE_BY_SN = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act9324723&appkey=%s&uid=%s&token=%s&dvcid=%s&dvcname=%s&dvcu=%s&dvcp=%s&dvcmpt=%s&dvcchns=%s";

	private final static String URL_ADD_DEVICE_BY_DOMAIN = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act8374382&appkey=%s&uid=%s&token=%s&dvcsn=%s&dvcname=%s&ddnsdm=%s&ddnsacnt=%s&ddnspwd=%s&ddnsport=%s&dvcchns=%s";

	private final static String URL_DELETE_DEVICE = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act387492&appkey=%s&uid=%s&token=%s&dvcid=%s";

	private final static String URL_MODIFY_DEVICE = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act9084732&appkey=%s&uid=%s&token=%s&dvcid=%s&dvcname=%s&dvcu=%s&dvcp=%s&dvcmpt=%s";

	private final static String URL_MODIFY_PASSWORD = YDT_SERVER_ADDRESS_HTTPS
			+ "/ci/?act=act265329&appkey=%s&uid=%s&token=%s&oldpwd=%s&newpwd=%s";

	/* 通过易端通账号、密码的方式登录 */
	public YdtUserInfo loginByYdtAccount(String accountName, String accountPassword) {
		// Logs in with an account name and password and fills a YdtUserInfo from the reply. On
		// Code1 0 it also stores the account type and credentials so relogin can repeat this call.
		// userId and token are overwritten whenever their elements appear, whatever the code.
		YdtUserInfo userInfo = new YdtUserInfo();
		//参数检查
		if((accountName == null || accountName.isEmpty())
				|| (accountPassword == null || accountPassword.isEmpty())) {
			// Missing arguments are rejected with -1501 before any network traffic, as in the
			// other public methods.
			userInfo.nErrorCode = -1501;
			return userInfo;
		}

		// 生成SID
		String strRandCode = getRandCode();
		// A null random code means the request failed or its body lacked the APIResult: marker, so
		// it is reported as a network error.
		if(null == strRandCode) {
			userInfo.nErrorCode = -1502;
			return userInfo;
		}
		// 生成加密串
		String strEncryptCode = getCheckCode(strRandCode);
		// Example: a random code of "abcdefghijklmn" gives the SID "abcdefghij".
		String strSID = strRandCode.substring(0, SID_LENGTH);

		// Only the password is URL encoded. The account name goes in as it is, and the request
		// helper later strips any whitespace in it.
		String encodePassword = accountPassword;
		try {
			encodePassword = URLEncoder.encode(accountPassword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url_login = String.format(URL_LOGIN_BY_YDT,
				APP_KEY, accountName, encodePassword, strEncryptCode, strSID);

		try {
			String strXML = getResponse(url_login);
			// -1000 is the result when the request returns but no readable Code1 appears,
			// including when getResponse returns null for a non-200 status or an empty body.
			userInfo.nErrorCode = -1000;
			if (strXML != null) {
				InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));        //将字节数组转化为字节输入流
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				//循环从xml文件中读取内容
				while (XmlPullParser.END_DOCUMENT != eventCode) {
					if(XmlPullParser.START_TAG == eventCode) {
						// nextText moves the parser to the element's end tag, so the following
						// next() continues after that element.
						if ("Code1".equals(xmlPullParser.getName())) {
							try {
								// A non-numeric Code1 returns at once with -1503, so elements
								// after it are not read.
								userInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
								if(0 == userInfo.nErrorCode) {
									userInfo.nErrorCode = 0;
									nAccountType = ACCOUNT_TYPE_YDT;
									// The this. prefix is needed because the parameters shadow the
									// fields of the same names.
									this.accountName = accountName;
									this.accountPassword = accountPassword;
								}
							} catch (NumberFormatException e) {
								userInfo.nErrorCode = -1503;
								return userInfo;
							}
						} else if("UserID".equals(xmlPullParser.getName())) {
							userId = xmlPullParser.nextText();
							userInfo.userId = userId;
						} else if("AccessToken".equals(xmlPullParser.getName())) {
							token = xmlPullParser.nextText();
						} else if("UserName".equals(xmlPullParser.getName())) {
							userInfo.userName = xmlPullParser.nextText();
						} else if("Mobile".equals(xmlPullParser.getName())) {
							userInfo.phoneNumber = xmlPullParser.nextText();
						} else if("Email".equals(xmlPullParser.getName())) {
							userInfo.email = xmlPullParser.nextText();
						} else if("NickName".equals(xmlPullParser.getName())) {
							userInfo.nickName = xmlPullParser.nextText();
						}
					}
					eventCode = xmlPullParser.next();
				}
			}
		} catch (XmlPullParserException e) {
			// Fields already copied into userInfo, userId or token before the failure stay set.
			userInfo.nErrorCode = -1503;
		} catch (IOException e) {
			userInfo.nErrorCode = -1502;
		}

		return userInfo;
	}

	/* 易端通登录 */
	public YdtUserInfo loginYdtByQQ(String QQAccountName, String QQAccountPsw) {
		// The three third-party logins differ only in the regfrom value they pass: qq, wx or wb.
		return loginByThird(QQAccountName, QQAccountPsw, "qq");
	}

	public YdtUserInfo loginYdtByWeiXin(String weixinName, String weixinPsw) {
		return loginByThird(weixinName, weixinPsw, "wx");
	}

	public YdtUserInfo loginYdtByWeiBo(String weiboName, String weiboPsw) {
		return loginByThird(weiboName, weiboPsw, "wb");
	}

	private YdtUserInfo loginByThird(String openName, String openPsw, String from) {
		// Follows the same flow as loginByYdtAccount. The second argument is sent as qq_openid and
		// the URL-encoded first argument as qq_nickname. On Code1 0 it stores ACCOUNT_TYPE_QQ and
		// both arguments for relogin. It also copies the name into userName, because this reply is
		// only read for Code1, UserID and AccessToken.
		YdtUserInfo userInfo = new YdtUserInfo();
		//参数检查
		if((openName == null || openName.isEmpty())
				|| (openPsw == null || openPsw.isEmpty())) {
			userInfo.nErrorCode = -1501;
			return userInfo;
		}

		// 生成SID
		String strRandCode = getRandCode();
		if(null == strRandCode) {
			userInfo.nErrorCode = -1502;
			return userInfo;
		}
		// 生成加密串
		String strEncryptCode = getCheckCode(strRandCode);

        // Only the name is URL encoded; the open ID is inserted as it is.
        String QQName = openName;
        try {
            QQName = URLEncoder.encode(openName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

		String strSID = strRandCode.substring(0, SID_LENGTH);

		String url_login = String.format(URL_LOGIN_BY_THIRD,
				APP_KEY, openPsw, QQName, from, strEncryptCode, strSID);

		try {
			String strXML = getResponse(url_login);
			userInfo.nErrorCode = -1000;
			if (strXML != null) {
				InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				//循环从xml文件中读取内容
				while (XmlPullParser.END_DOCUMENT != eventCode) {
					switch(eventCode) {
						case XmlPullParser.START_TAG:
							if ("Code1".equals(xmlPullParser.getName())) {
								try {
									// A non-numeric Code1 is ignored here, so the result stays at
									// -1000 and parsing goes on.
									userInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
									if( 0 == userInfo.nErrorCode ) {
										userInfo.nErrorCode = 0;
										nAccountType = ACCOUNT_TYPE_QQ;
										accountName = openName;
										accountPassword = openPsw;
										userInfo.userName = openName;
									}
								} catch (NumberFormatException e) {
								}
							} else if("UserID".equals(xmlPullParser.getName())) {
								userId = xmlPullParser.nextText();
								userInfo.userId = userId;
							} else if("AccessToken".equals(xmlPullParser.getName())) {
								token = xmlPullParser.nextText();
							}
							break;
						default:
							break;
					}
					eventCode = xmlPullParser.next();
				}
			}
		} catch (XmlPullParserException e) {
			userInfo.nErrorCode = -1503;
		} catch (IOException e) {
			userInfo.nErrorCode = -1502;
		}

		return userInfo;
	}

	/* 易端通注销 */
	public int logoutYdt() {
		//参数检查
		if(	!userId.isEmpty() &&
				!token.isEmpty()       ) {
			// The logout request is sent only when a full session exists, and its reply is not
			// read.
			String url_logout =
					String.format(URL_LOGOUT,APP_KEY,userId,token);
			// 调用API
			try {
				getHttpResponse(url_logout);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Session and credentials are cleared even when the request threw, so the local state
			// always ends logged out; the method returns 0 whether or not a session existed.
			userId = "";
			token  = "";
			accountName = "";
			accountPassword = "";
			nAccountType = ACCOUNT_TYPE_UNKNOWN;
		}

		return 0; // 始终返回成功
	}

	/* 获取账户下所有设备*/
	public YdtDeviceInfo getDevicesBelongsToAccount() {
		// Lists the devices of the logged-in account. -1500 remains the result when the request
		// returns no body; otherwise parseDeviceInfo sets the code and the device list.
		YdtDeviceInfo deviceInfo = new YdtDeviceInfo();
		deviceInfo.nErrorCode = -1500;
		//参数检查
		if(	userId.isEmpty() ||
				token.isEmpty()       ) {
			deviceInfo.nErrorCode = -1501;
			return deviceInfo;
		}
		String url_getdevices = String.format(Locale.CHINA, URL_GET_DEVICES_BELONGS_TO_ACCOUNT,
				APP_KEY, userId,token, API_VERSION);
		try {
			String strXML = getResponse(url_getdevices);
			if(strXML != null) {
				parseDeviceInfo(strXML, deviceInfo);
				// On -5001 the method logs in again and, if relogin returns 0, calls itself and
				// returns that fresh result. If relogin fails, the -5001 result is returned as it
				// is.
				switch(deviceInfo.nErrorCode) {
					case 0:
						deviceInfo.nErrorCode = 0;
						break;
					case -5001:
						if( 0 == relogin()) {
							deviceInfo = getDevicesBelongsToAccount();
						}
						break;
				}
			}
		} catch (IOException e) {
			// Only network failures reach this catch; XML errors are turned into -1503 inside
			// parseDeviceInfo.
			deviceInfo.nErrorCode = -1502;
		}
		return deviceInfo;
	}

	/**
	 * Registers a device by its ID under the current account. devName may be null and is then sent
	 * empty, while devId, devUser and devPsw are required. The reply is parsed like a device list.
	 * A -5001 result triggers relogin and a repeat of the call with the same arguments, and that
	 * repeat's result replaces this one.
	 */
	public YdtDeviceInfo addDeviceBySN(String devId, String devName, String devUser, String devPsw, int nChannelCount)  {
		YdtDeviceInfo deviceInfo = new YdtDeviceInfo();
		deviceInfo.nErrorCode = -1500;
		//参数检查
		if(	userId.isEmpty() ||
				token.isEmpty() ||
				devId == null || devId.isEmpty() ||
				devUser == null || devUser.isEmpty() ||
				devPsw == null || devPsw.isEmpty()      ) {
			deviceInfo.nErrorCode = -1501;
			return deviceInfo;
		}

        String deviceName = "";
        if(devName != null) {
            try {
                deviceName = URLEncoder.encode(devName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

		// Example: an nChannelCount of 4 is sent as dvcchns=4; there is no range check, so 0 or
		// negative counts are sent as they are.
		String strChannel = Integer.toString(nChannelCount);
		String url_addDevice =
				String.format(URL_ADD_DEVICE_BY_SN,APP_KEY,userId, token,devId,deviceName,devUser,devPsw,"",strChannel);
		try {
			String strXML = getResponse(url_addDevice);
			if(strXML != null) {
				parseDeviceInfo(strXML, deviceInfo);
				if(-5001 == deviceInfo.nErrorCode) {
					if( 0 == relogin()) {
						deviceInfo = addDeviceBySN(devId, devName, devUser, devPsw, nChannelCount);
					}
				}
			}
		} catch (IOException e) {
			deviceInfo.nErrorCode = -1502;
		}
		return deviceInfo;
	}

	/**
	 * Adds a device that is reached through a domain name. The template is filled in this order:
	 * devSN as dvcsn, the encoded name, devDomain as ddnsdm, devUser as ddnsacnt, devPsw as
	 * ddnspwd, then the port and the channel count. devDomain is not checked, so a null is
	 * formatted as the text null.
	 */
	public YdtDeviceInfo addDeviceByDomain(String devSN, String devName, String devUser, String devPsw,
										   String devDomain, int devPort, int channelCount) {
		YdtDeviceInfo deviceInfo = new YdtDeviceInfo();
		deviceInfo.nErrorCode = -1500;
		//参数检查
		if(	userId.isEmpty() ||
				token.isEmpty() ||
				devSN == null || devSN.isEmpty() ||
				devUser == null || devUser.isEmpty() ||
				devPsw == null || devPsw.isEmpty()      ) {
			deviceInfo.nErrorCode = -1501;
			return deviceInfo;
		}

        String deviceName = "";
        if(devName != null) {
            try {
                deviceName = URLEncoder.encode(devName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		// Example: a devPort of 8101 and a channelCount of 16 become the strings "8101" and "16".
		String port = Integer.toString(devPort);
		String channel = Integer.toString(channelCount);
		String url_addDevice =
				String.format(URL_ADD_DEVICE_BY_DOMAIN,APP_KEY,userId, token,devSN,deviceName,
						devDomain,devUser,devPsw,port,channel);
		try {
			String strXML = getResponse(url_addDevice);
			if(strXML != null) {
				parseDeviceInfo(strXML, deviceInfo);
				if(-5001 == deviceInfo.nErrorCode) {
					if( 0 == relogin()) {
						deviceInfo = addDeviceByDomain(devSN, devName, devUser, devPsw, devDomain, devPort, channelCount);
					}
				}
			}
		} catch (IOException e) {
			deviceInfo.nErrorCode = -1502;
		}

		return deviceInfo;
	}

	/**
	 * Deletes a device and returns its Code1 value. It returns -1501 without a session, -1502 on a
	 * network failure, -1503 on bad XML, and -1500 when no Code1 arrives. devId is not checked, so
	 * a null is sent as the text null. This call goes through getHttpResponse rather than
	 * getResponse.
	 */
	public int deleteDevice(String devId) {
		int nErrorCode = -1500;
		//参数检查
		if(	!userId.isEmpty() && !token.isEmpty()) {
			String url_deletedevice = String.format(URL_DELETE_DEVICE,APP_KEY,userId,token,devId);
			try {
				String strXML = getHttpResponse(url_deletedevice);

				if(strXML != null) {
					InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
					XmlPullParser xmlPullParser = Xml.newPullParser();
					xmlPullParser.setInput(byteIs, "UTF-8");
					int eventCode = xmlPullParser.getEventType();
					//循环从xml文件中读取内容
					while (XmlPullParser.END_DOCUMENT != eventCode) {
						if (XmlPullParser.START_TAG == eventCode) {
							if ("Code1".equals(xmlPullParser.getName())) {
								try {
									nErrorCode = Integer.parseInt(xmlPullParser.nextText());
									switch (nErrorCode) {
										case 0:
											nErrorCode = 0;
											break;

										case -5001:
											// The retry after relogin is recursive; its code
											// becomes this call's result.
											if (0 == relogin()) {
												nErrorCode = deleteDevice(devId);
											}
											break;
									}

									// This break leaves the while loop rather than the switch, so
									// parsing stops at the first Code1.
									break;
								} catch (NumberFormatException e) {
									nErrorCode = -1503;
									break;
								}
							}
						}
						eventCode = xmlPullParser.next();
					}
				}
			} catch (IOException e) {
				nErrorCode = -1502;
			} catch (XmlPullParserException e) {
				nErrorCode = -1503;
			}
		} else {
			nErrorCode = -1501;
		}

		return nErrorCode;
	}

	/**
	 * Changes a device's name, user and password and returns Code1, or one of the local codes.
	 * devUser is not checked, so a null is written as null; dvcmpt is sent empty. A -5001 result
	 * triggers relogin and a repeat of the call.
	 */
	public int modifyDevice(String devId, String devName, String devUser, String devPsw, int nDomainPort) {
		int nErrorCode = -1500;
		//参数检查
		if(	userId.isEmpty() ||
				token.isEmpty() ||
				devId == null || devId.isEmpty() ||
				devPsw == null || devPsw.isEmpty()      ) {
			nErrorCode = -1501;
			return nErrorCode;
		}

        String deviceName = "";
        if(devName != null) {
            try {
                deviceName = URLEncoder.encode(devName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

		String url_modifydevice =
				String.format(URL_MODIFY_DEVICE,APP_KEY,userId, token,devId,deviceName,devUser,devPsw,"");
		try {
			String strXML = getResponse(url_modifydevice);
			if(strXML != null) {
				InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				//循环从xml文件中读取内容
				while (XmlPullParser.END_DOCUMENT != eventCode) {
					if (XmlPullParser.START_TAG == eventCode) {
						if ("Code1".equals(xmlPullParser.getName())) {
							try {
								nErrorCode = Integer.parseInt(xmlPullParser.nextText());
								switch (nErrorCode) {
									case 0:
										nErrorCode = 0;
										break;

									case -5001:
										if (0 == relogin()) {
											nErrorCode = modifyDevice(devId, devName, devUser, devPsw, nDomainPort);
										}
										break;
								}

								// Ends the loop once Code1 has been read.
								break;
							} catch (NumberFormatException e) {
								nErrorCode = -1503;
								break;
							}
						}
					}
					eventCode = xmlPullParser.next();
				}
			}
		} catch (IOException e) {
			nErrorCode = -1502;
		} catch (XmlPullParserException e) {
			nErrorCode = -1503;
		}

		return nErrorCode;
	}

	/* 根据设备序列号查询设备 */
	public static YdtDeviceInfo getSpecifiedDeviceWithoutLogin(String deviceSN) {
		// Looks up one device by serial number without a session, authenticating the request with
		// the check code and SID. The reply fills deviceInfo through parseDeviceInfo, and a -5001
		// result is returned without any retry.
		YdtDeviceInfo deviceInfo = new YdtDeviceInfo();
		deviceInfo.nErrorCode = -1500;
		//参数检查
		if(	deviceSN == null || deviceSN.isEmpty()) {
			deviceInfo.nErrorCode = -1501;
			return deviceInfo;
		}

		// 生成SID
		String strRandCode = getRandCode();
		if(null == strRandCode) {
			deviceInfo.nErrorCode = -1502;
			return deviceInfo;
		}
		// 生成加密串
		String strEncryptCode = getCheckCode(strRandCode);
		String strSID = strRandCode.substring(0, SID_LENGTH);

		// 生成查询设备URL
		String url_getspecifieddevice = String.format(Locale.CHINA, URL_GET_DEVICE_WITHOUT_LOGIN, APP_KEY, deviceSN, strEncryptCode, strSID, API_VERSION);

		try {
			String strXml = getResponse(url_getspecifieddevice);
			if(strXml != null) {
				parseDeviceInfo(strXml, deviceInfo);
			}
		} catch (IOException e) {
			deviceInfo.nErrorCode = -1502;
		}

		return deviceInfo;
	}

	/* 获取流媒体服务器 */
	public static YdtSmsServerInfo getSmsServer(String devId) {
		// Asks for the stream server of a device ID without a session. The result holds the Code1
		// value together with the server address, port and device status. A non-numeric port or
		// status is skipped and leaves that field as it was, while a non-numeric Code1 sets -1500.
		YdtSmsServerInfo smsServerInfo = new YdtSmsServerInfo();

		smsServerInfo.nErrorCode = -1500;
		//参数检查
		if(	devId == null || devId.isEmpty()) {
			smsServerInfo.nErrorCode = -1501;
			return smsServerInfo;
		}

		// 生成SID
		String strRandCode = getRandCode();
		if(null == strRandCode) {
			smsServerInfo.nErrorCode = -1502;
			return smsServerInfo;
		}
		// 生成加密串
		String strEncryptCode = getCheckCode(strRandCode);
		String strSID = strRandCode.substring(0, SID_LENGTH);

		// 生成查询流媒体服务器URL
		String url_getstreamstreamserver = String.format(URL_GET_STREAMSERVER_WITHOUT_LOGIN, APP_KEY,devId, strEncryptCode, strSID);
		InputStream byteIs = null;

		try {
			String strXML = getHttpResponse(url_getstreamstreamserver);
			if (strXML != null) {
				byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));        //将字节数组转化为字节输入流
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				//循环从xml文件中读取内容
				while (XmlPullParser.END_DOCUMENT != eventCode) {
					if (XmlPullParser.START_TAG == eventCode) {
						if ("Code1".equals(xmlPullParser.getName())) {
							try {
								smsServerInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
							} catch (NumberFormatException e) {
								smsServerInfo.nErrorCode = -1500;
							}
						} else if ("ServerIP".equals(xmlPullParser.getName())) {
							smsServerInfo.smsServerIp = xmlPullParser.nextText();
						} else if ("ServerPort".equals(xmlPullParser.getName())) {
							try {
								smsServerInfo.smsPort = Integer.parseInt(xmlPullParser.nextText());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else if ("DeviceStatus".equals(xmlPullParser.getName())) {
							try {
								smsServerInfo.deviceStatus = Integer.parseInt(xmlPullParser.nextText());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					eventCode = xmlPullParser.next();
				}
			}

		} catch (IOException e) {
			smsServerInfo.nErrorCode = -1502;
		} catch (XmlPullParserException e) {
			smsServerInfo.nErrorCode = -1503;
		}

		return smsServerInfo;
	}

    /* 获取demo设备 */
    public static YdtDeviceInfo getDemoDevices() {
        // Fetches the demo devices using only the app key and API version, so no random code or
        // check code is requested and no session is needed.
        YdtDeviceInfo deviceInfo = new YdtDeviceInfo();
        deviceInfo.nErrorCode = -1500;

        // 生成查询demo设备的URL
        String url_getDemos = String.format(Locale.CHINA, URL_GET_DEMO_DEVICE, APP_KEY, API_VERSION);
        try {
            String strXML = getResponse(url_getDemos);
            if(strXML != null) {
                parseDeviceInfo(strXML, deviceInfo);
            }
        } catch (IOException e) {
            deviceInfo.nErrorCode = -1502;
        }

        return deviceInfo;
    }

	/* 获取短信验证码 */
	public YdtCheckCodeInfo getMessageCheckCode(String address) {
		// Requests an SMS code for a mobile number. The SID and address are saved in the result,
		// because the caller must pass that same SID to registerCheckAndLogin or
		// findPassowrdCheckAndLogin. Sendto is read into nRecvAddrType, and a non-numeric value
		// leaves that field as it was.
		YdtCheckCodeInfo checkCodeInfo = new YdtCheckCodeInfo();
		//参数检查
		if(	address == null || address.isEmpty()) {
			checkCodeInfo.nErrorCode = -1501;
			return checkCodeInfo;
		}

		// 生成SID
		String strRandCode = getRandCode();
		if(null == strRandCode) {
			checkCodeInfo.nErrorCode = -1502;
			return checkCodeInfo;
		}
        // The SID is stored before the request, so it is returned even when the request later
        // fails.
        String strSID = strRandCode.substring(0, SID_LENGTH);
        checkCodeInfo.sid = strSID;
		checkCodeInfo.address = address;

		// 获取短信验证码
		String url_getCheckCode = String.format(URL_GET_MESSAGE_CHECKCODE,
				APP_KEY, address, strSID);
		try {
			String strXML = getHttpResponse(url_getCheckCode);

			if(strXML != null) {
				InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));        //将字节数组转化为字节输入流
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				//循环从xml文件中读取内容
				while (XmlPullParser.END_DOCUMENT != eventCode) {
					if(XmlPullParser.START_TAG == eventCode) {
						if ("Code1".equals(xmlPullParser.getName())) {
							try {
								checkCodeInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
							} catch (NumberFormatException e) {
								checkCodeInfo.nErrorCode = -1503;
							}
						} else if("Sendto".equals(xmlPullParser.getName())){
							try {
								checkCodeInfo.nRecvAddrType = Integer.parseInt(xmlPullParser.nextText());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					eventCode = xmlPullParser.next();
				}
			}
		} catch (IOException e) {
			checkCodeInfo.nErrorCode = -1502;
		} catch (XmlPullParserException e) {
			checkCodeInfo.nErrorCode = -1503;
		}

		return checkCodeInfo;
	}

	/* 注册 */
	public YdtUserInfo registerCheckAndLogin(String phoneNum, String checkCode, String strSID) {
		// Confirms the SMS code using the SID from getMessageCheckCode. UserID and AccessToken
		// from the reply replace the stored session. On Code1 0 it also sets ACCOUNT_TYPE_YDT and
		// stores the phone number in the account fields that relogin reads. phoneNum and checkCode
		// are inserted without URL encoding.
		YdtUserInfo userInfo = new YdtUserInfo();
		//参数检查
		if(	(phoneNum == null || phoneNum.isEmpty()) ||
				(checkCode == null || checkCode.isEmpty()) ||
				(strSID == null || strSID.isEmpty())           ) {
			userInfo.nErrorCode = -1501;
			return userInfo;
		}

		// 调用API
        String url_register = String.format(URL_REGISTER_CHECK_AND_LOGIN,
                APP_KEY,phoneNum, checkCode, strSID);
        try {
            String strXML = getHttpResponse(url_register);
            if (strXML != null) {
                InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));        //将字节数组转化为字节输入流
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(byteIs, "UTF-8");
                int eventCode = xmlPullParser.getEventType();
                while(XmlPullParser.END_DOCUMENT != eventCode) {
                    if(XmlPullParser.START_TAG == eventCode) {
                        String strElementName = xmlPullParser.getName();
                        if(("Code1".equals(strElementName))) {
                            try {
                                userInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
                                if(0 == userInfo.nErrorCode) {
                                	nAccountType = ACCOUNT_TYPE_YDT;
                                    accountName = phoneNum;
                                    accountPassword = phoneNum;
                                }
                            } catch (NumberFormatException e) {
                                userInfo.nErrorCode = -1503;
                            }
                        } else if("UserID".equals(strElementName)) {
                            userId = xmlPullParser.nextText();
                            userInfo.userId = userId;
                        } else if("UserName".equals(strElementName)) {
                            userInfo.userName = xmlPullParser.nextText();
                        } else if("Mobile".equals(xmlPullParser.getName())) {
                            userInfo.phoneNumber = xmlPullParser.nextText();
                        } else if("Email".equals(xmlPullParser.getName())) {
                            userInfo.email = xmlPullParser.nextText();
                        } else if("AccessToken".equals(strElementName)) {
                            token = xmlPullParser.nextText();
                        }
                    }
                    eventCode = xmlPullParser.next();
                }
            }
        } catch (IOException e) {
            userInfo.nErrorCode = -1502;
        } catch (XmlPullParserException e) {
            userInfo.nErrorCode = -1503;
        }

        return userInfo;
    }

    public int setPassword(String password) {
    	// Sets a new password for the session's account. On Code1 0 the stored password is updated
    	// so later relogin calls use it. Unlike modifyAccountPassword, a -5001 result is returned
    	// without relogin, and a non-numeric Code1 gives -1500.
    	int nErrorCode = -1500;
		//参数检查
        if(userId.isEmpty() ||
            token.isEmpty() ||
                password == null || password.isEmpty()) {
            nErrorCode = -1501;
            return nErrorCode;
        }

        String encodePassword = password;
        try {
            encodePassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The encoded password is sent together with the session's uid and token, and no old
        // password is required.
        String urlsetPw =
                String.format(URL_SET_PASSWORD,APP_KEY,userId,token,encodePassword);
        try {
        	String strResponse = getResponse(urlsetPw);
        	if(strResponse != null) {
                InputStream byteIs = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));        //将字节数组转化为字节输入流
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(byteIs, "UTF-8");
                int eventCode = xmlPullParser.getEventType();
                while(XmlPullParser.END_DOCUMENT != eventCode) {
                    if(XmlPullParser.START_TAG == eventCode) {
                        if(("Code1".equals(xmlPullParser.getName()))) {
                            try {
                                nErrorCode = Integer.parseInt(xmlPullParser.nextText());
                                if(nErrorCode == 0) {
                                    accountPassword = password;
                                }
                                // Stops the loop after the first Code1.
                                break;
                            } catch (NumberFormatException e) {
                                nErrorCode = -1500;
                                break;
                            }
                        }
                    }

                    eventCode = xmlPullParser.next();
                }
            }
        } catch (IOException e1) {
            nErrorCode = -1502;
        } catch (XmlPullParserException e) {
        	nErrorCode = -1503;
		}

        return nErrorCode;
    }

	/* 根据用户名查询账户信息 */
	public static YdtUserInfo getAccountInfo(String accountName) {
		// Looks up an account by name without a session, using the check code and SID. It fills
		// only the returned YdtUserInfo and never touches this class's session fields, which lets
		// it be static.
		YdtUserInfo userInfo = new YdtUserInfo();

		//参数检查
		if(accountName == null || accountName.isEmpty()) {
			userInfo.nErrorCode = -1501;
			return userInfo;
		}

		// 生成SID
		String strRandCode = getRandCode();
		if(null == strRandCode) {
			userInfo.nErrorCode = -1502;
			return userInfo;
		}
		// 生成加密串
		String strEncryptCode = getCheckCode(strRandCode);
		String strSID = strRandCode.substring(0, SID_LENGTH);

		// accountName is inserted without URL encoding; the request helper removes any whitespace
		// in it.
		String url_getInfo = String.format(URL_GET_PHONEMUNBER_BY_ACCOUNTNAME,
				APP_KEY, accountName,strEncryptCode, strSID);
		try {

			String strXml = getHttpResponse(url_getInfo);
			if(strXml != null) {
				InputStream byteIs = new ByteArrayInputStream(strXml.getBytes("UTF-8"));        //将字节数组转化为字节输入流
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				while(XmlPullParser.END_DOCUMENT != eventCode) {
					if(XmlPullParser.START_TAG == eventCode) {
						String strElementName = xmlPullParser.getName();
						if(("Code1".equals(strElementName))) {
							try {
								userInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
							} catch (NumberFormatException e) {
								userInfo.nErrorCode = -1503;
							}
						} else if("Mobile".equals(strElementName)) {
							userInfo.phoneNumber = xmlPullParser.nextText();
						} else if("UserID".equals(strElementName)) {
							userInfo.userId = xmlPullParser.nextText();
						} else if("UserName".equals(strElementName)) {
							userInfo.userName = xmlPullParser.nextText();
						} else if("Email".equals(strElementName)) {
							userInfo.email = xmlPullParser.nextText();
						} else if("NickName".equals(xmlPullParser.getName())) {
							userInfo.nickName = xmlPullParser.nextText();
						}
					}
					eventCode = xmlPullParser.next();
				}
			}
		} catch (IOException e) {
			userInfo.nErrorCode = -1502;
		} catch (XmlPullParserException e) {
			userInfo.nErrorCode = -1503;
		}
		return userInfo;
	}

	/* 密码重置 */
	public YdtUserInfo findPassowrdCheckAndLogin(String phoneNum, String checkCode, String strSID) {
		// Confirms an SMS code for password recovery and takes over the session the same way
		// registerCheckAndLogin does. On Code1 0 it sets the account type and name but leaves the
		// stored password unchanged. relogin will therefore use the earlier stored password, or
		// return -1501 if none is stored.
		YdtUserInfo userInfo = new YdtUserInfo();
		//参数检查
		if(	(phoneNum == null || phoneNum.isEmpty()) ||
				(checkCode == null || checkCode.isEmpty()) ||
				(strSID == null || strSID.isEmpty())           ) {
			userInfo.nErrorCode = -1501;
			return userInfo;
		}

        // 调用API
        String url_register = String.format(Locale.CHINA,URL_FINDPASSWORD_CHECK_AND_LOGIN,
                APP_KEY,phoneNum, checkCode, strSID);
		try {
			String strXml = getHttpResponse(url_register);
			if(strXml != null) {
				InputStream byteIs = new ByteArrayInputStream(
						strXml.getBytes("UTF-8"));        //将字节数组转化为字节输入流
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(byteIs, "UTF-8");
				int eventCode = xmlPullParser.getEventType();
				while (XmlPullParser.END_DOCUMENT != eventCode) {
					if (XmlPullParser.START_TAG == eventCode) {
						String strElementName = xmlPullParser.getName();
						if (("Code1".equals(strElementName))) {
							try {
								userInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
								if (0 == userInfo.nErrorCode) {
									nAccountType = ACCOUNT_TYPE_YDT;
									accountName = phoneNum;
								}
							} catch (NumberFormatException e) {
								userInfo.nErrorCode = -1503;
							}
						} else if ("UserID".equals(strElementName)) {
							userId = xmlPullParser.nextText();
							userInfo.userId = userId;
						} else if ("UserName".equals(strElementName)) {
							userInfo.userName = xmlPullParser.nextText();
						} else if ("Mobile".equals(xmlPullParser.getName())) {
							userInfo.phoneNumber = xmlPullParser.nextText();
						} else if ("Email".equals(xmlPullParser.getName())) {
							userInfo.email = xmlPullParser.nextText();
						} else if ("AccessToken".equals(strElementName)) {
							token = xmlPullParser.nextText();
						}
					}
					eventCode = xmlPullParser.next();
				}
			}
        } catch (IOException e1) {
            userInfo.nErrorCode = -1502;
        } catch (XmlPullParserException e) {
        	userInfo.nErrorCode = -1503;
		}

        return userInfo;
    }

    public int setNickname (String nickname) {
        // Changes the nickname. It does not check userId or token first, so without a session the
        // request is still sent, with an empty uid and token. A -5001 result triggers relogin and
        // a repeat of the call.
        int nErrorCode;
        //参数检查
        if(nickname == null || nickname.isEmpty()) {
            nErrorCode = -1501;
            return nErrorCode;
        }

        String encodeName = nickname;
        try {
            encodeName = URLEncoder.encode(nickname,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The nickname is URL encoded, so spaces become + and are not removed by the whitespace
        // stripping in the request helper.
        String urlsetNickname =
                String.format(URL_SET_NICKNAME,APP_KEY,userId,token,encodeName);
        try {
            // -1500 stays as the result if the reply has no Code1.
            nErrorCode = -1500;
            String strResponse = getHttpResponse(urlsetNickname);
            if(strResponse != null) {
                InputStream byteIs = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));        //将字节数组转化为字节输入流
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(byteIs, "UTF-8");
                int eventCode = xmlPullParser.getEventType();
                while(XmlPullParser.END_DOCUMENT != eventCode) {
                    if(XmlPullParser.START_TAG == eventCode) {
                        if(("Code1".equals(xmlPullParser.getName()))) {
                            try {
                                nErrorCode = Integer.parseInt(xmlPullParser.nextText());

                                switch (nErrorCode) {
                                    case 0:
                                        nErrorCode = 0;
                                        break;

                                    case -5001:
                                        if (0 == relogin()) {
                                            nErrorCode = setNickname(nickname);
                                        }
                                        break;
                                }
                                break;
                            } catch (NumberFormatException e) {
                                nErrorCode = -1503;
                                break;
                            }
                        }
                    }

                    eventCode = xmlPullParser.next();
                }
            }
        } catch (IOException e1) {
            nErrorCode = -1502;
        } catch (XmlPullParserException e) {
            nErrorCode = -1503;
        }

        return nErrorCode;
    }

    public int modifyAccountPassword (String oldPassword, String newPassword) {
        // Changes the password from oldPassword to newPassword for the current session, without
        // checking the session fields first. On Code1 0 the stored password becomes newPassword so
        // relogin keeps working. On -5001, relogin runs with the stored password before the call
        // is repeated.
        int nErrorCode;
        //参数检查
		if((oldPassword == null || oldPassword.isEmpty())
                || (newPassword == null || newPassword.isEmpty())) {
            nErrorCode = -1501;
			return nErrorCode;
		}

        String encodeOldPassword = oldPassword;
        String encodeNewPassword = newPassword;
        // Both values are URL encoded so that characters such as & or + cannot split the query.
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run.
        try {
            encodeOldPassword = URLEncoder.encode(oldPassword, "UTF-8");
            encodeNewPassword = URLEncoder.encode(newPassword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String urlmodifyPw =
                String.format(URL_MODIFY_PASSWORD,APP_KEY,userId,token,encodeOldPassword,encodeNewPassword);
        try {
            nErrorCode = -1500;
            String strResponse = getResponse(urlmodifyPw);
            if(strResponse != null) {
                InputStream byteIs = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));        //将字节数组转化为字节输入流
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(byteIs, "UTF-8");
                int eventCode = xmlPullParser.getEventType();
                while(XmlPullParser.END_DOCUMENT != eventCode) {
                    if(XmlPullParser.START_TAG == eventCode) {
                        if(("Code1".equals(xmlPullParser.getName()))) {
                            try {
                                nErrorCode = Integer.parseInt(xmlPullParser.nextText());

                                switch (nErrorCode) {
                                    case 0:
                                        nErrorCode = 0;
                                        accountPassword = newPassword;
                                        break;

                                    case -5001:
                                        if (0 == relogin()) {
                                            nErrorCode = modifyAccountPassword(oldPassword, newPassword);
                                        }
                                        break;
                                }
                                break;
                            } catch (NumberFormatException e) {
                                nErrorCode = -1503;
                                break;
                            }
                        }
                    }

                    eventCode = xmlPullParser.next();
                }
            }
        } catch (IOException e1) {
            nErrorCode = -1502;
        } catch (XmlPullParserException e) {
            nErrorCode = -1503;
        }

        return nErrorCode;
    }

    /**
	 * 内部方法
	 * */
	private static String getRandCode() {
		// Fetches a fresh random code for calls made without a session; every call makes a network
		// request. Example: a body of "xyz APIResult: k3J9x2PqLmN7 " yields "k3J9x2PqLmN7",
		// because everything before the marker is dropped and the rest is trimmed. Returns null
		// when the request fails, the marker is absent or nothing follows it.
		String strRandCode = null;
		try {
			String url_randcode = String.format(URL_GET_RANDCODE, APP_KEY);
			// Uses the plain helper on an HTTPS URL; HttpsURLConnection is a subclass of
			// HttpURLConnection, so the cast in getHttpResponse succeeds.
			String response = getHttpResponse(url_randcode);
			if (response != null) {
				int nIndex = response.indexOf(RANDCODE_PREFIX);
				if(nIndex >= 0) {
					strRandCode = response.substring(nIndex + RANDCODE_PREFIX.length());
					strRandCode = strRandCode.trim();
					if(strRandCode.isEmpty()) {
						strRandCode = null;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strRandCode;
	}

	private static String getCheckCode(String strRandCode) {
		// Builds the check code as MD5 of (hex of MD5(ENCRYPT_KEY) followed by the random code),
		// writing each digest as 32 lowercase hex digits. Both getBytes calls use the platform
		// default charset. Returns an empty string if MD5 is unavailable, and callers send it as
		// it is.
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(ENCRYPT_KEY.getBytes());
			// digest() also resets the digester, so the second update starts a new hash instead of
			// extending the first one.
			byte[] encryptedArray = digester.digest();
			StringBuilder strResult = new StringBuilder();

			int i = 0;
			for (i = 0; i < encryptedArray.length; i++) {
				// %02x on a Byte prints its unsigned value with two digits: byte 10 gives 0a and
				// byte -1 gives ff, so 16 bytes always give 32 characters.
				strResult.append(String.format("%02x", encryptedArray[i]));
			}

			String strTmp = strResult.toString() + strRandCode;
			digester.update(strTmp.getBytes());
			encryptedArray = digester.digest();

			strResult.delete(0, strResult.length());
			for (i = 0; i < encryptedArray.length; i++) {
				strResult.append(String.format("%02x", encryptedArray[i]));
			}

			return strResult.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Encrypts the bytes of strKey with an RSA public key built from the decimal modulus and
	 * exponent below, using PKCS#1 v1.5 padding, and returns the ciphertext as Base64.
	 * Base64.DEFAULT inserts line breaks into long output. Any failure returns null, including
	 * input longer than the key size minus eleven bytes.
	 */
	@SuppressLint("TrulyRandom")
	private static String handleEncryption(String strKey) {
		String strModule = "151457486836674393493655402191617113852497376935631904085510712425843296304881012252944258143932574249947915799615842979849512605998448615177810686641321546068582034740117229423986191711724700963621887968663729335146966419985882301234027653310076225425800778802654183823616025291205327323161541371956921442811";
		String strExp = "65537";
		String strEncryptResult = null;
		try {
			BigInteger bnModule = new BigInteger(strModule);
			BigInteger bnExp = new BigInteger(strExp);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bnModule, bnExp);
			RSAPublicKey rsaPublicKey = (RSAPublicKey)keyFactory.generatePublic(keySpec);
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
			byte[] encryptResult = cipher.doFinal(strKey.getBytes());
			strEncryptResult = Base64.encodeToString(encryptResult, Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strEncryptResult;
	}

	/**
	 * Performs a GET and returns the body as text. It returns null for a non-200 status or a
	 * Content-Length of 0; an unknown length of -1 is still read. IO failures reach the caller,
	 * and a SecurityException is rethrown as IOException so callers handle only one exception
	 * type.
	 */
	private static String getHttpResponse(String strURL) throws IOException {
		HttpURLConnection connection = null;
		String strResponse = null;

		try {
			// Every match of the pattern is whitespace or the empty string, and replaceAll deletes
			// all of them. Unencoded parameters therefore lose their spaces: a device user "my
			// admin" is sent as "myadmin".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(strURL);
			strURL = m.replaceAll("");

			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIME_OUT);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setRequestProperty("Charsert", "UTF-8");
			connection.setDoInput(true);
			connection.setReadTimeout(RECEIVE_TIME_OUT);

			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				if (connection.getContentLength() != 0) {
					strResponse = InputStreamToString(connection.getInputStream());
				}
			}
		} catch (SecurityException e) {
			throw new IOException();
		} finally {
			if (connection != null) {
				// disconnect runs in finally, so the connection is released on success, on a
				// non-200 status and on every exception.
				connection.disconnect();
			}
		}

		return strResponse;
	}

	/**
	 * Same as getHttpResponse, except that the connection is cast to HttpsURLConnection. It
	 * therefore accepts only https URLs; an http URL would throw ClassCastException.
	 */
	private static String getResponse(String strURL) throws IOException {
		HttpsURLConnection connection = null;
		String strResponse = null;
		try {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(strURL);
			strURL = m.replaceAll("");

			URL url = new URL(strURL);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIME_OUT);  //连接超时设置为5秒
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);                     //忽略HTTP请求缓存
			connection.setRequestProperty("Charsert", "UTF-8");
			connection.setDoInput(true);
			connection.setReadTimeout(RECEIVE_TIME_OUT);
			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				if (connection.getContentLength() != 0) {
					strResponse = InputStreamToString(connection.getInputStream());
				}
			}
		} catch (SecurityException e) {
			throw new IOException();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return strResponse;
	}

	//将信息流转化为字符串
	private static String InputStreamToString(InputStream in)
	{
		// Copies the stream into memory one byte at a time and decodes it with the platform
		// default charset through toString(). Any read failure returns null, and callers treat
		// that like an empty reply.
		try {
			String strResult;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int nReadLen = 0;

			while((nReadLen = in.read()) != -1 ) {
				baos.write(nReadLen);
			}

			strResult = baos.toString();
			return strResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void parseDeviceInfo(String strXML, YdtDeviceInfo deviceInfo) {
		// Fills deviceInfo from a device-list reply. Code1 becomes nErrorCode, each device start
		// tag creates a YdtDeviceParam, its child elements fill that object, and the matching end
		// tag appends it to deviceList. Null or empty XML, or a null target, returns with
		// deviceInfo untouched.
		if(strXML == null ||
				strXML.isEmpty() ||
				deviceInfo == null) {
			return;
		}

        try {

            InputStream byteIs = new ByteArrayInputStream(strXML.getBytes("UTF-8"));        //将字节数组转化为字节输入流
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(byteIs, "UTF-8");
            int eventCode = xmlPullParser.getEventType();
            YdtDeviceParam ydtDevParam = null;

            //循环从xml文件中读取内容
            while(XmlPullParser.END_DOCUMENT != eventCode) {
                switch(eventCode) {
                    // A pull parser always starts at START_DOCUMENT, so every parse replaces
                    // deviceList with a new empty list before any device is added.
                    case XmlPullParser.START_DOCUMENT:
                        deviceInfo.deviceList = new ArrayList<YdtDeviceParam>();
                        break;

                    case XmlPullParser.START_TAG: {
                        if ("Code1".equals(xmlPullParser.getName())) {
                            // This parse has no local guard: a non-numeric Code1 throws, the outer
                            // catch sets -1503, and parsing stops there while keeping the devices
                            // already added.
                            deviceInfo.nErrorCode = Integer.parseInt(xmlPullParser.nextText());
                        } else if ("device".equals(xmlPullParser.getName())) {
                            ydtDevParam = new YdtDeviceParam();
                        } else if ("svrid".equals(xmlPullParser.getName())) {
                            // Child elements assume a device start tag has been seen. One that
                            // appears outside a device finds ydtDevParam null, the dereference
                            // throws, and the whole reply is reported as -1503.
                            ydtDevParam.devId = xmlPullParser.nextText();
                        } else if ("depart".equals(xmlPullParser.getName())) {
                            ydtDevParam.devName = xmlPullParser.nextText();
                        }  else if ("svrip".equals(xmlPullParser.getName())) {
                            ydtDevParam.devVNIp = xmlPullParser.nextText();
                        } else if ("vntype".equals(xmlPullParser.getName())) {
                            ydtDevParam.devNetType = xmlPullParser.nextText();
                        } else if ("svruser".equals(xmlPullParser.getName())) {
                            ydtDevParam.devUser = xmlPullParser.nextText();
                            // Empty user and password values fall back to admin and 888888 before
                            // the device is added.
                            if(ydtDevParam.devUser.isEmpty()) {
                                ydtDevParam.devUser = "admin";
                            }
                        } else if ("svrpwd".equals(xmlPullParser.getName())) {
                            ydtDevParam.devPassword = xmlPullParser.nextText();
                            if(ydtDevParam.devPassword.isEmpty()) {
                                ydtDevParam.devPassword = "888888";
                            }
                        } else if ("svrchns".equals(xmlPullParser.getName())) {
                            try {
                                ydtDevParam.devChannelCount = Integer.parseInt(xmlPullParser.nextText());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if ("svrport".equals(xmlPullParser.getName())) {
                            try {
                                ydtDevParam.devVNPort = Integer.parseInt(xmlPullParser.nextText());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Example: an svrport of 0 is replaced by 8101. A non-numeric svrport
                            // gives the same result when the field still holds 0, since a failed
                            // parse leaves the old value in place.
                            if(0 == ydtDevParam.devVNPort) {
                                ydtDevParam.devVNPort = 8101;
                            }
                        } else if ("domain".equals(xmlPullParser.getName())) {
                            ydtDevParam.devDomain = xmlPullParser.nextText();
                        } else if ("fvport".equals(xmlPullParser.getName())) {
                            try {
                                ydtDevParam.devDomainPort = Integer.parseInt(xmlPullParser.nextText());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if(0 == ydtDevParam.devDomainPort) {
                                ydtDevParam.devDomainPort = 8101;
                            }
                        } else if ("streamip".equals(xmlPullParser.getName())) {
                            ydtDevParam.streamIp = xmlPullParser.nextText();
                        } else if ("streamport".equals(xmlPullParser.getName())) {
                            try {
                                ydtDevParam.streamPort = Integer.parseInt(xmlPullParser.nextText());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if ("dvcidstr".equals(xmlPullParser.getName())) {
                            ydtDevParam.devSN = xmlPullParser.nextText();
                        } else if ("dvcprovince".equals(xmlPullParser.getName())) {
                            ydtDevParam.province = xmlPullParser.nextText();
                        } else if ("dvccity".equals(xmlPullParser.getName())) {
                            ydtDevParam.city = xmlPullParser.nextText();
                        } else if ("dvclx".equals(xmlPullParser.getName())) {
                            ydtDevParam.longitude = xmlPullParser.nextText();
                        } else if ("dvcly".equals(xmlPullParser.getName())) {
                            ydtDevParam.latitude = xmlPullParser.nextText();
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        if ("device".equals(xmlPullParser.getName())) {
                            // The device is added only at its end tag, so a device whose end tag
                            // never arrives is not added, and the parser error that follows lands
                            // in the catch.
                            deviceInfo.deviceList.add(ydtDevParam);

                            ydtDevParam = null;
                        }

                        break;
                    }

                    default:
                        break;
                }

                eventCode = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Parse, IO and runtime errors all end here and are reported alike as -1503.
            deviceInfo.nErrorCode = -1503;
        }
    }

	private int relogin() {
		// Repeats the last stored login with the stored name and password and returns that login's
		// code, which is 0 on success. Without a known account type or stored credentials it
		// returns -1501 at once. A successful login replaces userId and token, and the caller's
		// retry then uses the new values.
		int nErrorCode = -1500;
		if( nAccountType == ACCOUNT_TYPE_UNKNOWN ||
				accountName.isEmpty() ||
				accountPassword.isEmpty()) {
			nErrorCode = -1501;
			return nErrorCode;
		}

		switch(nAccountType) {
			case ACCOUNT_TYPE_YDT: {
				YdtUserInfo userInfo = loginByYdtAccount(accountName, accountPassword);
				nErrorCode = userInfo.nErrorCode;
				break;
			}

			case ACCOUNT_TYPE_QQ: {
				// Accounts stored as ACCOUNT_TYPE_QQ are replayed through loginYdtByQQ, which
				// sends regfrom=qq.
				YdtUserInfo userInfo = loginYdtByQQ(accountName, accountPassword);
				nErrorCode = userInfo.nErrorCode;
				break;
			}
		}

		return nErrorCode;
	}

	public String getAlarmAccessToken() {
		// The alarm methods pass the current userId to alarmNetCtrl; they do not check for a
		// session or retry on -5001 themselves.
		return alarmNetCtrl.getAlarmAccessToken(userId);
	}

	public int bindDeviceAlarm(String deviceSn, String devicePsw, int bindFlag) {
		return alarmNetCtrl.bindDeviceAlarm(userId, deviceSn, devicePsw, bindFlag);
	}

	public AlarmInformation getSingleAlarmInfo(String alarmId) {
		return alarmNetCtrl.getSingleAlarmInfo(userId, alarmId);
	}

	public AlarmInformation getAlarmList(String deviceSn, Calendar beginTime, Calendar endTime, int nStartNo, int nCount) {
		// The arguments, including the Calendar bounds and the paging values nStartNo and nCount,
		// are passed to alarmNetCtrl unchanged and are not checked.
		return alarmNetCtrl.getAlarmList(userId, deviceSn, beginTime, endTime, nStartNo, nCount);
	}
}
