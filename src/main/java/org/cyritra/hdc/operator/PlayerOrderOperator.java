/*
 * Builds order events in two steps, keyed by order id. create makes a new order in a sentinel
 * state, and committing it only stamps ORDER_TIME. getOrCreate with the same id then reuses that
 * object and sets the real state. Its commit stamps DEAL_TIME and sends, so the one sent event
 * carries both times. The most recent object is kept in a static field, and a different id
 * replaces it.
 */
package org.cyritra.hdc.operator;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import org.cyritra.hdc.IPlayerOrder;
import org.cyritra.hdc.config.HdcConfig;
import org.cyritra.hdc.field.PlayerOrderField;
import org.cyritra.hdc.util.AppUtils;

/**
 * 游戏订单信息操作。
 */
public class PlayerOrderOperator extends BaseEvent implements IPlayerOrder{
	private static PlayerOrderOperator lastInstance;
	
	private static String operatorName = "playerorder";
	/**
	 * Integer.MIN_VALUE marks an order not yet in a real state; commit tests it to decide whether
	 * to send.
	 */
	private int orderState;
	private String orderId;
	
	private PlayerOrderOperator(Context context, String orderId,
			int orderState) {
		super(context, operatorName);
		this.orderState = orderState;
		this.orderId = orderId;
		super.addParam(PlayerOrderField.ORDER_ID, orderId);
		setState(orderState);
		super.addParam(PlayerOrderField.CURRENCY, HdcConfig.getCurrency());
	}

	public synchronized static IPlayerOrder create(Context context, String orderId) {
		lastInstance = new PlayerOrderOperator(context, orderId, Integer.MIN_VALUE);
		return lastInstance;
	}
	
	/**
	 * For example, create(ctx, "A") then getOrCreate(ctx, "A", 1) returns the same object with
	 * state 1 and its ORDER_TIME. getOrCreate(ctx, "B", 1) instead builds a new object without
	 * ORDER_TIME.
	 */
	public synchronized static IPlayerOrder getOrCreate(Context context, String orderId, int orderState) {
		if (lastInstance == null) {
			lastInstance = new PlayerOrderOperator(context, orderId, orderState);
		} else {
			if (lastInstance.orderId.equals(orderId)) {
				lastInstance.setState(orderState);
			} else {
				lastInstance = new PlayerOrderOperator(context, orderId, orderState);
			}
		}
		return lastInstance;
	}
	
	/**
	 * 订单状态码
	 */
	private IPlayerOrder setState(int state) {
		this.orderState = state;
		super.addParam(PlayerOrderField.STATE, state);
		return this;
	}
	
	@Override
	protected void addRequiredKeys() {
		super.addRequiredKeys();
		super.requireKeys(PlayerOrderField.ORDER_ID, PlayerOrderField.THIRD_ORDER_ID, PlayerOrderField.STATE, PlayerOrderField.ORDER_TIME, 
				PlayerOrderField.DEAL_TIME, PlayerOrderField.ORDER_AMOUNT, PlayerOrderField.CURRENCY, PlayerOrderField.CHARGE, PlayerOrderField.DONATE,
				PlayerOrderField.GOLD_TYPE, PlayerOrderField.ORDER_TYPE, PlayerOrderField.ROLE_NAME, PlayerOrderField.LEVEL, PlayerOrderField.VIP_LEVEL);
    }
	
    @Override
    public String getEventName() {
        return operatorName;
    }
    
    @Override
    public void commit(Context context) {
    	// A commit in the sentinel state sends nothing; the object waits in lastInstance for
    	// getOrCreate.
    	if (Integer.MIN_VALUE == orderState) {
			// 第一次提交订单，记录订单创建时间
    		super.addParam(PlayerOrderField.ORDER_TIME, AppUtils.formatDate(new Date()));
		} else {
			// 记录成交时间并提交
        	super.addParam(PlayerOrderField.DEAL_TIME, AppUtils.formatDate(new Date()));
        	super.commit(context);
		}
    }
    
	@Override
	public IPlayerOrder setCharge(int charge) {
		super.addParam(PlayerOrderField.CHARGE, charge);
		return this;
	}

	@Override
	public IPlayerOrder setCurrency(String currency) {
		// The constructor already set the configured currency, so a currency equal to it returns
		// without writing.
		if (TextUtils.equals(HdcConfig.getCurrency(), currency)) {
			return this;
		}
		super.addParam(PlayerOrderField.CURRENCY, currency);
		return this;
	}

	@Override
	public IPlayerOrder setDonate(int donate) {
		super.addParam(PlayerOrderField.DONATE, donate);
		return this;
	}

	@Override
	public IPlayerOrder setGoldType(int goldType) {
		super.addParam(PlayerOrderField.GOLD_TYPE, goldType);
		return this;
	}

	@Override
	public IPlayerOrder setLevel(int level) {
		super.addParam(PlayerOrderField.LEVEL, level);
		return this;
	}

	@Override
	public IPlayerOrder setOrderAmount(long orderAmount) {
		super.addParam(PlayerOrderField.ORDER_AMOUNT, orderAmount);
		return this;
	}

	@Override
	public IPlayerOrder setOrderType(String orderType) {
		super.addParam(PlayerOrderField.ORDER_TYPE, orderType);
		return this;
	}

	@Override
	public IPlayerOrder setRoleName(String roleName) {
		super.addParam(PlayerOrderField.ROLE_NAME, roleName);
		return this;
	}

	@Override
	public IPlayerOrder setThirdOrderId(String thirdOrderId) {
		super.addParam(PlayerOrderField.THIRD_ORDER_ID, thirdOrderId);
		return this;
	}

	@Override
	public IPlayerOrder setVipLevel(int vipLevel) {
		// Also stores the level in HdcCenter, where heartbeats read it as their VIP level.
		HdcCenter.setRoleLevel(vipLevel);
		super.addParam(PlayerOrderField.VIP_LEVEL, vipLevel);
		return this;
	}

}
