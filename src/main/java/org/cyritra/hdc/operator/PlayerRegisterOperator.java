/*
 * Builds the player-register event; each create call yields a new object. The third user id is
 * captured on creation. The game user id is read again from HdcCenter at commit, so it matches
 * whatever setGameUserId or other code stored last. Both setters also update HdcCenter for later
 * events.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.IPlayerRegister;
import org.cyritra.hdc.field.PlayerLoginField;
import org.cyritra.hdc.field.PlayerRegisterField;

public class PlayerRegisterOperator extends BaseEvent implements IPlayerRegister{
	
	private static String operatorName = "playerregister";
	
	private PlayerRegisterOperator(Context context) {
		super(context, operatorName);
		super.addParam(PlayerRegisterField.THIRD_USER_ID, HdcCenter.getThirdUserId());
	}
	
	public synchronized static PlayerRegisterOperator create(Context context) {
		return new PlayerRegisterOperator(context);
	}
	
	@Override
	protected void addRequiredKeys() {
    	super.addRequiredKeys();
    	super.requireKeys(PlayerRegisterField.THIRD_USER_ID, PlayerRegisterField.GAME_USER_ID, PlayerRegisterField.ROLE_NAME);
    }

    @Override
    public String getEventName() {
        return operatorName;
    }
    
    @Override
    public void commit(Context context) {
    	// Runs before the base commit so the sent params carry the current game user id.
    	super.addParam(PlayerLoginField.GAME_USER_ID, HdcCenter.getGameUserId());
    	super.commit(context);
    }

	@Override
	public IPlayerRegister setGameUserId(String gameUserId) {
		HdcCenter.setGameUserId(gameUserId);
		super.addParam(PlayerRegisterField.GAME_USER_ID, gameUserId);
		return this;
	}

	@Override
	public IPlayerRegister setRole(String roleId, String roleName) {
		// Role id is stored only in HdcCenter; the params get just the name.
		HdcCenter.setRole(roleId, roleName);
		super.addParam(PlayerRegisterField.ROLE_NAME, roleName);
		return this;
	}
}
