/*
 * Names the params of a player order; getKey returns each constant's snake_case string as the JSON
 * key ParamHolder writes. Like PlayerStageField, it carries neither THIRD_USER_ID nor
 * GAME_USER_ID.
 */
package org.cyritra.hdc.field;

import org.cyritra.hdc.keys.Key;

public enum PlayerOrderField implements Key {
	ORDER_ID("order_id"),
	THIRD_ORDER_ID("third_order_id"),
	STATE("state"),
	ORDER_TIME("order_time"),
	DEAL_TIME("deal_time"),
	ORDER_AMOUNT("order_amount"),
	CURRENCY("currency"),
	CHARGE("charge"),
	DONATE("donate"),
	GOLD_TYPE("gold_type"),
	ORDER_TYPE("order_type"),
	ROLE_NAME("role_name"),
	LEVEL("level"),
	VIP_LEVEL("vip_level");

	private final String key;

	PlayerOrderField(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
