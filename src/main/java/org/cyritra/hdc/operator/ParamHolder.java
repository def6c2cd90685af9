package org.cyritra.hdc.operator;

import java.util.ArrayList;
import java.util.List;

import org.cyritra.hdc.keys.Key;
import org.cyritra.hdc.keys.ParamKeys;
import org.cyritra.hdc.util.AppUtils;
import org.cyritra.hdc.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object an event uploads. putParam always writes; addParam leaves an earlier value in
 * place when the new one is null.
 */
public class ParamHolder {

	protected JSONObject params = new JSONObject();

	protected void putParam(Key key, Object value) {
		try {
			params.put(key.getKey(), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void addParam(Key key, Object value) {
		if (value != null) {
			putParam(key, value);
		}
	}

	/**
	 * Reports the keys the event lacks, in the log and, in debug mode, in a toast.
	 */
	protected void requireKeys(Key... keys) {
		List<String> missing = new ArrayList<String>();
		for (Key key : keys) {
			if (!params.has(key.getKey()) && !missing.contains(key.getKey())) {
				missing.add(key.getKey());
			}
		}
		if (!missing.isEmpty()) {
			String message = params.optString(ParamKeys.EVENT_NAME.getKey()) + " missing " + missing;
			Logger.log(message);
			AppUtils.showToast(message);
		}
	}
}
