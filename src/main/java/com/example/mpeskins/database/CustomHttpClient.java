/*
 * Builds a DefaultHttpClient whose https scheme on port 443 uses
 * SSLSocketFactory.getSocketFactory() with a CustomHostnameVerifier attached, so every https
 * request sent through this client passes through that verifier.
 */
package com.example.mpeskins.database;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient {
	 
	public CustomHttpClient() {
	        SSLSocketFactory sslSocketFactory =
	                SSLSocketFactory.getSocketFactory();
	        sslSocketFactory.setHostnameVerifier(new CustomHostnameVerifier());
	
	        // Register https with our own hostname verifier.
	        Scheme sslScheme = new Scheme("https", sslSocketFactory, 443);
	        // Registering under the name https replaces any https scheme already in this client's
	        // registry.
	        this.getConnectionManager().getSchemeRegistry().register(sslScheme);
	}
}
