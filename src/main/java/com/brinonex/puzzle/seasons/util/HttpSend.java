/*
 * Performs a blocking HTTP GET on the address given at construction and returns the response body
 * as one string, with the line breaks between lines dropped. A status other than 200, a malformed
 * address or any I/O error yields null, and an opened connection is disconnected in every case.
 */
package com.brinonex.puzzle.seasons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSend {

	public static final String TAG = "HttpSend";
	private String addr;
	
	public HttpSend(String address) {
		
		addr = address;
		
	}
	
	public String sendGet() {
		
		URL url;
		String res = null;
		BufferedReader reader;
		StringBuilder stringBuilder;
		stringBuilder = new StringBuilder();
		HttpURLConnection httpConnection = null;
		try {
			url = new URL(addr);
			// setFollowRedirects is static, so this turns redirects off for every
			// HttpURLConnection made afterwards in the process; a 3xx reply then fails the 200
			// check and returns null.
			HttpURLConnection.setFollowRedirects(false);
			httpConnection = (HttpURLConnection) url.openConnection();
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				String line;
		        while ((line = reader.readLine()) != null) {
			       stringBuilder.append(line);
		        }
		        reader.close();
			}
			else { return res; }
		}
		catch(IOException e) {
			return res;
		}
		finally {
			if(httpConnection != null) httpConnection.disconnect();
		}
		res = stringBuilder.toString();
		return res;
		
	}
	
}
