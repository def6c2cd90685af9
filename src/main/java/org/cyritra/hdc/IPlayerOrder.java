/*
 * Setters for a player-order event, each returning IPlayerOrder so calls chain before commit.
 * orderAmount takes a long, while the other amounts take int.
 */
package org.cyritra.hdc;

public interface IPlayerOrder extends IBase {

	IPlayerOrder setCharge(int charge);

	IPlayerOrder setCurrency(String currency);

	IPlayerOrder setDonate(int donate);

	IPlayerOrder setGoldType(int goldType);

	IPlayerOrder setLevel(int level);

	IPlayerOrder setOrderAmount(long orderAmount);

	IPlayerOrder setOrderType(String orderType);

	IPlayerOrder setRoleName(String roleName);

	IPlayerOrder setThirdOrderId(String thirdOrderId);

	IPlayerOrder setVipLevel(int vipLevel);
}
