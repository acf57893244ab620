// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: form fields of a request,
// written as a urlencoded body, or as multipart/form-data once a file is added.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/**
	 * A fixed boundary, the same for every request, whereas the multipart entity of xUtils 2 makes
	 * a random boundary for each one.
	 */
	private static final String BOUNDARY = "----xutilsstandinboundary";
	private final List<Object[]> params = new ArrayList<Object[]>();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
		multipart = true;
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : params) {
			String name = (String) p[0];
			if (!multipart) {
				if (out.size() > 0) {
					out.write('&');
				}
				// a null value is sent as a bare name
				out.write((encode(name) + (p[1] == null ? "" : "=" + encode((String) p[1])))
						.getBytes("UTF-8"));
			} else if (p[1] instanceof File) {
				File file = (File) p[1];
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(file.toPath()));
				out.write("\r\n".getBytes("UTF-8"));
			} else {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
			}
		}
		if (multipart) {
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
