/*
 * Names the stage params; getKey returns each constant's snake_case JSON key. PLAY_TIME has the
 * same string as HeartbeatField.PLAY_TIME, so both write one JSON key.
 */
package org.cyritra.hdc.field;

import org.cyritra.hdc.keys.Key;

public enum PlayerStageField implements Key {
	STAGE_TYPE("stage_type"),
	STAGE_ID("stage_id"),
	SUB_STAGE_ID("sub_stage_id"),
	STAGE_COUNT("stage_count"),
	START_TIME("start_time"),
	END_TIME("end_time"),
	PLAY_TIME("play_time"),
	RESULT_TYPE("result_type");

	private final String key;

	PlayerStageField(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
