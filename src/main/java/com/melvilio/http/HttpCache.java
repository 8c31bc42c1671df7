/*
 * Keeps response strings in memory, keyed by URL or, for form requests, by the URL plus its sorted
 * parameters. history records keys oldest first, and cache holds the values. Each put appends to
 * history and evicts the oldest key once the count passes the limit.
 */
package com.melvilio.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class HttpCache {
	private static int CACHE_LIMIT;
	private LinkedList<String> history;
	private Hashtable<String, String> cache;


	public HttpCache(int limit) {
		CACHE_LIMIT = limit;
		history = new LinkedList<String>();
		cache = new Hashtable<String, String>();
	}


	public void put(String url, String value) {
		history.add(url);
		// With a limit of 2, a third put removes the value stored by the first put.
		if (history.size() > CACHE_LIMIT) {
			String outUrl = history.poll();
			cache.remove(outUrl);
		}
		cache.put(url, value);
	}


	public void put(String url, Map<String, String> params, String value) {
		String postParam = postUrl(url, params);
		history.add(postParam);

		if (history.size() > CACHE_LIMIT) {
			String outUrl = history.poll();
			cache.remove(outUrl);
		}

		cache.put(postParam, value);
	}


	public String get(String url) {
		return cache.get(url);
	}


	public String get(String url, Map<String, String> params) {
		String postParam = postUrl(url, params);
		return cache.get(postParam);
	}


	public void remove(String url) {
		cache.remove(url);
	}


	public void remove(String url, HashMap<String, String> params) {
		String postParam = postUrl(url, params);
		cache.remove(postParam);
	}


	public void clear() {
		history.clear();
		cache.clear();
	}


	public void setCacheLimit(int limit) {
		CACHE_LIMIT = limit;
	}


	/**
	 * Sorts the keys so the same parameters give the same key whatever the map order. For example,
	 * "/list" with b=2 and a=1 becomes "/list?a=1&b=2&", trailing ampersand included.
	 */
	private String postUrl(String url, Map<String, String> params) {
		Set<String> keys = params.keySet();
		Iterator<String> it = keys.iterator();
		String[] ks = new String[keys.size()];
		int i = 0;
		while (it.hasNext()) {
			ks[i] = it.next();
			i++;
		}
		Arrays.sort(ks);
		StringBuffer sb = new StringBuffer(url + "?");
		for (i = 0; i < ks.length; i++) {
			sb.append(ks[i] + "=" + params.get(ks[i]) + "&");
		}
		return sb.toString();
	}
}
