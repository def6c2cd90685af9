/*
 * Names the player registration params, the two user ids and the role name, each returned by
 * getKey as its JSON key.
 */
package org.cyritra.hdc.field;

import org.cyritra.hdc.keys.Key;

public enum PlayerRegisterField implements Key {
	THIRD_USER_ID("third_user_id"),
	GAME_USER_ID("game_user_id"),
	ROLE_NAME("role_name");

	private final String key;

	PlayerRegisterField(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
