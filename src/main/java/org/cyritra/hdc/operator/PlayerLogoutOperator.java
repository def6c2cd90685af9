/*
 * Builds the player-logout event. Each create call yields a new object holding the third and game
 * user ids current at that moment. Its setters only write params and leave HdcCenter unchanged,
 * and committing it stops EventReporter's heartbeats.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.IPlayerLogout;
import org.cyritra.hdc.field.PlayerLogoutField;

public class PlayerLogoutOperator extends BaseEvent implements IPlayerLogout{
	private static String operatorName = "playerlogout";
	
	private PlayerLogoutOperator(Context context) {
		super(context, operatorName);
		super.addParam(PlayerLogoutField.THIRD_USER_ID, HdcCenter.getThirdUserId());
		super.addParam(PlayerLogoutField.GAME_USER_ID, HdcCenter.getGameUserId());
	}
	
	public synchronized static PlayerLogoutOperator create(Context context) {
		return new PlayerLogoutOperator(context);
	}
	
	@Override
	protected void addRequiredKeys() {
		super.addRequiredKeys();
		// ROLE_NAME, LEVEL, VIP_LEVEL and PHY_REMAIN come only from the setters.
		super.requireKeys(PlayerLogoutField.THIRD_USER_ID, PlayerLogoutField.GAME_USER_ID, 
				PlayerLogoutField.ROLE_NAME, PlayerLogoutField.LEVEL, PlayerLogoutField.VIP_LEVEL, PlayerLogoutField.PHY_REMAIN);
    }
	
	@Override
	public String getEventName() {
		return operatorName;
	}
	
	@Override
	public void commit(Context context) {
		// Heartbeats stop after the base commit, and stay stopped until something calls
		// startHeartbeat again.
		super.commit(context);
		EventReporter.getInstance(context).stopHeartbeat();
	}

	@Override
	public IPlayerLogout setLevel(int level) {
		super.addParam(PlayerLogoutField.LEVEL, level);
		return this;
	}

	@Override
	public IPlayerLogout setPhyRemain(String phyRemain) {
		super.addParam(PlayerLogoutField.PHY_REMAIN, phyRemain);
		return this;
	}

	@Override
	public IPlayerLogout setRoleName(String roleName) {
		super.addParam(PlayerLogoutField.ROLE_NAME, roleName);
		return this;
	}

	@Override
	public IPlayerLogout setVipLevel(int vipLevel) {
		super.addParam(PlayerLogoutField.VIP_LEVEL, vipLevel);
		return this;
	}

}
