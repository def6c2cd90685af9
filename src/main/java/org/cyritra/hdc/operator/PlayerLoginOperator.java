/*
 * Builds the player-login event through IPlayerLogin setters, as one reusable object per process
 * unless renew replaces it. Third user id and network mode are captured when the object is built.
 * Role name and game user id are read again from HdcCenter at commit, so they carry the latest
 * values. The setters for game user id, role and VIP level also update HdcCenter, which other
 * events read.
 */
package org.cyritra.hdc.operator;

import android.content.Context;

import org.cyritra.hdc.IPlayerLogin;
import org.cyritra.hdc.field.PlayerLoginField;
import org.cyritra.hdc.util.DeviceInfo;

public class PlayerLoginOperator extends BaseEvent implements IPlayerLogin{
	private static PlayerLoginOperator instance;
	
	private static String operatorName = "playerlogin";
	
	private PlayerLoginOperator(Context context) {
		super(context, operatorName);
		super.addParam(PlayerLoginField.THIRD_USER_ID, HdcCenter.getThirdUserId());
		super.addParam(PlayerLoginField.NET_MODE, DeviceInfo.getNetMode(context));
	}
	
	public synchronized static PlayerLoginOperator getInstance(Context context) {
		if (instance == null) {
			instance = new PlayerLoginOperator(context);
		}
		return instance;
	}
	
	/**
	 * Builds a fresh login event with newly captured third user id and network mode; later
	 * getInstance calls return this object.
	 */
	public synchronized static PlayerLoginOperator renew(Context context) {
		instance = new PlayerLoginOperator(context);
		return instance;
	}
	
    @Override
    protected void addRequiredKeys() {
    	super.addRequiredKeys();
    	// Adds these to the base required keys; GAME_USER_ID and ROLE_NAME are filled by commit
    	// itself, the rest by setters or the constructor.
    	super.requireKeys(PlayerLoginField.THIRD_USER_ID, PlayerLoginField.GAME_USER_ID, PlayerLoginField.ROLE_NAME, PlayerLoginField.REGIST_DATE, 
    			PlayerLoginField.LEVEL, PlayerLoginField.VIP_LEVEL, PlayerLoginField.NET_MODE);
    }

    @Override
    public String getEventName() {
        return operatorName;
    }
    
    @Override
    public void commit(Context context) {
    	super.addParam(PlayerLoginField.ROLE_NAME, HdcCenter.getRoleName());
    	super.addParam(PlayerLoginField.GAME_USER_ID, HdcCenter.getGameUserId());
    	super.commit(context);
    }

	@Override
	public IPlayerLogin setGameUserId(String gameUserId) {
		HdcCenter.setGameUserId(gameUserId);
		super.addParam(PlayerLoginField.GAME_USER_ID, gameUserId);
		return this;
	}

	@Override
	public IPlayerLogin setLevel(int level) {
		super.addParam(PlayerLoginField.LEVEL, level);
		return this;
	}
	
	@Override
	public IPlayerLogin setRegisterTime(String registerTime) {
		super.addParam(PlayerLoginField.REGIST_DATE, registerTime);
		return this;
	}

	@Override
	public IPlayerLogin setRole(String roleId, String roleName) {
		HdcCenter.setRole(roleId, roleName);
		// Role id is stored only in HdcCenter; the params get just the name.
		super.addParam(PlayerLoginField.ROLE_NAME, roleName);
		return this;
	}

	@Override
	public IPlayerLogin setVipLevel(int vipLevel) {
		HdcCenter.setRoleLevel(vipLevel);
		super.addParam(PlayerLoginField.VIP_LEVEL, vipLevel);
		return this;
	}
	
}
