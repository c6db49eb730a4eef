package com.tutk.P2PCam264.cgi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data body holding one file part. The part is kept in memory, so the entity can
 * be sent again when the camera asks for credentials.
 */
final class MultipartEntity extends AbstractHttpEntity {
	private final String boundary = "----MultipartBoundary" + System.currentTimeMillis();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	// adds the file part and closes the stream it was read from
	void addPart(String name, String fileName, InputStream in, String mimeType) throws IOException {
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("US-ASCII"));
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) != -1; )
			body.write(buffer, 0, count);
		in.close();
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("US-ASCII"));
	}

	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		return body.size();
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(body.toByteArray());
	}

	public void writeTo(OutputStream out) throws IOException {
		body.writeTo(out);
	}

	public boolean isStreaming() {
		return false;
	}
}
