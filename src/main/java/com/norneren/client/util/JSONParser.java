/*
 * Wraps org.json lookups so that a failure is logged through LogUtil and becomes null, or the
 * string "null", instead of an exception; Gson then maps JSON arrays to typed lists. A typical
 * path reads a 200 response body into a JSONObject and takes its "msg" object (with "code" and
 * "text") or its "data" object or array. A data array then goes to parseItems. Composed helpers
 * pass nulls along, so a missing key early on shows up later as a NullPointerException or the
 * "null" string.
 */
package com.norneren.client.util;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser<T> {
	private static final String TAG = "JSONParser";

	/**
	 * Returns a new raw-typed instance on each call; only parseItems needs an instance.
	 */
	public static JSONParser getInstance() {
		return new JSONParser();
	}

	public static JSONObject getJSONObjectFromResponse(HttpResponse response) {
		BufferedReader reader = null;
		JSONObject jsonObject = null;
		StringBuffer sb = new StringBuffer();
		// For any other status the body is never read, sb stays empty, and the parse below fails,
		// so null is returned.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				// No charset is given, so the platform default charset decodes the body.
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
			} catch (IllegalStateException e) {
				LogUtil.d("mx", e);
				return jsonObject;
			} catch (IOException e) {
				LogUtil.d("mx", e);
				return jsonObject;
			}
			String tmp;
			try {
				// readLine drops line breaks, which JSON treats as whitespace, so the joined lines
				// still parse.
				tmp = reader.readLine();
				while (tmp != null) {
					sb.append(tmp);
					tmp = reader.readLine();
				}
			} catch (IOException e) {
				// A read failure keeps the text read so far, which then usually fails to parse.
				LogUtil.d("mx", e);
			}
			try {
				reader.close();
			} catch (IOException e) {
				LogUtil.d("mx", e);
			}
		}
		try {
			Log.v("data", sb.toString());
			jsonObject = new JSONObject(sb.toString());
		} catch (Exception e) {
			LogUtil.d("mx", e);
		}
		return jsonObject;
	}

	public static JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject,
			String name) {
		JSONObject jsonResult = null;
		// A null name returns null without a lookup; a null jsonObject throws
		// NullPointerException, which is not caught.
		if (name != null) {
			try {
				jsonResult = jsonObject.getJSONObject(name);
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			}
		}
		return jsonResult;
	}

	public static JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject,
			String name) {
		JSONArray jsonResult = null;
		try {

			jsonResult = jsonObject.getJSONArray(name);
		} catch (JSONException e) {
			LogUtil.d("mx", e);
		}
		return jsonResult;
	}

	public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray,
			int id) {
		JSONObject jsonResult = null;
		try {
			// An index out of range raises JSONException and so yields null.
			jsonResult = jsonArray.getJSONObject(id);
		} catch (JSONException e) {
			LogUtil.d("mx", e);
		}
		return jsonResult;
	}

	public static Object getObjectFromJSONObject(JSONObject jsonObject,
			String name) {
		Object obj = null;
		try {
			obj = jsonObject.get(name);
		} catch (JSONException e) {
			LogUtil.d("mx", e);
		}
		return obj;
	}

	public static JSONArray getJSONArrayFromJSONArray(JSONArray jsonArray,
			int id) {
		JSONArray jsonResult = null;
		try {
			jsonResult = jsonArray.getJSONArray(id);
		} catch (JSONException e) {
			LogUtil.d("mx", e);
		}
		return jsonResult;
	}

	public static String[] getValuesFromJSONObject(JSONObject jsonObject,
			String[] names) {
		String[] values = new String[names.length];
		for (int i = 0; i < values.length; i++) {
			// Each slot starts as the literal "null"; for example names {"id","x"} against
			// {"id":5} gives {"5","null"}.
			values[i] = "null";
			try {
				values[i] = jsonObject.getString(names[i]);
			} catch (JSONException e) {
				LogUtil.d(TAG, "", e);
			}
		}
		return values;
	}

	public static String getValueFromJSONObject(JSONObject jsonObject,
			String name) {
		// Unlike the other lookups, a failure here is not even logged.
		String value = "null";
		try {
			value = jsonObject.getString(name);
		} catch (JSONException e) {

		}
		return value;
	}

	public static String[] getValuesFromJSONArray(JSONArray jsonArray,
			String[] names, int id) {
		// If there is no object at id, null reaches getString and throws NullPointerException
		// instead of returning "null" placeholders.
		return getValuesFromJSONObject(getJSONObjectFromJSONArray(jsonArray,
				id), names);
	}

	public static String getValueFromJSONArray(JSONArray jsonArray,
			String name, int id) {
		return getValueFromJSONObject(getJSONObjectFromJSONArray(jsonArray, id),
				name);
	}

	public static JSONObject getMsgJSONObject(JSONObject jsonObject) {
		return getJSONObjectFromJSONObject(jsonObject, "msg");
	}

	public static int getMsgCode(JSONObject jsonObject) {
		// A missing code yields "null", so parseInt throws NumberFormatException; a missing msg
		// object throws NullPointerException.
		return Integer.parseInt(getValueFromJSONObject(
				getMsgJSONObject(jsonObject), "code"));
	}

	public static String getMsgText(JSONObject jsonObject) {
		return getValueFromJSONObject(getMsgJSONObject(jsonObject),
				"text");
	}

	public static JSONObject getDataJSONObject(JSONObject jsonObject) {
		return getJSONObjectFromJSONObject(jsonObject, "data");
	}

	public static JSONArray getDataJSONArray(JSONObject jsonObject) {
		return getJSONArrayFromJSONObject(jsonObject, "data");
	}

	public List<T> parseItems(JSONArray array, Class<T> clazz) {

		Gson gson = new Gson();

		// The element type is erased at runtime, so ListType hands Gson an explicit List<clazz>
		// type; the array is re-serialised to text for Gson to parse.
		return gson.fromJson(array.toString(),
				new ListType(clazz));

	}

	/**
	 * Minimal ParameterizedType for List with the given type arguments; the null owner marks it as
	 * a top-level type.
	 */
	private class ListType implements ParameterizedType {

		Type[] types;

		public ListType(Type... types) {

			this.types = types;

		}

		@Override
		public Type[] getActualTypeArguments() {

			return types;

		}

		@Override
		public Type getOwnerType() {

			return null;

		}

		@Override
		public Type getRawType() {

			return List.class;

		}

	}

}
