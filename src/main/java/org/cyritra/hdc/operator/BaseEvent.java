/*
 * Base for reported events. The constructor seeds the platform, device, event-name and version
 * params, and the setters add the other shared fields. commit hands the event to
 * HdcCenter.submitEvent, which fills ids, time and session values before enqueueing it. Subclasses
 * supply getEventName, which also drives ordering through compareTo.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import java.util.Date;

import org.cyritra.hdc.IBase;
import org.cyritra.hdc.config.HdcConfig;
import org.cyritra.hdc.keys.ParamKeys;
import org.cyritra.hdc.util.AppUtils;
import org.cyritra.hdc.util.DeviceInfo;

public abstract class BaseEvent extends ParamHolder implements
		Comparable, IBase {

	protected BaseEvent(Context context, String eventName) {
		// Platform id is fixed at 1 for every event; the name passed in is stored as a param,
		// separately from whatever getEventName returns.
		super.putParam(ParamKeys.PLATFORM_ID, 1);
		super.putParam(ParamKeys.DEVICE_ID, DeviceInfo.getDeviceId(context));
		super.putParam(ParamKeys.EVENT_NAME, eventName);
		super.putParam(ParamKeys.V_CODE, AppUtils.getVersionName(context));
	}

	@Override
	public abstract String getEventName();

	/**
	 * Orders by event-name string; a null argument compares as equal and returns 0.
	 */
	public int compareEvent(BaseEvent o) {
		if (o == null) {
			return 0;
		}
		return this.getEventName().compareTo(o.getEventName());
	}


	protected void addRequiredKeys() {
		super.requireKeys(ParamKeys.CHANNEL_ID, ParamKeys.GAME_ID,
				ParamKeys.GAME_SERVER_ID, ParamKeys.ROLE_ID,
				ParamKeys.PLATFORM_ID, ParamKeys.V_CODE, ParamKeys.ACTION_ID,
				ParamKeys.EVENT_ID, ParamKeys.OP_TIME, ParamKeys.DEVICE_ID,
				ParamKeys.EVENT_NAME);
	}

	
	public void setGameId(int gameId) {
		super.putParam(ParamKeys.GAME_ID, gameId);
	}

	public void setChannelId(String channelId) {
		super.putParam(ParamKeys.CHANNEL_ID, channelId);
	}

	public void setOpTime(Date opTime) {
		// Stored as text in the yyyyMMddHHmmss pattern from AppUtils.formatDate, not as a
		// millisecond count.
		super.putParam(ParamKeys.OP_TIME, AppUtils.formatDate(opTime));
	}

	public void setGameServerId(int gameServerId) {
		super.putParam(ParamKeys.GAME_SERVER_ID, gameServerId);
	}

	public void setRoleId(String roleId) {
		super.putParam(ParamKeys.ROLE_ID, roleId);
	}

	public void setActionId(String actionId) {
		super.putParam(ParamKeys.ACTION_ID, actionId);
	}

	@Override
	public void commit(Context context) {
		HdcCenter.submitEvent(context, this);
		// Required keys are registered only in debug mode, and only after the event has already
		// been filled and enqueued.
		if (HdcConfig.debug) {
			addRequiredKeys();
		}
	}

	@Override
	public int compareTo(Object another) {
		// Because of this cast, comparing with any object that is not a BaseEvent throws
		// ClassCastException.
		return compareEvent((BaseEvent) another);
	}
	
	public void setEventId(String eventId) {
		super.putParam(ParamKeys.EVENT_ID, eventId);
	}

}
