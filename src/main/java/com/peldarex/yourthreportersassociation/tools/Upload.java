/*
 * Builds a multipart POST from the text fields and any files, sends it with a new client made for
 * this call, and returns the reply as a string. The client is shut down in the finally block, so
 * its connections are released whether the call returns a body, returns null for a non-200 status
 * or throws.
 */
package com.peldarex.yourthreportersassociation.tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts text fields and files as multipart/form-data.
 */
public class Upload {

	/**
	 * Returns the reply body, or null when the server does not answer 200. Fields whose value is
	 * null are left out.
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Text parts are declared as UTF-8 text/plain, so values that are not ASCII reach the
		// server as UTF-8 bytes.
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				builder.addTextBody(entry.getKey(), entry.getValue(), text);
			}
		}
		// A null files map sends the text fields only.
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue());
			}
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(builder.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			// UTF-8 is only the fallback: EntityUtils uses the charset named in the reply's
			// content type when there is one.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// This runs after the return value is computed, so the body is fully read before the
			// connections close.
			client.getConnectionManager().shutdown();
		}
	}
}
