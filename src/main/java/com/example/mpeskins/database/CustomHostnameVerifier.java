/*
 * Hostname verifier for Apache HttpClient's SSL socket factory. It hands session-based checks to
 * the platform's default HttpsURLConnection verifier. When a socket's session fails that check, it
 * raises an SSLException.
 */
package com.example.mpeskins.database;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CustomHostnameVerifier implements org.apache.http.conn.ssl.X509HostnameVerifier{

	@Override
	public boolean verify(String host, SSLSession session) {
		// The result depends on whatever verifier HttpsURLConnection holds as its default at call
		// time, so changing that default changes this answer.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}

	@Override
	public void verify(String host, X509Certificate cert) throws SSLException {
	}

	@Override
	public void verify(String host, SSLSocket ssl) throws IOException {
		// This is the check the socket factory runs after the handshake
		if (!verify(host, ssl.getSession())) {
			// Throwing makes the failed match propagate out of the connection attempt, with the
			// host name in the message.
			throw new SSLException("hostname in certificate didn't match: " + host);
		}
	}

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
	}

}
