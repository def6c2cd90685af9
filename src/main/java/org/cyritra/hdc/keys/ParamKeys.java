/*
 * Names the params common to events; getKey returns each snake_case JSON key.
 * ParamHolder.requireKeys reads EVENT_NAME's key to name the event in its missing-keys message.
 */
package org.cyritra.hdc.keys;

public enum ParamKeys implements Key {
	PLATFORM_ID("platform_id"),
	DEVICE_ID("device_id"),
	EVENT_NAME("event_name"),
	V_CODE("v_code"),
	CHANNEL_ID("channel_id"),
	GAME_ID("game_id"),
	GAME_SERVER_ID("game_server_id"),
	ROLE_ID("role_id"),
	ACTION_ID("action_id"),
	EVENT_ID("event_id"),
	OP_TIME("op_time");

	private final String key;

	ParamKeys(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
