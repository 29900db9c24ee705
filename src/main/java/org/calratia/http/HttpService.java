/*
 * Sends HTTP requests and returns each response body as a string. post sends a multipart body of
 * files and values, and postForm sends a URL-encoded UTF-8 form; both use the shared static Apache
 * client, so the constructor must run before either is called. The two get methods read a GET
 * response through their own HttpURLConnection.
 */
package org.calratia.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http交互类 
 *
 */
public class HttpService {
	private static String TAG = HttpService.class.getSimpleName();
	/**
	 * Static, so each new HttpService replaces the client used by every instance; it stays null
	 * until one instance is built.
	 */
	public static HttpClient client ;
	
	/**
	 * Both timeouts are in milliseconds: 5000 gives five seconds to connect and five to wait for
	 * socket data.
	 */
	public HttpService(){
		client = new DefaultHttpClient();
		client.getParams().setParameter("http.socket.timeout", 5000);
        client.getParams().setParameter("http.connection.timeout", 5000);
	}
	
	public String post(String url, Map<String, Object> params) throws ClientProtocolException, IOException {
		Log.d(TAG, "post "+url);
		HttpPost httpPost= new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity();
		for (String key : params.keySet()) {
			Log.d(TAG, key+"==="+ params.get(key));
			Object value = params.get(key);
			// File values become file parts; anything else is sent as its toString() text in
			// UTF-8, so a null value throws NullPointerException.
			if(value instanceof File){
				File file = (File)value;
				FileBody fileBody = new FileBody(file);
				multipartEntity.addPart(key, fileBody);
			}else{
				StringBody stringBody = new StringBody(value.toString(), Charset.forName("UTF-8"));
				multipartEntity.addPart(key, stringBody);
			}
		}
		httpPost.setEntity(multipartEntity);
		HttpResponse httpResponse = client.execute(httpPost);
		// The status code is not checked, so the body is returned for any status; no charset is
		// passed here, unlike postForm.
		String response = EntityUtils.toString(httpResponse.getEntity());
		Log.d(TAG, "post " + response);
		httpPost.abort();
		return response;
	}
	
	public String postForm(String url,Map<String, String> params) throws ClientProtocolException, IOException{
		Log.d(TAG, "postForm " + url);
		HttpPost httpPost= new HttpPost(url);
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			String value = params.get(key);
			// Null values are dropped and the rest trimmed, so {a:" x ", b:null} posts only a=x.
			if(value!=null){
				System.out.println(key+"............"+value);
				ps.add(new BasicNameValuePair(key, StringUtils.trim(value)));
			}
		}
		UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(ps, "utf-8");
		httpPost.setEntity(urlEntity);
		HttpResponse httpResponse = client.execute(httpPost);
		String response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
		Log.d(TAG, "postForm " + response);
		httpPost.abort();
		return response;
	}

	/**
	 * HttpURLConnection's getInputStream throws IOException for error statuses; readLine drops
	 * line breaks, so a body "a\nb" comes back as "ab".
	 */
	public String get(String url) throws MalformedURLException, IOException {
		Log.d(TAG, "get  "+url);
		URL u = new URL(url); 
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		System.setProperty("http.keepAlive", "true");
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(false);
		conn.connect();
		InputStream is = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));
		String tmp = "";
		String html = "";
		try {
			tmp = br.readLine();
			while (tmp != null) {
				html += tmp;
				tmp = br.readLine();
			}
		} finally {
			br.close();
			is.close();
			conn.disconnect();
		}
		Log.d(TAG, "get "+html);
		return html;
	}

	public String get(String url, Map<String, String> params) throws MalformedURLException, IOException {
		String useUrl = url+"?";
		for (String key : params.keySet()) {
			// Only values are URL-encoded and every pair ends with &, so {q:"a b"} gives
			// url?q=a+b&; a null value is sent as the text null, and an empty map leaves url?.
			useUrl += key+"="+URLEncoder.encode(String.valueOf(params.get(key)), "utf-8")+"&";
		}
		return get(useUrl);
	}
}
