/*
 * Names the custom event params; getKey returns the snake_case string ParamHolder uses as the JSON
 * key.
 */
package org.cyritra.hdc.keys;

public enum CustomParamKeys implements Key {
	EVENT_TYPE("event_type"),
	EVENT_SUB_TYPE("event_sub_type"),
	EVENT_STATE("event_state");

	private final String key;

	CustomParamKeys(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
