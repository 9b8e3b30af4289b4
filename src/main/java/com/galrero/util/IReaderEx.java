/*
 * Fetches a resource over HTTP for the inherited reader, adding basic credentials and lenient
 * cookie handling, and reports failures to an optional Handler. Each getInputStream call encodes
 * the inherited path field and builds a fresh client with a 10-second connect timeout and a user
 * agent. It then attaches credentials and a new cookie store and runs a GET. Status 401 or 403
 * posts LOGINERROR with the reason phrase and path, and other exceptions post OUTOFTIME with the
 * exception message. The Handler, username and password must be set before a fetch for them to
 * take effect.
 */
package com.galrero.util;

import android.os.Handler;
import android.os.Message;

import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.IReader;
import com.gartetor.util.L;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class IReaderEx extends IReader
{
	/**
	 * Message what-codes posted to loginHandler: LOGINERROR carries a map with "message" and
	 * "path", and OUTOFTIME carries the exception message.
	 */
	public static final int LOGINERROR = 1;
	public static final int OUTOFTIME = 2;
	private final String TAG = IReaderEx.class.getSimpleName();
	private String initPath;
	private Handler loginHandler;
	private String username;
	private String passwd;

	public String getInitPath() {
		return initPath;
	}

	public void setInitPath(String initPath) {
		this.initPath = initPath;
	}

	public Handler getLoginHandler() {
		return loginHandler;
	}

	public void setLoginHandler(Handler loginHandler) {
		this.loginHandler = loginHandler;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * Requests the inherited path field, not the url argument. Returns null when path is null or
	 * the request throws. The body stream is returned even for 401 or 403, because the error
	 * message is only posted alongside it.
	 */
	public InputStream getInputStream(String url)
	{
		InputStream is = null;
		try {
			if(this.path!=null) {
				// Must run before addUserInfo, because URI.create rejects raw double quotes. It
				// also rewrites the field, so the path posted with LOGINERROR is the encoded one.
				this.path = replaceQuot(path);
				L.i(TAG,""+this.path);
				DefaultHttpClient httpClient = initHttpClient();
				addUserInfo(httpClient);
				addCookie(httpClient);
				HttpGet httpGet = new HttpGet(this.path);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				is = httpResponse.getEntity().getContent();
				handleErrorMessage(httpResponse);
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			sendErrorMessage(e);
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Percent-encodes each double-quoted run, including its quotes; for example, a?q="ab c"
	 * becomes a?q=%22ab+c%22. String.replace swaps every copy of that run. If encoding throws, the
	 * run is replaced with an empty string.
	 */
	private String replaceQuot(String path) {
		Pattern pattern = Pattern.compile("\"[^\"]*\"");
		Matcher matcher = pattern.matcher(path);
		while (matcher.find()) {
			String quoted = matcher.group();
			String encoded = "";
			try {
				encoded = URLEncoder.encode(quoted,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			path = path.replace(quoted, encoded);
		}
		return path;
	}

	public DefaultHttpClient initHttpClient()
	{
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpProtocolParams.setUserAgent(params, ConstantModule.USER_AGENT);
		return new DefaultHttpClient(params);
	}

	private void sendErrorMessage(Exception e)
	{
		if (loginHandler != null)
		{
			Message msg = loginHandler.obtainMessage(OUTOFTIME);
			msg.obj = e.getMessage();
			loginHandler.sendMessage(msg);
		}
	}

	private void handleErrorMessage(HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if ((statusCode == 401) || (statusCode == 403)) {
			if (loginHandler != null) {
				Message msg = loginHandler.obtainMessage(LOGINERROR);
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("message", httpResponse.getStatusLine().getReasonPhrase());
				map.put("path", this.path);
				msg.obj = map;
				loginHandler.sendMessage(msg);
			}
		}

	}

	private void addUserInfo(DefaultHttpClient httpClient)
	{
		// Credentials are added only when both are set. A path without a port yields -1, which
		// AuthScope treats as any port.
		if (this.username != null && this.passwd != null) {
			URI uri = URI.create(this.path);
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM), 
					new UsernamePasswordCredentials(this.username, this.passwd)
					);
		}
	}

	private void addCookie(DefaultHttpClient httpClient){
		// A new store for each client means cookies from one fetch are not carried to the next.
		CookieStore cookieStore = new BasicCookieStore();      
		httpClient.setCookieStore(cookieStore);
		// The registered spec overrides validate with an empty body, so any cookie the server sets
		// is stored. Setting the cookie policy to the same name makes the client use this spec.
		CookieSpecFactory csf = new CookieSpecFactory() {    
			public CookieSpec newInstance(HttpParams params) {  
				return new BrowserCompatSpec() {                  
					public  void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException  { 
						 // accept every cookie without validation
					}
				};  
			}  
		};  
		httpClient.getCookieSpecs().register("easy", csf);  
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");   
	}
}
