/*
 * Setters for a player-login event, each returning IPlayerLogin so they chain before commit.
 */
package org.cyritra.hdc;

public interface IPlayerLogin extends IBase {

	IPlayerLogin setGameUserId(String gameUserId);

	IPlayerLogin setLevel(int level);

	IPlayerLogin setRegisterTime(String registerTime);

	IPlayerLogin setRole(String roleId, String roleName);

	IPlayerLogin setVipLevel(int vipLevel);
}
