/*
 * Sends crash reports to a URL through JSONParser. The POST runs on a new thread while the calling
 * thread blocks until it finishes, then the parsed reply is returned.
 */
package com.example.mpeskins.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebService{

	private String URL;
	private Context context;
	private JSONParser jsonParser;
	private JSONObject json;
	
	public WebService(Context context){
		// The system property crash.url points the reports at another server.
		URL = System.getProperty("crash.url", "https://crashes.example/crash/index.php");
		json = new JSONObject();
		jsonParser = new JSONParser();
		this.context = context;
	}
	
	/**
	 * info needs at least two entries, sent as _reason and _crash with function SEND_CRASH. The
	 * result is the parsed reply, or null if the request or parse failed.
	 */
	public JSONObject sendCrash(final String... info){
		final ArrayList params = new ArrayList();
		final CountDownLatch latch = new CountDownLatch(1);
		new Thread(() -> {
			params.add(new BasicNameValuePair("function", "SEND_CRASH"));
			params.add(new BasicNameValuePair("_reason", info[0]));
			params.add(new BasicNameValuePair("_crash", info[1]));
			
			json = jsonParser.makeHttpRequest(URL, "POST", params);
			latch.countDown();
		}).start();
		
		try {
			// Blocks until the worker counts down. If interrupted, json is returned as it stands,
			// possibly the result of an earlier call.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
}
