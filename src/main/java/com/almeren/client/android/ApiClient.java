package com.almeren.client.android;

import android.util.Base64;

import com.almeren.client.android.persistent.encoding.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client of the agent API at AgentConfig.apiUrl, or localApiUrl in test mode. It signs in as
 * the agent's subject unless setBasicAuth says otherwise.
 */
class ApiClient {
	private String authorization;

	public ApiClient(PlacedAgent agent) {
		setBasicAuth(agent.getSubjectKey(), agent.getSubjectPassword());
	}

	public void setBasicAuth(String username, String password) {
		authorization = "Basic " + Base64Encoder.encode((username + ":" + password).getBytes(), Base64.NO_WRAP);
	}

	public Response get(String path) throws ClientException {
		return request("GET", path, null);
	}

	public Response post(String path, String json) throws ClientException {
		return request("POST", path, json);
	}

	private Response request(String method, String path, String json) throws ClientException {
		String url = (AgentConfig.testMode ? AgentConfig.localApiUrl : AgentConfig.apiUrl) + path;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AgentConfig.connectTimeout);
			connection.setReadTimeout(AgentConfig.readTimeout);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", authorization);
			connection.setRequestProperty("Accept", "application/json");
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream()
					: connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			return new Response(status, body.toString("UTF-8"));
		} catch (IOException e) {
			throw new ClientException(method + " " + url + " failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
