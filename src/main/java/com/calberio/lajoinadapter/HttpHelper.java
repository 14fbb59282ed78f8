/*
 * Sends a form-encoded HTTP POST and returns the response body as a single string. Both
 * requestByHttpPost variants take the same steps: set a 5 s connect timeout and a 10 s read
 * timeout, turn every map entry into a UTF-8 form field, execute the request, log any non-2xx
 * status, then read the body through readInputStream. One variant takes its client from
 * CalberioHttpCenter for the given Context. The other creates its own DefaultHttpClient and shuts
 * down that client's connection manager after reading. Network and read failures reach the caller
 * as exceptions.
 */
package com.calberio.lajoinadapter;

import android.content.Context;
import android.util.Log;

import com.calberio.httplib.CalberioHttpCenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpHelper {

    // 基于HttpPost方式请求数据
    public static String requestByHttpPost(Context context, String url, Map<String, String> params) throws Exception {

        // The timeouts below are set on whatever client this returns, and this method does not
        // shut that client down.
        HttpClient client = CalberioHttpCenter.getInstance(context).getProxyHttpClient();

        HttpPost httpRequest = new HttpPost(url);

        // 请求http request， 获取http response
        HttpResponse response;

        // 5000 ms to open the connection; 10000 ms of silence allowed while reading.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);

        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        // params must be non-null, since keySet() is called on it. The form fields follow the
        // map's iteration order.
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            paramsList.add(new BasicNameValuePair(key, params.get(key)));
        }

        HttpEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
        httpRequest.setEntity(entity);

        // 发出http request
        response = client.execute(httpRequest);

        // 得到 response 对应的 entity
        int errorCode = response.getStatusLine().getStatusCode();
        // A failing status is only logged. The body is still read and returned, so a 500 reply
        // gives back whatever body the server sent, and callers must tell an error body from real
        // data themselves.
        if (errorCode < 200 || errorCode >= 300) {
            Log.d("Calberio", "http post request error! errorCode:" + errorCode);
        }

        InputStream inputStream = response.getEntity().getContent();
        String data = readInputStream(inputStream);

        if (inputStream != null) {
            inputStream.close();
        }
        return data;
    }
    
    // 基于HttpPost方式请求数据
    public static String requestByHttpPost(String url, Map<String, String> params) throws Exception {

        // A separate client for each call, so the timeouts set on it affect no other request.
        HttpClient client = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(url);

        // 请求http request， 获取http response
        HttpResponse response;

        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);

        List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            paramsList.add(new BasicNameValuePair(key, params.get(key)));
        }

        HttpEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
        httpRequest.setEntity(entity);

        // 发出http request
        response = client.execute(httpRequest);

        // 得到 response 对应的 entity
        int errorCode = response.getStatusLine().getStatusCode();
        if (errorCode < 200 || errorCode >= 300) {
            Log.d("Calberio", "http post request error! errorCode:" + errorCode);
        }

        InputStream inputStream = response.getEntity().getContent();
        String data = readInputStream(inputStream);

        if (inputStream != null) {
            inputStream.close();
        }
        // Closes this call's own client connections once the body is held in memory.
        client.getConnectionManager().shutdown();
        return data;
    }

    /**
     * Line breaks are dropped when lines are joined, so "a\nb" comes back as "ab". An IOException
     * mid-read is logged and passed on to the caller. The whole body is written to the debug log.
     */
    private static String readInputStream(InputStream inputStream) throws IOException {
        StringBuffer data = new StringBuffer();
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                data.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after printing, so requestByHttpPost fails with this same IOException
            // instead of returning part of the body.
            throw e;
        }

        Log.d("Calberio", "Get Data : " + data.toString());
        return data.toString();
    }
}
