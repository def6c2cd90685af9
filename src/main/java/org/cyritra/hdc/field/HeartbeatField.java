/*
 * Names the heartbeat params; getKey returns each constant's snake_case string, which ParamHolder
 * writes as the JSON key.
 */
package org.cyritra.hdc.field;

import org.cyritra.hdc.keys.Key;

public enum HeartbeatField implements Key {
	THIRD_USER_ID("third_user_id"),
	GAME_USER_ID("game_user_id"),
	VIP_LEVEL("vip_level"),
	PLAY_TIME("play_time");

	private final String key;

	HeartbeatField(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
