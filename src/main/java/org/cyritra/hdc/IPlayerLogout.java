/*
 * Player-logout event setters, each returning IPlayerLogout for chaining before commit.
 */
package org.cyritra.hdc;

public interface IPlayerLogout extends IBase {

	IPlayerLogout setLevel(int level);

	IPlayerLogout setPhyRemain(String phyRemain);

	IPlayerLogout setRoleName(String roleName);

	IPlayerLogout setVipLevel(int vipLevel);
}
