/*
 * Sends POST and GET requests with the Apache HttpClient, adding the same device and app headers
 * to each and creating a new client per call whose connection manager is shut down in finally.
 * Each call gives back a ResponseBean holding the status code; the body is read only for 200 and
 * 400, other statuses come back with null content, and a caught exception is logged and becomes a
 * null return. Callers therefore check for null first, then retCode, then content. The body is
 * collected as bytes before being decoded to a string.
 */
package watch.xiaoxin.sd.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.util.WXXUtils;

public class WXXHttpUtils {

	private static final String TAG = "WXXHttpUtils";

	/**
	 * Sends data as it is under a form-encoded content type, with no Authorization header,
	 * encoding the string as UTF-8.
	 */
	public static ResponseBean httpPostLoginData(Context context, String url,
			String data) {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httpost = new HttpPost(url);
			httpost.addHeader("Content-Type", "application/x-www-form-urlencoded");
			httpost.addHeader("X-Model", Build.MODEL);
			httpost.addHeader("X-System-Name", "Android OS");
			// Release and SDK level are joined with a comma; X-App-Version joins version name and
			// code the same way.
			httpost.addHeader("X-System-Version", Build.VERSION.RELEASE + ","
					+ Build.VERSION.SDK);
			httpost.addHeader("X-App-Name", "BiaoXiaoXin");
			httpost.addHeader("X-App-Version",
					WXXUtils.getVersionName(context) + "," + WXXUtils.getVersionCode(context));
			httpost.addHeader("X-Identifier-For-Vendor", WXXUtils.getDeviceId(context));

			httpost.setEntity(new StringEntity(data, "UTF-8"));

			HttpResponse response = httpclient.execute(httpost);
			int code = response.getStatusLine().getStatusCode();
			ResponseBean resp = new ResponseBean();
			resp.retCode = code;
			// 400 is handled like 200, so its body is returned too; every other status comes back
			// with content left null.
			if (code != HttpStatus.SC_OK && code != HttpStatus.SC_BAD_REQUEST)
				return resp;

			resp.content = getEntityContent(response);
			return resp;
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			// Runs on every path, including the early return, and only after the body has been
			// read into a string, so the content does not depend on the connection staying open.
			httpclient.getConnectionManager().shutdown();
		}

		// Reached only after one of the catch blocks.
		return null;
	}

	/**
	 * Posts JSON. The bearer header is added only when token is non-null and non-empty. The null
	 * and status rules are the same as httpPostLoginData.
	 */
	public static ResponseBean httpPostData(Context context, String url,
			String token, String data) {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httpost = new HttpPost(url);
			// A null or empty token sends the request without an Authorization header.
			if (token != null && !"".equals(token)) {
				httpost.addHeader("Authorization", "Bearer " + token);
			}
			httpost.addHeader("Content-Type",
					"application/json;charset=utf-8");
			httpost.addHeader("X-Model", Build.MODEL);
			httpost.addHeader("X-System-Name", "Android OS");
			httpost.addHeader("X-System-Version", Build.VERSION.RELEASE + ","
					+ Build.VERSION.SDK);
			httpost.addHeader("X-App-Name", "BiaoXiaoXin");
			httpost.addHeader("X-App-Version",
					WXXUtils.getVersionName(context) + "," + WXXUtils.getVersionCode(context));
			httpost.addHeader("X-Identifier-For-Vendor", WXXUtils.getDeviceId(context));

			// A null data argument makes the StringEntity constructor throw
			// IllegalArgumentException, which the generic catch turns into a null return.
			httpost.setEntity(new StringEntity(data, "UTF-8"));

			HttpResponse response = httpclient.execute(httpost);
			int code = response.getStatusLine().getStatusCode();
			ResponseBean resp = new ResponseBean();
			resp.retCode = code;
			if (code != HttpStatus.SC_OK && code != HttpStatus.SC_BAD_REQUEST)
				return resp;

			resp.content = getEntityContent(response);
			return resp;
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * A ParseException or IOException while reading yields null content inside a bean that still
	 * carries the status code; a null entity or an IllegalStateException from getContent is not
	 * caught here and makes the whole request return null.
	 */
	private static String getEntityContent(HttpResponse resp) {
		HttpEntity entity = resp.getEntity();
		try {
			return processStringEntity(entity);
		} catch (ParseException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}

		return null;
	}

	private static String processStringEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		InputStream is = entity.getContent();
		
		// Reads in chunks of up to 1000 bytes until read returns -1; a read of 0 bytes simply goes
		// round again.
		byte[] buffer = new byte[1000];
		int numRead;
		// collect all bytes first so multi-byte characters are not split between reads
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			while ((numRead = is.read(buffer)) >= 0) {
				out.write(buffer, 0, numRead);
			}
		} finally {
			// Closes the stream even when a read throws, and the exception then carries on to
			// getEntityContent.
			is.close();
		}
		// Decodes with the platform default charset, which is UTF-8 on Android; any charset named
		// in the response headers is not used.
		return new String(out.toByteArray());
	}

	/**
	 * Always sends an Authorization header, including "Bearer null" when token is null. Returns
	 * null on any exception.
	 */
	public static ResponseBean httpGetData(Context context, String url,
			String token) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Authorization", "Bearer " + token);
			httpget.addHeader("Content-Type",
					"application/json;charset=utf-8");
			httpget.addHeader("X-Model", Build.MODEL);
			httpget.addHeader("X-System-Name", "Android OS");
			httpget.addHeader("X-System-Version", Build.VERSION.RELEASE + ","
					+ Build.VERSION.SDK);
			httpget.addHeader("X-App-Name", "BiaoXiaoXin");
			httpget.addHeader("X-App-Version",
					WXXUtils.getVersionName(context) + "," + WXXUtils.getVersionCode(context));
			httpget.addHeader("X-Identifier-For-Vendor", WXXUtils.getDeviceId(context));

			// Status and body handling match the POST methods: 200 and 400 carry content, other
			// codes return with content null.
			HttpResponse response = httpclient.execute(httpget);
			int code = response.getStatusLine().getStatusCode();
			ResponseBean resp = new ResponseBean();
			resp.retCode = code;
			if (code != HttpStatus.SC_OK && code != HttpStatus.SC_BAD_REQUEST)
				return resp;

			resp.content = getEntityContent(response);
			return resp;
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}
}
