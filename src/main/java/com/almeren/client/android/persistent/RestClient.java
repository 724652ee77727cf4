/*
 * Sends GET and DELETE requests built from state kept on the instance: setBasicAuth stores an
 * Authorization header value and addParam grows a query string, and open attaches both to each
 * connection. Both must therefore be set before getJson or delete is called. Nothing in this class
 * clears the query, so each later request on the same instance carries every parameter added so
 * far. Both request methods log a failure and turn it into null or false, and they disconnect any
 * connection they opened.
 */
package com.almeren.client.android.persistent;

import android.util.Base64;

import com.almeren.client.android.persistent.encoding.Base64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small HTTP client for the survey service: basic auth and query parameters over
 * HttpURLConnection.
 */
class RestClient {
	private static final String TAG = RestClient.class.getSimpleName();
	private String authorization;
	private final StringBuilder query = new StringBuilder();

	public void setBasicAuth(String username, String password) {
		// The user name and password are joined with ':' and encoded as the basic scheme expects.
		// The NO_WRAP flag asks for no line breaks, which a header value cannot hold.
		authorization = "Basic " + Base64Encoder.encode((username + ":" + password).getBytes(), Base64.NO_WRAP);
	}

	public void addParam(String name, String value) {
		try {
			// The first parameter opens the query with '?' and later ones add '&'. For example,
			// ("a","b") then ("c","d") gives "?a=b&c=d". Names and values are form-encoded as
			// UTF-8, so a space becomes '+'.
			query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(name, "utf-8"))
					.append('=').append(URLEncoder.encode(value, "utf-8"));
		} catch (IOException e) {
			Log2.warnWithError(TAG, "Unable to encode parameter", e);
		}
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		// The query is appended to the url as is, so the url passed in must not already carry a
		// '?'.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		connection.setRequestMethod(method);
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		return connection;
	}

	/**
	 * The answer's JSON object, or null when the request fails or the answer is not a JSON object.
	 */
	public JSONObject getJson(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "GET");
			// Any status other than 200, including other 2xx codes, returns null without the body
			// being read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			// readLine drops the line breaks, so a JSON body spread over several lines is joined
			// into one string before it is parsed.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			// A body that is a JSON array or is not JSON throws JSONException, which the catch
			// below turns into null.
			return new JSONObject(body.toString());
		} catch (IOException | JSONException e) {
			Log2.warnWithError(TAG, "Request failed", url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * True when the server accepts the delete with a 2xx status.
	 */
	public boolean delete(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "DELETE");
			int status = connection.getResponseCode();
			// Any 2xx counts as accepted, so 204 No Content returns true.
			return status >= 200 && status < 300;
		} catch (IOException e) {
			Log2.warnWithError(TAG, "Request failed", url, e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
