package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.field.HeartbeatField;

public class HeartbeatOperator extends BaseEvent{
	private static HeartbeatOperator instance;
	
	private static String operatorName = "heartbeat";
	
	protected HeartbeatOperator(Context context) {
		super(context, operatorName);
		super.addParam(HeartbeatField.THIRD_USER_ID, HdcCenter.getThirdUserId());
		super.addParam(HeartbeatField.GAME_USER_ID, HdcCenter.getGameUserId());
		super.addParam(HeartbeatField.VIP_LEVEL, HdcCenter.getRoleLevel());
	}

	/**
	 * One shared object. Each call overwrites PLAY_TIME; the user id and level fields keep their
	 * values from the first build.
	 */
	public synchronized static HeartbeatOperator obtainWithPlayTime(Context context,
			long playTime) {
		if (null == instance) {
			instance = new HeartbeatOperator(context);
		}
		instance.addParam(HeartbeatField.PLAY_TIME, playTime);
		return instance;
	}

	@Override
	public String getEventName() {
		return operatorName;
	}

}
