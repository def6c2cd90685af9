package org.cyritra.hdc.keys;

/**
 * A param's name in the uploaded JSON; every keys and field enum is one.
 */
public interface Key {

	String getKey();
}
