/*
 * Device-profile event. The constructor captures model, screen size, density, OS, network mode, an
 * IMEI-or-MAC identifier and a carrier code. getInstance keeps one lazily built shared copy, and
 * setEventName renames an instance by updating both the param and the name that getEventName
 * returns.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.keys.DeviceParamKeys;
import org.cyritra.hdc.keys.ParamKeys;
import org.cyritra.hdc.util.DeviceInfo;

/**
 * One shared instance for deviceregister; HdcCenter builds its own for the deviceactive event.
 */
public class DeviceRegisterEvent extends BaseEvent {

	private static String eventName = "deviceregister";
	private static DeviceRegisterEvent instance;
	/**
	 * Per-instance name that starts as "deviceregister"; getEventName reads this field instead of
	 * the static, so a renamed instance reports its new name.
	 */
	private String name = eventName;

	DeviceRegisterEvent(Context context) {
		super(context, eventName);
		super.putParam(DeviceParamKeys.PHONE_MODE, DeviceInfo.getPhoneModel());
		super.putParam(DeviceParamKeys.SCREEN_WIDTH, DeviceInfo.getScreenWidth(context));
		super.putParam(DeviceParamKeys.SCREEN_HEIGHT, DeviceInfo.getScreenHeight(context));
		super.putParam(DeviceParamKeys.DENSITY, String.valueOf(DeviceInfo.getDensity(context)));
		super.putParam(DeviceParamKeys.OS, DeviceInfo.getOsVersion());
		super.putParam(DeviceParamKeys.NET_MODE, DeviceInfo.getNetMode(context));
		// The MAC key is written only when IMEI or MAC is non-null: the IMEI, else the MAC.
		String imeiString = DeviceInfo.getImei(context);
		if (imeiString == null) {
			imeiString = DeviceInfo.getMac(context);
		}
		if (imeiString != null)
			super.putParam(DeviceParamKeys.MAC, imeiString);
		int mnc = context.getResources().getConfiguration().mnc;
		int mcc = context.getResources().getConfiguration().mcc;
		// When mcc is 0 or mnc is 65535, IMSI is an empty string. Otherwise the two ints are
		// joined as text, so mcc 460 with mnc 1 gives "4601", with no zero padding.
		if (mcc == 0 || mnc == 65535) {
			super.putParam(DeviceParamKeys.IMSI, "");
		} else {
			super.putParam(DeviceParamKeys.IMSI, "" + mcc + "" + mnc);
		}
	}

	public static synchronized DeviceRegisterEvent getInstance(Context context) {

		// Built once from the first caller's context; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new DeviceRegisterEvent(context);
		}

		return instance;
	}

	@Override
	protected void addRequiredKeys() {
		super.addRequiredKeys();
		super.requireKeys(DeviceParamKeys.PHONE_MODE, DeviceParamKeys.PHONE_MODE,
				DeviceParamKeys.PHONE_MODE, DeviceParamKeys.DENSITY,
				DeviceParamKeys.OS, DeviceParamKeys.NET_MODE,
				DeviceParamKeys.MAC, DeviceParamKeys.IMSI);

	}

	/**
	 * Also changes this event's name, so getEventName follows the rename.
	 */
	public void setEventName(String name) {
		super.putParam(ParamKeys.EVENT_NAME, name);
		this.name = name;
	}

	@Override
	public String getEventName() {
		return name;
	}
}
