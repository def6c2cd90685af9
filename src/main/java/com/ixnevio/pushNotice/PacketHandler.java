package com.ixnevio.pushNotice;

/**
 * Takes the fields of one datagram of the type it was set for.
 */
public interface PacketHandler {

	void handle(String[] fields);
}
