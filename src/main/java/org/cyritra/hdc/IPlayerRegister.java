/*
 * Player-register event setters; both return IPlayerRegister so calls chain.
 */
package org.cyritra.hdc;

public interface IPlayerRegister extends IBase {

	IPlayerRegister setGameUserId(String gameUserId);

	IPlayerRegister setRole(String roleId, String roleName);
}
