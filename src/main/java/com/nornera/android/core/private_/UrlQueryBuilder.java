/*
 * Builds URLs with query parameters: an instance wraps Uri.Builder for a parsed URL, and the
 * static buildQuery appends each map entry to a base string, UTF-8 encoding keys and values and
 * joining array or collection items with commas.
 */
package com.nornera.android.core.private_;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

public class UrlQueryBuilder
{
	private final Uri.Builder uriBuilder;

	UrlQueryBuilder(String url){
		uriBuilder = Uri.parse(url).buildUpon();
	}

	public Uri build(){
		return uriBuilder.build();
	}

	@Override
	public String toString()
	{
		return uriBuilder.build().toString();
	}

	/**
	 * Uses '?' before the first parameter and '&' after it, judged by whether the text already
	 * holds '?'; e.g. base "base" with a="x y" then b=[1, 2], in that map order, gives
	 * "base?a=x+y&b=1,2". Empty arrays and collections add nothing.
	 */
	public static String buildQuery(@NonNull String baseUrl, @NonNull Map<String,Object> params) throws UnsupportedEncodingException {

		StringBuilder builder = new StringBuilder(baseUrl);

		for(Map.Entry<String,Object> entry : params.entrySet()){
			String key = entry.getKey();
			Object value = entry.getValue();

			if(value.getClass().isArray()){
				Object[] arrayParam = (Object[]) value;
				if(arrayParam.length > 0){
					appendArrayParam(builder, arrayParam, key);
				}
			}
			else if(value instanceof  Collection){
				Collection collectionParam = (Collection) value;
				if(collectionParam.size() > 0){
					appendCollectionParam(builder, collectionParam, key);
				}
			}
			else {
				builder.append(!builder.toString().contains("?") ? "?" : "&");
				builder.append(String.format("%s=%s", encode(key), encode(value.toString())));
			}
		}

		return builder.toString();
	}

	private static void appendArrayParam(StringBuilder builder, Object[] param, String paramKey) throws UnsupportedEncodingException {
		builder.append(!builder.toString().contains("?") ? "?" : "&");
		builder.append(encode(paramKey)).append("=");
		int length = param.length;
		int counter = 0;
		for(Object aParam : param){
			if(aParam != null) {
				builder.append(encode(aParam.toString()));
				// The comma is left out only after the last index; one left by a null last element,
				// e.g. [a, null], is dropped below.
				if(counter + 1 != length) {
					builder.append(',');
				}
			}
			counter++;
		}
		// URLEncoder turns commas inside values into %2C, so a trailing ',' can only be a
		// separator.
		if(builder.charAt(builder.length() - 1) == ',') {
			builder.setLength(builder.length() - 1);
		}
	}

	/**
	 * Follows the same rules as appendArrayParam, counting positions in iteration order; e.g. [a,
	 * null, b] gives a,b, since the null is skipped and b, at the last index, gets no comma.
	 */
	private static void appendCollectionParam(StringBuilder builder, Collection<?> param, String paramKey) throws UnsupportedEncodingException {
		builder.append(!builder.toString().contains("?") ? "?" : "&");
		builder.append(encode(paramKey)).append("=");
		int length = param.size();
		int counter = 0;
		for(Object obj : param){
			if(obj != null) {
				builder.append(encode(obj.toString()));
				if(counter + 1 != length) {
					builder.append(',');
				}
			}
			counter++;
		}
		if(builder.charAt(builder.length() - 1) == ',') {
			builder.setLength(builder.length() - 1);
		}
	}

	private static String encode(String param) throws UnsupportedEncodingException {
		return URLEncoder.encode(param, "UTF-8");
	}

}
