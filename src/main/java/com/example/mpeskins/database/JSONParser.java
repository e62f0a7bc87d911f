/*
 * Sends a form-encoded POST or a GET to a URL, reads the response body as text and parses it into
 * a JSONObject. After a POST it also records the status code, which is added to the parsed object
 * under error_code. The stream, body text, parsed object and status are static fields, so every
 * JSONParser instance shares them and each call overwrites what the previous one left.
 */
package com.example.mpeskins.database;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
 
    static InputStream is = null;
    static JSONObject jObj = null;
    static JSONArray jArr = null;
    static String json = "";
    static String error = "";
    
    public JSONParser() {
 
    }
    
    /**
     * Returns null when sending the request throws or when the body does not parse as a JSON
     * object. params is form-encoded for POST and query-formatted for GET, so it must hold
     * name-value pairs.
     */
    public JSONObject makeHttpRequest(String url, String method,
			ArrayList params) {
 
        try {
			// check for request method
			if(method.equals("POST")){
				// request method is POST
				HttpClient httpClient = new CustomHttpClient();
				
				HttpParams httpParameters = httpClient.getParams();
			    
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used.
			    int timeoutConnection = 10000;
			    // Only the POST branch sets these 10 second connect and read limits; the GET
			    // branch uses a plain DefaultHttpClient with its own defaults.
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = 10000;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				
				HttpResponse res = httpClient.execute(httpPost);
				// The status is kept as text and later copied into the parsed object, so a caller
				// can read it even for a non-2xx reply, as long as the body is JSON.
				error = String.valueOf(res.getStatusLine().getStatusCode());
				HttpEntity resEntity = res.getEntity();
				is = resEntity.getContent();
	            
			} else if(method.equals("GET")){
				// request method is GET
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString;
				HttpGet httpGet = new HttpGet(url);
	 
				HttpResponse httpResponse = httpClient.execute(httpGet);
	            HttpEntity httpEntity = httpResponse.getEntity();
	            is = httpEntity.getContent();
			}
 
        } catch (Exception e) {
            e.printStackTrace();
            // Connect, timeout and encoding failures end the call here with null, before any body
            // is read.
            return null;
        }
        try {
        	// The body is decoded as ISO-8859-1 and a newline is added after each line. Any read
        	// error is swallowed, and json keeps its previous value.
        	BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
        	
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
            Log.d("API123",json);
        } catch (Exception e) {
        }
    	// Parse String to JSON object
    	try {
            // If the body isn't a JSON object, null is returned.
            jObj = new JSONObject(json);
            // error holds the status from the most recent POST on any instance, since it is
            // static.
            jObj.put("error_code", error);
        } catch (JSONException e) {
            jObj = null;
        }
    	// return JSON object
    	return jObj;
 
    }
 
	private String convertStreamToString(InputStream is) throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();		
		return sb.toString();
	}
}
