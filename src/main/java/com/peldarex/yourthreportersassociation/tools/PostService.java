/*
 * Sends form-encoded POST requests to a fixed web service and picks the server operation by
 * appending an action name to the base URL. The public constants are those action names.
 * getPostData encodes the parameters and posts them with a fresh HttpClient. It returns the
 * response body as a string only for an HTTP 200 reply.
 */
package com.peldarex.yourthreportersassociation.tools;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PostService {
	/**
	 * Instance state written by getPostData and returned at its end.
	 */
	String result;
	/**
	 * The action is concatenated directly, so a login request goes to this string followed by
	 * "appLogin".
	 */
	String url = "http://beta.newsapp.example/main/webserver/?action=";

	public static final String DUANXINIPHONE = "duanxiniphone";
	public static final String USERZHUCE = "userzhuce";
	public static final String UPDATEPASSWORD = "updatepassword";
	
	public static final String REFRESHPERSONCOUNT = "RefreshPersonCount";
	
	/**APP相应URL action */
	public static final String APPAPPLYEVENTS = "appApplyEvents";
	public static final String APPAPPLYINTERVIEW = "appApplyInterview";
	public static final String APPGETCATEGORYNUMBER = "appGetCategoryNumber";
	public static final String APPGETEVENTS = "appGetEvents";
	public static final String APPGETINITIALIZATIONINFO = "appGetInitializationInfo";
	public static final String APPGETINTERVIEW = "appGetInterview";
	public static final String APPGETMYMESSAGES = "appGetMyMessages";
	public static final String APPGETNEWS = "appGetNews";
	public static final String APPGETPERIODICAL = "appGetPeriodical";
	public static final String APPGETPERSONALCENTER = "appGetPersonalCenter";
	public static final String APPGETPRESSCARD = "appGetPressCard";
	public static final String APPGETSCROLLPICTURES = "appGetScrollPictures";
	public static final String APPGETSCROLLTEXT = "appGetScrollText";
	public static final String APPLOGIN = "appLogin";
	public static final String APPMESSAGEREAD = "appMessageRead";
	public static final String APPSENDOPINION = "appSendOpinion";
	public static final String APPSIGNIN = "appSignIn";
	public static final String APPWEIXINPAYSUCCESS = "appWeixinPaySuccess";
	
	public String getPostData(List<NameValuePair> params, String action)
			throws Exception {
		System.out.println("start url...");
		HttpPost httpPost = new HttpPost(url+action);
		HttpClient httpClient = null;
		HttpParams httpParameters = new BasicHttpParams();
		// A failed or refused request answers null, never the reply of an earlier call.
		result = null;

		try {
			// UrlEncodedFormEntity sends the pairs as application/x-www-form-urlencoded text in
			// UTF-8, for example name=a&pw=b.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 设置连接超时
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			
			// Only the 5000 ms connection timeout is set on these params; no read timeout is
			// configured here.
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any other status code leaves result null, and the body is not read.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + result);
			}
		} catch (ClientProtocolException e) {
			// Protocol and IO errors are printed and swallowed, so callers get null instead of an
			// exception despite the throws clause.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases this client's connections; each call
			// builds its own client, so nothing carries over between calls.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		System.out.println("end url..."); 
		return result;

	}

}
