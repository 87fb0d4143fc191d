/*
 * Thin wrappers around Gson that turn JSON text into one object or a list of objects, and turn an
 * object back into a JSON string or a UTF-8 file. Each call builds a fresh Gson with default
 * settings, so no state is shared between calls.
 */
package com.calnotix.ocr.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class JsonUtil {

	/**
	 * Returns null when json is null or empty; malformed JSON throws a Gson exception to the
	 * caller.
	 */
	public static <T> T readJsonObj(Class<T> clazz, String json){
		return new Gson().fromJson(json, clazz);
	}
	
	/**
	 * Parses the whole text, then converts each element on its own with clazz; getAsJsonArray
	 * throws if the top level is not an array. Example: "[{...},{...}]" gives a list of two, and
	 * "[]" gives an empty list.
	 */
	public static <T> ArrayList<T> readJsonArray(Class<T> clazz, String json){
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(json).getAsJsonArray();
		Gson gson = new Gson();
		ArrayList<T> list = new ArrayList<T>();
		for (JsonElement jsonElement : array) {
			list.add(gson.fromJson(jsonElement, clazz));
		}		
		return list;
	}
	
	public static String Serialize(Object value) {
		
		// Null gives an empty string rather than Gson's "null" literal.
		if (value == null) {
			return "";
		}
		
		Gson gson1 = new Gson();
		return gson1.toJson(value);
	}
	public static void SerializeAndOutFile(Object value,
			String targetPath)
	{
		if (value == null)
		{
			return;
		}
		Gson gson = new Gson();
		// The resources close in reverse order: JsonWriter, then the writer, then the stream. Any
		// existing file at targetPath is overwritten.
		try (OutputStream fop = new FileOutputStream(targetPath);
			 OutputStreamWriter writer = new OutputStreamWriter(fop,"UTF-8");
			 JsonWriter jsonWriter = new JsonWriter(writer))
		{
			// A non-empty indent turns on pretty printing, and this string is repeated once per
			// nesting level before each element.
			jsonWriter.setIndent("\r\n");
			gson.toJson(value, value.getClass(), jsonWriter);
			// push the writer's buffered text into the file before the stream is closed
			jsonWriter.flush();
			fop.flush();
		} catch (FileNotFoundException e)
		{
			// Failures are only printed and the method returns normally, so callers cannot tell
			// whether the file was written.
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
    }
}
