/*
 * Sends a Request over HttpURLConnection and returns the reply as an Apache HttpResponse.
 * performRequest opens a connection to the request's URL and copies the request's headers onto it.
 * It writes the body when there is one, then reads the status code. From the connection it builds
 * a status line, an entity that streams the reply body, and a header list. The returned entity
 * wraps the connection's open stream, so the caller must read and close it.
 */
package com.talterex.pay.sdk.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * description：
 * An HttpStack on HttpURLConnection.
 */
public class HurlStack implements HttpStack {

	/**
	 * Used for both the connect and the read timeout, in milliseconds: 15 seconds each.
	 */
	private static final int TIMEOUT_MS = 15000;

	@Override
	public HttpResponse performRequest(Request<?> request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		byte[] body = request.getBody();
		// Method code 1 or any non-null body makes a POST. For example, code 0 with a body still
		// goes as POST, and code 0 with no body goes as GET.
		connection.setRequestMethod(request.getMethod() == 1 || body != null ? "POST" : "GET");
		if (body != null) {
			connection.setDoOutput(true);
			// The content type header is added only when a body is sent.
			connection.addRequestProperty("Content-Type", request.getBodyContentType());
			try {
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// On a failed write the connection is dropped before the error is rethrown, since
				// no reply will be read.
				connection.disconnect();
				throw e;
			}
		}
		// Reading the code sends the request if it has not gone yet and waits for the status line.
		int code = connection.getResponseCode();
		// HttpURLConnection gives -1 when the reply has no valid HTTP status line.
		if (code == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		// The protocol is always reported as HTTP/1.1, whatever the server answered.
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), code,
				connection.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		// For status 400 and above the body comes from the error stream, because getInputStream
		// throws for such codes.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		entity.setContent(in);
		// This is -1 when the server sent no length.
		entity.setContentLength(connection.getContentLength());
		response.setEntity(entity);
		// The entry with a null key holds the status line and is skipped. Only the first value of
		// each header is kept, so a repeated header keeps one value.
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				response.addHeader(header.getKey(), header.getValue().get(0));
			}
		}
		return response;
	}
}
