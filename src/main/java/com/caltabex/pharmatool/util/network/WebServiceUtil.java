/*
 * Sends JSON POST requests and plain GET requests over HttpURLConnection and hands back the
 * response body as an InputStream, or null when the request fails. PostRequest builds the
 * connection through initConnection, writes the JSON body with writeRequest, and on status 200 or
 * 201 returns the live connection stream, unwrapped from gzip when the server reports it.
 * getRequest instead copies the body into a file under the database path and returns a stream over
 * that file, so its connection can be disconnected before returning. Both store the last HTTP
 * status in the shared static statusCode and append failure text to the shared static
 * resultString, which callers read after a null result.
 */
package com.caltabex.pharmatool.util.network;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.CheatingTimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class WebServiceUtil {
	/**
	 * Three minutes in milliseconds (3 * 60 * 1000 = 180000); both requests use it as the read
	 * timeout, so reading a slow body can wait much longer than the 20 s connect timeout.
	 */
	private final static int DATARETRIEVAL_TIMEOUT = 3 * 60 * 1000;

	public static final int CONNECTION_TIMEOUT = 20000;

	public static final int READ_TIMEOUT = 20000;
	/**
	 * Shared by every call and thread; each failure appends a newline and a message, and nothing
	 * in this file clears it, so it keeps growing until a caller resets it.
	 */
	public static String resultString = " ";
	/**
	 * Overwritten by each request that gets a response code, so it holds the code of the most
	 * recent request, not of a particular call.
	 */
	public static int statusCode;

	/**
	 * Getting the output stream opens the connection, so every request property must already be
	 * set by initConnection; the writer is closed before it is returned.
	 */
	private static OutputStreamWriter writeRequest(HttpURLConnection urlCon,
			JSONObject jsonObj) throws IOException {
		OutputStreamWriter wr = new OutputStreamWriter(urlCon.getOutputStream());
		wr.write(jsonObj.toString());
		wr.flush();
		wr.close();
		return wr;
	}

	/**
	 * Builds a POST connection that sends JSON, accepts gzip and uses the 20 s connect timeout and
	 * the 3-minute read timeout, without connecting yet; cookie must not be null because trim is
	 * called on it, and a non-blank value "abc" is sent as the header Cookie: token=abc.
	 */
	public static HttpURLConnection initConnection(String urlPostForm,
			String cookie) throws IOException, NoSuchAlgorithmException,
			KeyManagementException {

		final URL url = new URL(urlPostForm);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setRequestProperty("Connection", "Keep-Alive");
		urlConnection.setRequestProperty("accept-encoding", "gzip");
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		urlConnection.setReadTimeout(DATARETRIEVAL_TIMEOUT);

		if (!cookie.trim().isEmpty()) {
			urlConnection.setRequestProperty("Cookie",
					String.format("token=%s", cookie));
		}
		return urlConnection;
	}

	/**
	 * The empty cookie makes initConnection skip the Cookie header.
	 */
	public static InputStream PostRequest(String url, JSONObject jsonObj) {
		return PostRequest(url, jsonObj, "");
	}

	public static InputStream PostRequest(String url, JSONObject jsonObj,
			String cookie) {
		OutputStreamWriter wr = null;
		InputStream inputStream = null;
		HttpURLConnection urlCon = null;

		try {
			// When the time check reports true, the request is abandoned before any connection is
			// opened; the generic catch appends "java.lang.Exception: invalid time" to
			// resultString and null is returned.
			if (CheatingTimeUtil.isThereTimeCheating_quick()) {
				throw new Exception("invalid time");
			}

			urlCon = initConnection(url, cookie);
			wr = writeRequest(urlCon, jsonObj);
			// Blocks until the server replies, bounded by the read timeout; any other status
			// leaves inputStream null, so the finally block disconnects.
			statusCode = urlCon.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_CREATED
					|| statusCode == HttpURLConnection.HTTP_OK) {

				String encoding = urlCon.getContentEncoding();
		        InputStream is = null;
		        
		        if(encoding != null)
		        {
		        	// contains rather than equals, so any encoding value that includes "gzip" is
		        	// decoded through GZIPInputStream.
		        	if(encoding.contains("gzip"))
		        	{
			            is = new GZIPInputStream(urlCon
			                    .getInputStream());
			            inputStream = is;
		        	}
                    else
	                    inputStream = urlCon.getInputStream();
		        }
		        else
		        	inputStream = urlCon.getInputStream();
			} else
				resultString += "\n "
						+ DBAdapter.getContext().getResources()
								.getString(R.string.canNotConnectServer);
		} catch (IOException e) {
			resultString += "\n " + e.getMessage() + "  "
					+ DBAdapter.getContext().getResources().getString(R.string.canNotConnectServer);

			e.printStackTrace();
		} catch (Exception e) {
			resultString += "\n " + e.toString();
			e.printStackTrace();
		} finally {
			if (inputStream == null && urlCon != null)
				urlCon.disconnect();
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		// Null on every failure path, where the connection has been disconnected. On success it is
		// not disconnected here because the caller still reads the live stream and must close it.
		return inputStream;
	}

	/**
	 * Reads the whole stream line by line with the platform default charset and appends "\n" after
	 * every line, including the last, so "a\nb" becomes "a\nb\n"; the stream is not closed here.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		return sb.toString();

	}

	/**
	 * Uses the default GET method; because the finally block disconnects on every path, the body
	 * must be fully copied out by saveStreamContent first, and a status other than 200 or 201
	 * returns null without adding anything to resultString.
	 */
	public static InputStream getRequest(String url) {
		HttpURLConnection urlCon = null;
		InputStream inputStream = null;
		try {
			urlCon = (HttpURLConnection) new URL(url).openConnection();
			urlCon.setRequestProperty("accept-encoding", "gzip");
			urlCon.setRequestProperty("Content-Type", "application/json");
			urlCon.setConnectTimeout(CONNECTION_TIMEOUT);
			urlCon.setReadTimeout(DATARETRIEVAL_TIMEOUT);

			statusCode = urlCon.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_CREATED
					|| statusCode == HttpURLConnection.HTTP_OK) {
                InputStream istr = urlCon.getInputStream();
                
		        String encoding = urlCon.getContentEncoding();
		        InputStream is = istr;
		        
		        if(encoding != null)
		        {
		        	if(encoding.contains("gzip"))
		        	{
			            is = new GZIPInputStream(istr);
		        	}
		        }

		         // Reads the whole, possibly gunzipped, body now while the connection is still
		         // open; null here means the copy failed and the reason is already in
		         // resultString.
		         inputStream = saveStreamContent(is);
		         
		         istr.close();
			}
		} catch (MalformedURLException e) {
			resultString += "\n "
					+ DBAdapter.getContext().getResources().getString(R.string.canNotConnectServer) + " ( "
					+ e.getMessage() + " ) ";
		} catch (SocketTimeoutException e) {
			resultString += "\n "
					+ DBAdapter.getContext().getResources().getString(R.string.canNotConnectServer) + " ( "
					+ e.getMessage() + " ) ";
			inputStream = null;
		} catch (IOException e) {
			resultString += "\n "
					+ DBAdapter.getContext().getResources().getString(R.string.canNotConnectServer) + " ( "
					+ e.getMessage() + " ) ";
			inputStream = null;
		} catch (Exception e) {
			resultString += "\n " + e.toString();

		} finally {
			if (urlCon != null)
				urlCon.disconnect();
		}

		return inputStream;
	}

	// Writes the stream to a file and reopens it, so the content is kept byte for byte
	private static InputStream saveStreamContent(InputStream is) {
		InputStream result;
		FileOutputStream fos = null;
		
		try {
			// Every call writes the same fixed file, replacing the previous response.
			fos = new FileOutputStream(new File(DBAdapter.DB_PATH+"response.pdf"));
			// Copies in chunks of at most 10000 bytes; r is the number of bytes actually read, so
			// only that many are written.
			byte[] b = new byte[10000];

			while (true) {
				int r = is.read(b);
				if (r == -1)
					break;
				fos.write(b, 0, r);
			}
			
			fos.flush();
			fos.close();
			result = new FileInputStream(DBAdapter.DB_PATH+"response.pdf");
		} catch (Exception e) {
			resultString += "\n " + e.toString();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			result = null;
		}
		
		return result;
	}
}
