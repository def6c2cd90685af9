/*
 * Names the player login params; getKey returns each constant's snake_case JSON key. NET_MODE
 * carries the same string as DeviceParamKeys.NET_MODE, so both write one JSON key.
 */
package org.cyritra.hdc.field;

import org.cyritra.hdc.keys.Key;

public enum PlayerLoginField implements Key {
	THIRD_USER_ID("third_user_id"),
	GAME_USER_ID("game_user_id"),
	ROLE_NAME("role_name"),
	REGIST_DATE("regist_date"),
	LEVEL("level"),
	VIP_LEVEL("vip_level"),
	NET_MODE("net_mode");

	private final String key;

	PlayerLoginField(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
