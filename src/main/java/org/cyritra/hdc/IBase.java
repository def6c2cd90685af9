package org.cyritra.hdc;

import android.content.Context;

/**
 * What every event offers the game: its name and the commit that sends it.
 */
public interface IBase {

	String getEventName();

	void commit(Context context);
}
