/*
 * Calls an SSO server over HTTP for a servlet application: init loads server URLs and domains from
 * Properties into static fields, and each wrapper method then posts a JSON object through
 * postRequest and parses the UTF-8 JSON reply. Most calls go to ssoclienturl; only verifyToken
 * uses ssoverifytokenurl. The cookie-based methods read the "token" cookie and, on a missing
 * cookie or a non-success rc, either redirect to an error page and throw, or redirect to
 * ssoindexurl and return null. Each wrapper turns a non-200 reply into an Exception. All settings
 * live in mutable static fields shared by every caller, and the URLs are set only by init.
 */
package ssoclient;

import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import tools.Tools;
import tools.net.HTTPConnector;
import tools.net.URLParser;

public class SSO {

	private String version = "v2.10_build_20211221"; //版本紀錄
	public static String ssoindexurl;					//Properties.ssoindexurl
	public static String ssoclienturl;				//Properties.ssoclienturl
	public static String ssoverifytokenurl;			//Properties.ssoverifytokenurl
	public static String fromheader = "0";				//要接到online或outline (online:1 outline:0)

	public static String clientip;						//id確認錯誤時會回給sso在後台寄notify

	public static int tokentime = 30;					//回給sso的 token過期時間 單位:分
	public static String domain1;					    //Properties.domain1
	public static String domain2;					    //Properties.domain2
	public static String systemname;                    //呼叫API時的系統名稱

	/**
	 * Applied to every request through postRequest's setTimeout call.
	 */
	public static final int API_TIMEOUT = 30000;
	/**
	 * Sets the connector's encoding and decodes every response body, so requests and replies use
	 * the same charset.
	 */
	public static final String CHARSET_UTF8 = "utf-8";

	public static String getClientip() {
		return clientip;
	}

	/**
	 * This and the other setters write a shared static field, so a change affects every later call
	 * from any thread.
	 */
	public static void setClientip(String clientip) {
		SSO.clientip = clientip;
	}

	public static String getFromheader() {
		return fromheader;
	}

	public static void setFromheader(String fromheader) {
		SSO.fromheader = fromheader;
	}

	public static int getTokentime() {
		return tokentime;
	}

	public static void setTokentime(int tokentime) {
		SSO.tokentime = tokentime;
	}

	public static String getSystemname() {
		return systemname;
	}

	public static void setSystemname(String systemname) {
		SSO.systemname = systemname;
	}

	/**
	 * Reads seven keys from p with getProperty, which returns null for an absent key, so a missing
	 * key overwrites its field with null, including fromheader's "0" default. tokentime and
	 * systemname are not touched here; systemname is set only through setSystemname.
	 */
	public static void init(Properties p) throws Exception
	{
		try {
		    ssoindexurl = p.getProperty("ssoindexurl");
		    ssoclienturl = p.getProperty("ssoclienturl");
			ssoverifytokenurl = p.getProperty("ssoverifytokenurl");
		    fromheader = p.getProperty("fromheader");
		    clientip = p.getProperty("clientip");
		    domain1 = p.getProperty("domain1");
		    domain2 = p.getProperty("domain2");
		    System.out.println("loadssoclientconfg loaded!");
		} catch (Exception ex) {
            throw ex;
        }
	}

	/**
	 * Checks the "token" cookie with action api_validatauser and returns the parsed reply only
	 * when rc equals rc_success. On no cookies, no token cookie, a null value or a non-success rc
	 * it redirects to /SSO/error2.jsp and then throws IllegalAccessException, so callers must not
	 * write to the response afterwards. A non-200 reply throws a plain Exception without
	 * redirecting.
	 */
	public static JSONObject queryToken(HttpServletRequest req,HttpServletResponse res)throws Exception{
		JSONObject jres = null;
		URLParser errorurl = new URLParser(ssoindexurl);
		String error_url = errorurl.getProtocol()+"://"+errorurl.getHost();
		Cookie cookies [] = req.getCookies();
		Cookie myCookie = null;

		if(cookies != null)
		{
			// The loop has no break, so when several cookies are named token, the last one wins.
			for(int i=0;i<cookies.length;i++)
			{
				if((cookies[i].getName()).equals("token")){
					myCookie = cookies[i];
				}
			}

			if(myCookie == null){
				res.sendRedirect(error_url+"/SSO/error2.jsp");
				throw new IllegalAccessException("請重新登入!");
			} else {
				if(myCookie.getValue() == null){
					res.sendRedirect(error_url+"/SSO/error2.jsp");
					throw new IllegalAccessException("請重新登入!");
				} else {
					try {
						String token = myCookie.getValue();
						JSONObject job = new JSONObject();
						job.put("action", "api_validatauser");
						job.put("token", token);

						HTTPConnector http = postSsoclienturl(job);
						// Only status 200 is accepted; any other code, redirects included, becomes
						// an Exception.
						if(http.getHttpcode() == 200){
							String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
							jres = new JSONObject(responsedata);
							// optString returns an empty string when rc is absent, so a reply
							// without rc counts as failure instead of throwing.
							if(!jres.optString("rc").equals(Constants.rc_success)) {
								res.sendRedirect(error_url+"/SSO/error2.jsp");
								throw new IllegalAccessException("請重新登入!");
							}
						}else{
							throw new Exception("驗證SSO token資料錯誤!!");
						}
						return jres;
					} catch (Error er) {
						throw er;
					} catch (Exception ex) {
						throw ex;
					} 
				}
			}
		} else {
			res.sendRedirect(error_url+"/SSO/error2.jsp");
			throw new IllegalAccessException("請重新登入!");
		}
	}

	/**
	 * Posts the caller's job unchanged and returns the parsed reply whatever its rc; only the
	 * action field is checked locally, and a null result from Tools.initPara stops the call before
	 * any network request.
	 */
	public static JSONObject queryInternalUser(JSONObject job) throws Exception
	{
		JSONObject jres = null;
		String action = Tools.initPara(job.optString("action"),true);

		if(action == null){
			throw new Exception("傳送資料錯誤!(動作)");
		}

		try {
			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("查詢內部角色資料錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 

		return jres;
	}

	/**
	 * Unlike queryToken, failures redirect to ssoindexurl itself and return null instead of
	 * throwing, so callers must check for null. The merchant, agent and bank numbers come from
	 * session attributes; when one is null, JSONObject.put leaves that key out of the request.
	 */
	public static JSONObject queryUserService(HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		// getSession() creates a session when none exists, and the three attributes are then null.
		HttpSession session = req.getSession();
		String merchantnumber = (String)session.getAttribute("merchantnumber");
		String agentnumber = (String)session.getAttribute("agentnumber");
		String banknumber = (String)session.getAttribute("banknumber");

		JSONObject jres = null;
		Cookie cookies [] = req.getCookies();
		Cookie myCookie = null;
		String cookievalue = null;

		if(cookies != null)
		{
			for(int i=0;i<cookies.length;i++)
			{
				if((cookies[i].getName()).equals("token")){
					myCookie = cookies[i];
					// The value is kept along with the cookie, and the null check below tests this
					// captured value.
					cookievalue = cookies[i].getValue();
				}
			}

			if(myCookie == null){
				res.sendRedirect(ssoindexurl);
				return null;
			} else {
				if(cookievalue == null){
					res.sendRedirect(ssoindexurl);
					return null;
				} else {
					try {
						String token = myCookie.getValue();
						JSONObject job = new JSONObject();
						job.put("action", "api_queryuserservice");
						job.put("merchantnumber", merchantnumber);
						job.put("agentnumber",agentnumber);
						job.put("banknumber",banknumber);
						job.put("token", token);

						HTTPConnector http = postSsoclienturl(job);
						if(http.getHttpcode() == 200){
							String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
							jres = new JSONObject(responsedata);
							if(jres.optString("rc").equals(Constants.rc_success))
							{
								return jres;
							} else {
								res.sendRedirect(ssoindexurl);
								return null;
							}
						}else{
							throw new Exception("驗證SSO token資料錯誤!!");
						}
					} catch (Error er) {
						throw er;
					} catch (Exception ex) {
						throw ex;
					} 
				}
			}
		} else {
			res.sendRedirect(ssoindexurl);
			return null;
		}
	}

	/**
	 * Same flow as queryUserService, including the null return on redirect; only the action
	 * differs, api_queryuserservice2.
	 */
	public static JSONObject queryUserService2(HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HttpSession session = req.getSession();
		String merchantnumber = (String)session.getAttribute("merchantnumber");
		String agentnumber = (String)session.getAttribute("agentnumber");
		String banknumber = (String)session.getAttribute("banknumber");

		JSONObject jres = null;
		Cookie cookies [] = req.getCookies();
		Cookie myCookie = null;
		String cookievalue = null;

		if(cookies != null)
		{
			for(int i=0;i<cookies.length;i++)
			{
				if((cookies[i].getName()).equals("token")){
					myCookie = cookies[i];
					cookievalue = cookies[i].getValue();
				}
			}

			if(myCookie == null){
				res.sendRedirect(ssoindexurl);
				return null;
			} else {
				if(cookievalue == null){
					res.sendRedirect(ssoindexurl);
					return null;
				} else {
					try {
						String token = myCookie.getValue();
						JSONObject job = new JSONObject();
						job.put("action", "api_queryuserservice2");
						job.put("merchantnumber", merchantnumber);
						job.put("agentnumber",agentnumber);
						job.put("banknumber",banknumber);
						job.put("token", token);

						HTTPConnector http = postSsoclienturl(job);
						if(http.getHttpcode() == 200){
							String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
							jres = new JSONObject(responsedata);
							if(jres.optString("rc").equals(Constants.rc_success))
							{
								return jres;
							} else {
								res.sendRedirect(ssoindexurl);
								return null;
							}
						}else{
							throw new Exception("驗證SSO token資料錯誤!!");
						}
					} catch (Error er) {
						throw er;
					} catch (Exception ex) {
						throw ex;
					}
				}
			}
		} else {
			res.sendRedirect(ssoindexurl);
			return null;
		}
	}

	//已棄用請使用CreateAdmin
	@Deprecated
	public static JSONObject create_merchantuser(JSONObject job) throws Exception {
		// Forwards job unchanged, so the caller must supply the action, and returns the reply
		// whatever its rc.
		JSONObject jres = null;

		try {
			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("建立商家管理者資料錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 

		return jres;
	}

	//已棄用請使用CreateAdmin
	@Deprecated
	public static JSONObject create_dealertuser(JSONObject job) throws Exception {
		JSONObject jres = null;

		try {
			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("建立經銷管理者資料錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 

		return jres;
	}

	/**
	 * Like the other pass-through wrappers, this sets no action of its own; only the error message
	 * for a non-200 reply differs.
	 */
	public static JSONObject production(JSONObject job) throws Exception {
		JSONObject jres = null;

		try {
			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("正式上線發生錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 

		return jres;
	}

	/**
	 * Rejects a missing action or userid locally, so such a request never reaches the server.
	 */
	public static JSONObject queryUserId(JSONObject job) throws Exception{
		JSONObject jres = null;
		String action = Tools.initPara(job.optString("action"),true);
		String userid = Tools.initPara(job.optString("userid"),true);

		if(action == null){throw new Exception("傳送資料錯誤!(動作)");}
		if(userid == null){throw new Exception("傳送資料錯誤!(userid)");}

		try {
			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}
			else{
				throw new Exception("查詢帳號資料錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 

		return jres;
	}

	/**
	 * Returns the parsed reply regardless of rc, so callers must inspect rc themselves for
	 * outcomes such as the codes defined in Constants.
	 */
	public static JSONObject createAdmin(JSONObject job) throws Exception {
		JSONObject jres = null;

		try {
			HTTPConnector http = postSsoclienturl(job);

			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			} else {
				throw new Exception("建立管理者資料錯誤!!(商家管理者|經銷管理者|代理商管理者|銀行管理者|平台商管理者)");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 

		return jres;
	}

	/**
	 * Pass-through wrapper: the caller's job decides what is updated, and only a non-200 status is
	 * treated as an error.
	 */
	public static JSONObject alterServiceStatus(JSONObject job) throws Exception {
		JSONObject jres = null;

		try {
			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("更新服務狀態錯誤!!(更新服務狀態|更新測試環境狀態)");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		}

		return jres;
	}

	/**
	 * Shared transport for every wrapper except verifyToken; it returns the connector after the
	 * post so callers read getHttpcode and getResponsebody from it.
	 */
	public static HTTPConnector postSsoclienturl(JSONObject job) throws Exception {
		URLParser url = new URLParser(ssoclienturl);
		return postRequest(url, job);
	}

	/**
	 * Same as postSsoclienturl but aimed at ssoverifytokenurl; verifyToken is its only caller
	 * here.
	 */
	public static HTTPConnector postSsoVerifyTokenUrl(JSONObject job) throws Exception {
		URLParser url = new URLParser(ssoverifytokenurl);
		return postRequest(url, job);
	}

	/**
	 * HTTPS is chosen from the URL scheme ignoring case, so "HTTPS" also selects TLS. The TLS,
	 * encoding and timeout settings are all applied before Post, and the response is read right
	 * after Post, so the returned connector already holds the reply.
	 */
	public static HTTPConnector postRequest(URLParser url, JSONObject job) throws Exception {

		boolean isHttps = url.getProtocol().equalsIgnoreCase("https");

		HTTPConnector http = new HTTPConnector(isHttps, url.getHost(), url.getPort());

		http.setEncoding(CHARSET_UTF8);
		if (isHttps)
			http.setSSLSettings("TLSv1.2", "SunX509", "jks");
		http.setTimeout(API_TIMEOUT);

		// The body is job.toString(), compact JSON, sent to the URL's host and path.
		http.Post(url.getHost(), url.getPath(), job.toString());

		return http;
	}

	/**
	 * Posts request unchanged to the verify-token URL and returns the reply whatever its rc,
	 * unlike the cookie methods, which test rc.
	 */
	public static JSONObject verifyToken(JSONObject request) throws Exception {
		JSONObject jres = null;

		try {
			HTTPConnector http = postSsoVerifyTokenUrl(request);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("驗證SSO token資料錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		}

		return jres;
	}

	/**
	 * Builds its own request with action api_queryaddressee; a null function is dropped by put, so
	 * the server then receives only the action.
	 */
	public static JSONObject queryAddressee(String function) throws Exception {
		JSONObject jres = null;

		try {
			JSONObject job = new JSONObject();
			job.put("action", "api_queryaddressee");
			job.put("function", function);

			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			}else{
				throw new Exception("取得收件者錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		}


		return jres;
	}

	/**
	 * Makes the same checks as queryToken, written as early exits, but sends action
	 * api_validatauser2 together with systemname; if setSystemname was never called, put drops
	 * that key.
	 */
	public static JSONObject queryToken2(HttpServletRequest req,HttpServletResponse res) throws Exception {
		JSONObject jres = null;

		URLParser errorurl = new URLParser(ssoindexurl);
		String error_url = errorurl.getProtocol()+"://"+errorurl.getHost();
		Cookie cookies [] = req.getCookies();
		Cookie myCookie = null;

		if(cookies == null){
			res.sendRedirect(error_url+"/SSO/error2.jsp");
			throw new IllegalAccessException("請重新登入!");
		}

		for(int i=0;i<cookies.length;i++){
			if((cookies[i].getName()).equals("token")){
				myCookie = cookies[i];
			}
		}

		if(myCookie == null){
			res.sendRedirect(error_url+"/SSO/error2.jsp");
			throw new IllegalAccessException("請重新登入!");
		}

		if(myCookie.getValue() == null){
			res.sendRedirect(error_url+"/SSO/error2.jsp");
			throw new IllegalAccessException("請重新登入!");
		}

		try {
			String token = myCookie.getValue();
			JSONObject job = new JSONObject();
			job.put("action", "api_validatauser2");
			job.put("token", token);
			job.put("systemname",systemname);

			HTTPConnector http = postSsoclienturl(job);
			if(http.getHttpcode() == 200){
				String responsedata = new String(http.getResponsebody(),CHARSET_UTF8);
				jres = new JSONObject(responsedata);
				if(jres.optString("rc").equals(Constants.rc_success))
				{
					return jres;
				}
				else {
					res.sendRedirect(error_url+"/SSO/error2.jsp");
					throw new IllegalAccessException("請重新登入!");
				}            	
			}else{
				throw new Exception("驗證SSO token資料錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		} 
	}
	
	/**
	 * Overwrites any action already in the caller's job with sso_removemerchant, changing the
	 * caller's object, and then posts it.
	 */
	public static JSONObject removeMerchant(JSONObject job) throws Exception {
		JSONObject jres = null;

		try {
			job.put("action", "sso_removemerchant");
			HTTPConnector http = postSsoclienturl(job);

			if (http.getHttpcode() == 200) {
				String responsedata = new String(http.getResponsebody(), CHARSET_UTF8);
				jres = new JSONObject(responsedata);
			} else {
				throw new Exception("刪除商店發生錯誤!!");
			}
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		}

		return jres;
	}
}
