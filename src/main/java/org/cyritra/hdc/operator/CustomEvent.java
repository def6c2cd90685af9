/*
 * Free-form event named "custom". create returns a new instance on each call, and type, subtype
 * and state are set through fluent setters. Arbitrary properties are written straight into params,
 * and the write is skipped when the stored value already matches.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.ICustom;
import org.cyritra.hdc.keys.CustomParamKeys;
import org.json.JSONException;

public class CustomEvent extends BaseEvent implements ICustom {

	private CustomEvent(Context context) {
		// eventName is static, so it already holds "custom" here, even though its declaration
		// comes after the constructor.
		super(context, eventName);
	}

	private static String eventName = "custom";

	public static synchronized CustomEvent create(Context context) {
		return new CustomEvent(context);
	}

	@Override
	protected void addRequiredKeys() {
		super.addRequiredKeys();
		super.requireKeys(CustomParamKeys.EVENT_TYPE, CustomParamKeys.EVENT_SUB_TYPE,
				CustomParamKeys.EVENT_STATE);
	}

	@Override
	public String getEventName() {
		return eventName;
	}

	@Override
	public ICustom setEventProperty(String key, int value) {
		try {
			// An absent key reads as Integer.MIN_VALUE, so passing that value for a missing key
			// stores nothing; a JSONException is printed and the event is returned unchanged.
			if (params.optInt(key, Integer.MIN_VALUE) == value)
				return this;
			params.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public ICustom setEventProperty(String key, long value) {
		try {
			if (params.optLong(key, Integer.MIN_VALUE) == value)
				return this;
			params.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public ICustom setEventProperty(String key, String value) {
		try {
			// Writes when the key is absent or the stored text differs; optString gives a
			// non-string stored value in its text form for the comparison.
			String old = params.optString(key, null);
			if (old == null || !old.equals(value)) {
				params.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public ICustom setEventState(String eventState) {
		super.putParam(CustomParamKeys.EVENT_STATE, eventState);
		return this;
	}

	@Override
	public ICustom setEventSubType(String eventSubType) {
		super.putParam(CustomParamKeys.EVENT_SUB_TYPE, eventSubType);
		return this;
	}

	@Override
	public ICustom setEventType(String eventType) {
		super.putParam(CustomParamKeys.EVENT_TYPE, eventType);
		return this;
	}
}
