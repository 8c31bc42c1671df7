package com.melvilio.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client of RequestUtil.
 */
public class CustomHttpClient {

    /** A new client (HTTP/1.1, UTF-8) whose connect and read timeouts are timeout milliseconds. */
    public static HttpClient getHttpClient(int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Limit for establishing the TCP connection.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // Limit on waiting between incoming data, not on the whole response. In this client, 0
        // means no limit.
        HttpConnectionParams.setSoTimeout(params, timeout);
        return new DefaultHttpClient(params);
    }
}
