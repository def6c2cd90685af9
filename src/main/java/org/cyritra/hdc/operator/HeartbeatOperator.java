/*
 * Builds heartbeat events for EventReporter's upload loop. One lazily created object is refilled
 * on every obtainWithPlayTime call, with play time given in seconds. Every call therefore returns
 * the same reference, and each call overwrites the params of the previous beat.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.field.HeartbeatField;

public class HeartbeatOperator extends BaseEvent{
	private static HeartbeatOperator instance;
	
	private static String operatorName = "heartbeat";
	
	protected HeartbeatOperator(Context context) {
		super(context, operatorName);
	}

	/**
	 * One shared object. Each call overwrites PLAY_TIME and takes the current user ids and level.
	 */
	public synchronized static HeartbeatOperator obtainWithPlayTime(Context context,
			long playTime) {
		if (null == instance) {
			instance = new HeartbeatOperator(context);
		}
		instance.addParam(HeartbeatField.THIRD_USER_ID, HdcCenter.getThirdUserId());
		instance.addParam(HeartbeatField.GAME_USER_ID, HdcCenter.getGameUserId());
		instance.addParam(HeartbeatField.VIP_LEVEL, HdcCenter.getRoleLevel());
		instance.addParam(HeartbeatField.PLAY_TIME, playTime);
		return instance;
	}

	@Override
	public String getEventName() {
		return operatorName;
	}

}
