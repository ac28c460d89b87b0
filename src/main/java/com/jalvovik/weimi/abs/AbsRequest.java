/*
 * Base for request objects whose public fields become the request parameters. getBody reads them
 * by reflection into name-value pairs, and getMultipartEntity wraps those same pairs as text
 * parts.
 */
package com.jalvovik.weimi.abs;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbsRequest implements Serializable {
	
	public List<NameValuePair> getBody(Context context) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// getFields returns only public fields, inherited ones included, in no guaranteed order.
		Field[] fields = getClass().getFields();
		addParams(list, fields);
		return list;
	}
	
	protected void addParams(ArrayList<NameValuePair> list, Field[] fields) {
		for(Field field:fields)
		{
			try {
				if(!field.getType().equals(File.class))
				{
					field.setAccessible(true);
					if(field.get(this) != null) {
						// Null values are skipped and others are sent as their string form, so an
						// Integer 5 becomes "5"; File fields were skipped above.
						list.add(new BasicNameValuePair(field.getName(), field.get(this)+""));
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}
		
	}
	
	
	public MultipartEntity getMultipartEntity(Context context) {
		MultipartEntity entity = new MultipartEntity();
		List<NameValuePair> params = getBody(context);
		for(NameValuePair nameValuePair : params) {
			try {
				// Each text part uses the platform default charset; no file parts are added, since
				// getBody leaves File fields out.
				entity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.defaultCharset()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
	
}
