/*
 * Opens HTTP connections with fixed request headers and reports the URL finally reached, which can
 * differ from the request when redirects were followed, along with the response code. All
 * instances share the one static conn, set by connect, connect1 or getdownloadurls. readContents
 * and disconnect act on whichever connection was opened last, so one of those three must be called
 * first.
 */
package com.veldelin.simpleness.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PageReader {

	private static HttpURLConnection conn;


	/**
	 * 返回跳转后的页面地址，响应码不是200时返回"error"加响应码
	 */
	public String connect(String urlStr) throws Exception {
		URL url = new URL(urlStr);
		conn = (HttpURLConnection) url.openConnection();
		// getResponseCode sends the request, so headers must be set before it; later calls return
		// the stored code.
		conn.setRequestProperty("veldelin", "asandroid");
		conn.setRequestProperty("User-Agent","ableskyapp");
		System.out.println("返回码: " + conn.getResponseCode());
		if(conn.getResponseCode() == 200){
			return conn.getURL().toString();
		}else{
			return "error"+conn.getResponseCode();
			}
		
	}

	public String connect1(String urlStr) throws Exception {
		URL url = new URL(urlStr);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("veldelin", "android");
		conn.setRequestProperty("User-Agent","ableskyapp");
		if (conn.getResponseCode() == 200 && conn.getResponseCode() == 200) {
			return conn.getURL().toString();

		} else {
			return conn.getURL().toString();
		}
	}

	/**
	 * Returns a two-element array: index 0 holds the response code as text, such as "200", and
	 * index 1 holds the URL reached.
	 */
	public String[] getdownloadurls(String urlStr) throws Exception {
		String[] info = new String[2];
		URL url = new URL(urlStr);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("veldelin", "android");
		conn.setRequestProperty("User-Agent","ableskyapp");
		if (conn.getResponseCode() == 200 && conn.getResponseCode() == 200) {
			info[0] = conn.getResponseCode() + "";
			info[1] = conn.getURL().toString();
		} else {
			info[0] = conn.getResponseCode() + "";
			info[1] = conn.getURL().toString();
		}
		return info;
	}

	/**
	 * Read the HTML contents of the web page
	 */
	private String readContents() throws Exception {
		// Decodes with the platform default charset and appends "\n" after every line, the last
		// one included.
		StringBuffer sb = new StringBuffer();

		// Read the HTML
		BufferedReader in = new BufferedReader(new InputStreamReader(conn
				.getInputStream()));
		String inputLine;
		while ((inputLine = in.readLine()) != null) {
			sb.append(inputLine);
			sb.append("\n");
		}
		return sb.toString();
	}

	private void disconnect() {
		conn.disconnect();
	}

	public static void main(String args[]) throws Exception {
		PageReader reader = new PageReader();

		String urlStr = "http://www.courseplatform.example";

		reader.connect(urlStr);
		reader.readContents();
		reader.disconnect();
	}

}
