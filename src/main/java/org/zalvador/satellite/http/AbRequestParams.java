package org.zalvador.satellite.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：请求参数. toString gives the form-encoded "key=value&..." text that a GET appends to its
 * query and a POST sends as its body.
 */
public class AbRequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * A null key or value is left out.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (result.length() > 0) {
					result.append("&");
				}
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}
}
