// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): the body parts of a POST sent by HttpUtils.
package com.lidroid.xutils.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** A stream part of a multipart body. */
	public static class StreamPart {
		public final String name;
		public final InputStream stream;
		public final long length;
		public final String fileName;
		public final String mimeType;

		StreamPart(String name, InputStream stream, long length, String fileName, String mimeType) {
			this.name = name;
			this.stream = stream;
			this.length = length;
			this.fileName = fileName;
			this.mimeType = mimeType;
		}
	}

	private final List<String[]> textParams = new ArrayList<String[]>();
	private final List<StreamPart> streamParams = new ArrayList<StreamPart>();

	public void addBodyParameter(String name, String value) {
		textParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, InputStream stream, long length, String fileName, String mimeType) {
		streamParams.add(new StreamPart(name, stream, length, fileName, mimeType));
	}

	/** Text fields as {name, value} pairs in the order added; value may be null. */
	public List<String[]> getTextParams() {
		return textParams;
	}

	public List<StreamPart> getStreamParams() {
		return streamParams;
	}
}
