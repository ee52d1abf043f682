/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a string, or null
 * on a timeout, an I/O error or a status other than 200. Each request sets the user agent built
 * once by getUserAgent, a fixed Referer and 10-second connect and read timeouts. The cookie GET
 * and POST send AppContext.Cookie, which doLoginPost fills from the login response's Set-Cookie
 * header, so a login must succeed before the other calls carry a session. Bodies are read by
 * convertStreamToString and checked by building a JSONObject, and loginStat sends a statistics GET
 * on a pool thread.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.huishijiaoyu.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Built on first use and then shared by every request in the process.
     */
    private static String appUserAgent;	//移动端版本信息

    /**
     * 得到用户代理
     */
    public static String getUserAgent(Context context) {
    	if(appUserAgent==null || appUserAgent=="") {
            // The result has the form NetSchool.NET/versionName_versionCode/Android/system
            // version/model/ followed by a fixed suffix.
            StringBuilder ua = new StringBuilder("NetSchool.NET");
            ua.append('/'+EnvirUtils.getAppVersionName(context)+'_'+EnvirUtils.getAppVersionCode(context));					//App版本
            ua.append("/Android"+"/"+EnvirUtils.getPhoneSysVersion(context));										//手机系统版本
            ua.append("/"+EnvirUtils.getPhoneType(context));														//手机型号
            ua.append("/"+"netschoolapp property=wangxiaoketang /server_version=4.2.0 ");
            appUserAgent = ua.toString();
    	}
        return appUserAgent;
    }

    /**
     * Cookie POST请求
     * @param url	
     * @param params	
     * */
    public static String doCookiePost(Context context, String url, Map<String, String> params) {
		String resultStr = null;
		HttpURLConnection conn = null;
		try {
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setRequestProperty("user-agent", getUserAgent(context));
			conn.setRequestProperty("Referer", "http://www.netschool.example/login.do");
			conn.setRequestProperty("Cookie", AppContext.Cookie);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			try {
				// A connect timeout returns null at once; the finally block still disconnects.
				conn.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}

			// Pairs are joined as key=value separated by &, in the map's iteration order, with
			// values written as given; a map iterated as a=1 then b=2 gives a=1&b=2.
			if (params != null) {
				StringBuffer par = new StringBuffer();
				Set<String> keys = params.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					String value = params.get(key);
					if (i.hasNext()) {
						par.append(key).append("=").append(value).append("&");
					} else {
						par.append(key).append("=").append(value);
					}
				}
				// getBytes uses the platform default charset.
				byte[] bytes = par.toString().getBytes();
				conn.getOutputStream().write(bytes);
			}
			// Any status other than 200 leaves resultStr null.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				resultStr = convertStreamToString(is);
				if (null != resultStr) {
					// The JSONObject is built only as a check; a body that fails to parse is still
					// returned, because the JSONException branch keeps resultStr.
					new JSONObject(resultStr);
				}
			}
		} catch (IOException e) {
			// Errors after connecting, such as a read timeout, give null.
			resultStr = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultStr;
	}
    
    /**
     * Cookie GET请求
     * @param url	
     * */
    public static String doCookieGet(Context context, String url){
    	String resultStr = null;
    	HttpURLConnection conn = null;
    	try {
    		URL requestUrl= new URL(url);
    		conn = (HttpURLConnection) requestUrl.openConnection();
    		conn.setRequestProperty("user-agent", getUserAgent(context));
    		conn.setRequestProperty("Referer", "http://www.netschool.example/login.do");
    		conn.setRequestProperty("Cookie", AppContext.Cookie);
    		conn.setConnectTimeout(10000);
    		conn.setReadTimeout(10000);
    		conn.setRequestMethod("GET");
    		try {
    			conn.connect();
    		} catch (SocketTimeoutException e) {
    			e.printStackTrace();
    			return null;
    		}
    		
    		if(conn.getResponseCode() == 200){
    			InputStream is = conn.getInputStream();
    			resultStr = convertStreamToString(is);
    			if (null != resultStr) {
    				new JSONObject(resultStr);
    			}
    		}
    	} catch (IOException e) {
			resultStr = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
    	return resultStr;
    }
    
    private static String convertStreamToString(InputStream is) {
		// Lines are joined without their line breaks, so multi-line text comes back as one line; a
		// read error returns whatever was read so far.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

    
    /**
     * 请求登录
     * @param url	
     * */
	public static String doLoginPost(Context context, String url, String currentEnCodeAccount, String md5Password) {
		// HashMap order decides the order of these fields; the s field written below always comes
		// first.
		Map<String, String> params = new HashMap<String,String>();
		params.put("j_username", currentEnCodeAccount);
		params.put("j_password", md5Password);
		params.put("ajax", "true");
		params.put("src", "android");
		
		String resultStr = null;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestProperty("user-agent", getUserAgent(context));
			con.setRequestProperty("Referer", "http://www.netschool.example/login.do");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			try {
				con.connect();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return null;
			}
			if (params != null) {
				StringBuffer par = new StringBuffer();
				// The current time in milliseconds plus a random whole number from 1 to 100, so
				// two quick logins send different values.
				long time = System.currentTimeMillis();
				int i = (int) (Math.random() * 100 + 1);
				time += i;
				par.append("s=").append(time).append("&");
				Iterator<String> keyIt = params.keySet().iterator();	
				while (keyIt.hasNext()) {
					String key = keyIt.next();
					String value = params.get(key);
					if (keyIt.hasNext()) {
						par.append(key).append("=").append(value).append("&");
					} else {
						par.append(key).append("=").append(value);
					}
				}
				byte[] bytes = par.toString().getBytes();
				con.getOutputStream().write(bytes);
			}
			// Session cookies are taken from the headers before the body is read.
			if (con.getResponseCode() == 200) {
				//保存COOKIE
				//从头部获取JSESSIONID
				Map<String, List<String>> map = con.getHeaderFields();
				Iterator<String> iterator = map.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					// Only the key spelled exactly Set-Cookie is read; the status line's null key
					// is skipped by the null check.
					if(key != null && key.equals("Set-Cookie")) {
						List<String> list = map.get(key);
						AppLog.d("----------网络拿到的Set-Cookie", String.valueOf(list.size()));
						
						String tempCookie = "";
						//删除“[]”
						String cookieHeader = list.toString().replace("[", "").replace("]", "");
						String[] splits = cookieHeader.split("; ");   //以"; "分割 
						for(int i=0;i<splits.length;i++){  
							if(splits[i].contains("JSESSIONID=")) {
								tempCookie += (tempCookie.equals("")?"":";") + splits[i].substring(splits[i].indexOf("JSESSIONID="), splits[i].length());
							} else if(splits[i].contains("MASUSS=")) {
								tempCookie += (tempCookie.equals("")?"":";") + splits[i].substring(splits[i].indexOf("MASUSS="), splits[i].length());
							}
						}
						// Replaced whenever a Set-Cookie header is present, even with an empty
						// string if neither name was found; without the header the old cookie
						// stays.
						AppContext.Cookie = tempCookie;
						AppLog.d("------存到本地的", "Cookie saved");
					}
				}
				InputStream is = con.getInputStream();
				resultStr = convertStreamToString(is);
				if (null != resultStr) {
					new JSONObject(resultStr);
				}
			}
		} catch (IOException e) {
			resultStr = null;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return resultStr;
	}
	
    /**
     * 发送登录统计
     * @param accountId	帐号Id
     * @param context	上下文
     */
	public static void loginStat(final Context context, final int accountId) {
		//启动子线程，发送统计
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			// Runs on a pool thread so the caller returns at once; any exception, including a
			// missing package, is caught and printed.
			public void run() {
				try {
					PackageManager manager = context.getPackageManager();    
					PackageInfo pinfo = manager.getPackageInfo(context.getPackageName(), 0);
					String versionName = pinfo.versionName;	//版本名
					
					String OS = Build.VERSION.RELEASE; 		//系统版本号
					String MODEL = android.os.Build.MODEL; 	//手机型号
					String appName = context.getResources().getString(R.string.app_name) + "_Android";
					// Each value is URL-encoded as UTF-8 before being appended, and the response
					// of the GET is not used.
					String url = UrlHelper.HTTP_HEADER + "appStatistic.do?action=appLoginStatistic&accountId=" + accountId 
							+ "&appName=" + encoder(appName) 
							+ "&appVersion=" + encoder(versionName)
							+ "&osVersion=" + encoder(OS)
							+ "&remarks=" + encoder(MODEL);
					doCookieGet(context, url);
					System.out.println();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 参数编码
	 * @param s	要编码的字符串
	 * @return	编码后的字符串
	 * 		如果正在使用不支持 UTF-8 字符集 的平台，则抛出此异常
	 * */
	private static String encoder(String s) throws UnsupportedEncodingException {
		// Encodes spaces as plus signs and reserved characters as percent escapes of their UTF-8
		// bytes.
		return URLEncoder.encode(s,"UTF-8");
	}
    
}
