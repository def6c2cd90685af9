/*
 * Builder for a custom event. Each setter returns ICustom, so calls can chain before commit.
 */
package org.cyritra.hdc;

public interface ICustom extends IBase {

	ICustom setEventProperty(String key, int value);

	ICustom setEventProperty(String key, long value);

	ICustom setEventProperty(String key, String value);

	ICustom setEventState(String eventState);

	ICustom setEventSubType(String eventSubType);

	ICustom setEventType(String eventType);
}
