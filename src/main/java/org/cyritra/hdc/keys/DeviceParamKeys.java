/*
 * Names the device params; each constant's getKey returns the snake_case JSON key that ParamHolder
 * writes. NET_MODE's string equals PlayerLoginField.NET_MODE's.
 */
package org.cyritra.hdc.keys;

public enum DeviceParamKeys implements Key {
	PHONE_MODE("phone_mode"),
	SCREEN_WIDTH("screen_width"),
	SCREEN_HEIGHT("screen_height"),
	DENSITY("density"),
	OS("os"),
	NET_MODE("net_mode"),
	MAC("mac"),
	IMSI("imsi");

	private final String key;

	DeviceParamKeys(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
