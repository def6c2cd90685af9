/*
 * Names the player logout params; each constant's getKey returns its snake_case string, which
 * ParamHolder writes as the JSON key.
 */
package org.cyritra.hdc.field;

import org.cyritra.hdc.keys.Key;

public enum PlayerLogoutField implements Key {
	THIRD_USER_ID("third_user_id"),
	GAME_USER_ID("game_user_id"),
	ROLE_NAME("role_name"),
	LEVEL("level"),
	VIP_LEVEL("vip_level"),
	PHY_REMAIN("phy_remain");

	private final String key;

	PlayerLogoutField(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
