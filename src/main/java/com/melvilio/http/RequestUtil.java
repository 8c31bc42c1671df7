/*
 * Sends GET, form POST and multipart upload requests through a client from CustomHttpClient and
 * turns successful bodies into strings. The do* and upload methods each execute one request and
 * return the response only for status 200; otherwise they abort and throw. The *WithRetry wrappers
 * repeat a request up to retryCount times. The plain GET and POST *ResponseString methods read the
 * body as text and consult and fill the shared HttpCache once setHttpCache has installed one. The
 * NoCache and upload versions always go to the network.
 */
package com.melvilio.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import com.melvilio.http.CustomMultipartEntity.ProgressListener;

public class RequestUtil {
	public static final String CHARSET = "UTF-8";
	private static final int retryCount = 3;
	/**
	 * Null until setHttpCache is called. While it is null, the cached variants behave like their
	 * NoCache counterparts.
	 */
	private static HttpCache httpCache;


	public static HttpResponse doGet(String url) throws Exception {
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpClient httpClient = CustomHttpClient.getHttpClient(10 * 1000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			// Only 200 counts as success. Any other status, including other 2xx codes, aborts the
			// request and throws.
			if (status == HttpStatus.SC_OK) {
				return httpResponse;
			} else {
				httpGet.abort();
				throw new Exception("请求不成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Aborting discards the request and its connection, since no response will be handed
			// back to the caller.
			httpGet.abort();
			throw new Exception("网络异常");
		}
	}


	/**
	 * params is a raw Map whose entries are read as String to String. Each entry becomes one form
	 * field, URL-encoded as UTF-8.
	 */
	public static HttpResponse doPost(String url, Map params) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpClient httpClient = CustomHttpClient.getHttpClient(10 * 1000);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			Set<Entry<String, String>> set = params.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				formparams.add(new BasicNameValuePair(key, value));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				return httpResponse;
			} else {
				httpPost.abort();
				throw new Exception("请求不成功" + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpPost.abort();
			throw new Exception("网络异常");
		}
	}


	/**
	 * Builds a browser-compatible multipart body with one UTF-8 text part per params entry and one
	 * file part per files entry. timeout is multiplied by 1000 before being passed to
	 * CustomHttpClient.
	 */
	public static HttpResponse upload(String url, Map<String, String> params, Map<String, File> files, int timeout) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpClient httpClient = CustomHttpClient.getHttpClient(timeout * 1000);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				entity.addPart(key, new StringBody(value, Charset.forName(CHARSET)));
			}

			Iterator<Entry<String, File>> fileIt = files.entrySet().iterator();
			while (fileIt.hasNext()) {
				Entry<String, File> entry = fileIt.next();
				String key = entry.getKey();
				File value = entry.getValue();
				FileBody fileBody = new FileBody(value);
				entity.addPart(key, fileBody);
			}

			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				return response;
			} else {
				httpPost.abort();
				throw new Exception("请求不成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpPost.abort();
			throw new Exception("网络异常");
		}
	}


	/**
	 * Works like the other upload, but the body is a CustomMultipartEntity, so listener receives
	 * the cumulative byte count while the body is written.
	 */
	public static HttpResponse upload(String url, Map<String, String> params, Map<String, File> files,
			ProgressListener listener, int timeout) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpClient httpClient = CustomHttpClient.getHttpClient(timeout * 1000);
			CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, listener);

			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				entity.addPart(key, new StringBody(value, Charset.forName(CHARSET)));
			}

			Iterator<Entry<String, File>> fileIt = files.entrySet().iterator();
			while (fileIt.hasNext()) {
				Entry<String, File> entry = fileIt.next();
				String key = entry.getKey();
				File value = entry.getValue();
				FileBody fileBody = new FileBody(value);
				entity.addPart(key, fileBody);
			}

			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				return response;
			} else {
				httpPost.abort();
				throw new Exception("请求不成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpPost.abort();
			throw new Exception("网络异常");
		}
	}


	public static HttpResponse doGetWithRetry(String url) throws Exception {
		int count = 0;
		// Makes at most retryCount (3) attempts with no pause between them. The first success
		// returns at once, and the third failure throws a generic Exception in place of the last
		// error.
		while (count < retryCount) {
			count++;
			try {
				return doGet(url);
			} catch (Exception e) {
				if (count >= retryCount) {
					throw new Exception("连接失败");
				}
			}
		}
		return null;
	}


	public static HttpResponse doPostWithRetry(String url, Map params) throws Exception {
		int count = 0;
		// Resends the same params on each attempt. A request that reached the server but got a
		// non-200 status is therefore posted again.
		while (count < retryCount) {
			count++;
			try {
				return doPost(url, params);
			} catch (Exception e) {
				if (count >= retryCount) {
					throw new Exception("连接失败");
				}
			}
		}
		return null;
	}


	public static String getResponseStringNoCache(String url) throws Exception {
		HttpResponse httpResponse = doGetWithRetry(url);
		InputStream is = httpResponse.getEntity().getContent();
		String str = convertStreamToString(is);
		return str;
	}


	/**
	 * A cache hit returns the stored string with no network call. A miss fetches with retry and
	 * stores the result, so only the exact same URL string hits.
	 */
	public static String getResponseString(String url) throws Exception {
		if (httpCache != null) {
			String value = httpCache.get(url);
			if (value != null) {
				return value;
			}
		}

		HttpResponse httpResponse = doGetWithRetry(url);
		InputStream is = httpResponse.getEntity().getContent();
		String result = convertStreamToString(is);
		if (httpCache != null) {
			httpCache.put(url, result);
		}
		return result;
	}


	public static String postResponseStringNoCache(String url, Map<String, String> params) throws Exception {
		HttpResponse httpResponse = doPostWithRetry(url, params);
		InputStream is = httpResponse.getEntity().getContent();
		String str = convertStreamToString(is);
		return str;
	}


	/**
	 * Looks up and stores under the URL combined with the sorted parameters, so the same form in
	 * any map order shares one entry. A failed request throws before anything is cached.
	 */
	public static String postResponseString(String url, Map<String, String> params) throws Exception {
		if (httpCache != null) {
			String value = httpCache.get(url, params);
			if (value != null) {
				return value;
			}
		}

		HttpResponse httpResponse = doPostWithRetry(url, params);
		InputStream is = httpResponse.getEntity().getContent();
		String result = convertStreamToString(is);
		if (httpCache != null) {
			httpCache.put(url, params, result);
		}
		return result;
	}


	public static String uploadResponseString(String url, Map<String, String> params, Map<String, File> files,
			int timeout) throws Exception {
		// Uploads bypass both the cache and the retry wrappers: one attempt, and any failure
		// propagates.
		HttpResponse response = upload(url, params, files, timeout);
		InputStream is = response.getEntity().getContent();
		String str = convertStreamToString(is);
		return str;
	}


	public static String uploadProgressResponseString(String url, Map<String, String> params,
			Map<String, File> files, ProgressListener listener, int timeout) throws Exception {
		HttpResponse response = upload(url, params, files, listener, timeout);
		InputStream is = response.getEntity().getContent();
		String str = convertStreamToString(is);
		return str;
	}


	/**
	 * Reads line by line and appends the platform line separator after every line, the last one
	 * included. A body "a\nb" therefore comes back as "a" + separator + "b" + separator, and any
	 * \r\n endings are replaced.
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = null;
		try {
			// Uses CHARSET to decode the body.
			reader = new BufferedReader(new InputStreamReader(is, CHARSET));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			String lineSeparator = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line + lineSeparator);
			}
			reader.close();
			return strBuffer.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}


	/**
	 * Replaces the static cache for every caller. Passing null turns caching off for
	 * getResponseString and postResponseString.
	 */
	public static void setHttpCache(HttpCache httpCacheArg) {
		httpCache = httpCacheArg;
	}
}
