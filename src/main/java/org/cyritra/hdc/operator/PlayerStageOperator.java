/*
 * Times a game stage across calls and across process restarts. renew starts a stage with a fresh
 * START_TIME, and committing it only saves the params to preferences. A later getInstance reuses
 * the in-memory object, or on a fresh process loads the saved copy, then stamps END_TIME and
 * PLAY_TIME. Committing that object sends the event, writes null over the saved copy and drops the
 * instance, so the next getInstance starts a new stage.
 */
package org.cyritra.hdc.operator;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import org.cyritra.hdc.IPlayerStage;
import org.cyritra.hdc.field.PlayerStageField;
import org.cyritra.hdc.util.AppUtils;
import org.cyritra.hdc.util.PrefsHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerStageOperator extends BaseEvent implements IPlayerStage {

    private static PlayerStageOperator instance;

    private static String operatorName = "playerstage";

    private PlayerStageOperator(Context context) {
        super(context, operatorName);
        setStartTime();
    }

    /**
     * The first call replaces the constructor's params with the saved copy, if there is one. Every
     * call stamps END_TIME and PLAY_TIME, so a commit after getInstance always sends.
     */
    public synchronized static PlayerStageOperator getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerStageOperator(context);
            instance.loadFromStorage(context);
        }
        instance.setEndTimeAndPlayTime();
        return instance;
    }

    /**
     * Unlike getInstance, this neither loads the saved copy nor stamps an end time, so committing
     * it saves instead of sending.
     */
    public synchronized static PlayerStageOperator renew(Context context) {
        instance = new PlayerStageOperator(context);
        return instance;
    }

    private IPlayerStage setStartTime() {
        super.addParam(PlayerStageField.START_TIME, AppUtils.formatDate(new Date()));
        return this;
    }

    private void loadFromStorage(Context context) {
        try {
            String jsonString = PrefsHelper.getString(context, operatorName);
            // With nothing saved, the params the constructor set stay, start time included.
            if (!TextUtils.isEmpty(jsonString)) {
                // The saved JSON replaces the whole params object, so its START_TIME wins over the
                // one the constructor just set.
                this.params = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PLAY_TIME is in whole seconds between the stored start string and now; for example, a start
     * stored as 10:00:00 and now at 10:02:30 give 150. Without a start time, the end string stands
     * in for it and play time is 0.
     */
    private IPlayerStage setEndTimeAndPlayTime() {
        Date endTime = new Date();
        String endTimeString = AppUtils.formatDate(endTime);
        String startTimeString = params.optString(PlayerStageField.START_TIME.getKey(),
                endTimeString);
        long startTime = AppUtils.parseTime(startTimeString);
        long endTimeMillis = endTime.getTime();
        long playTime = (endTimeMillis - startTime) / 1000;
        super.addParam(PlayerStageField.END_TIME, endTimeString);
        super.addParam(PlayerStageField.PLAY_TIME, playTime);
        return this;
    }

    @Override
    protected void addRequiredKeys() {
        super.addRequiredKeys();
        super.requireKeys(PlayerStageField.STAGE_TYPE, PlayerStageField.STAGE_ID,
                PlayerStageField.SUB_STAGE_ID, PlayerStageField.STAGE_COUNT,
                PlayerStageField.START_TIME, PlayerStageField.END_TIME, PlayerStageField.PLAY_TIME,
                PlayerStageField.RESULT_TYPE);
    }

    @Override
    public String getEventName() {
        return operatorName;
    }

    @Override
    public void commit(Context context) {
        // Integer.MIN_VALUE stands for a missing PLAY_TIME, which happens only when getInstance
        // has not stamped this object, as after renew.
        long playTime = params.optLong(PlayerStageField.PLAY_TIME.getKey(), Integer.MIN_VALUE);
        // 尚未记录游玩时长时先保存到本地，否则清除本地记录并提交
        if (playTime == Integer.MIN_VALUE) {
            PrefsHelper.putString(context, operatorName, params.toString());
        } else {
            PrefsHelper.putString(context, operatorName, null);
            // Dropping the singleton makes the next getInstance build and stamp a new stage.
            instance = null;
            super.commit(context);
        }
    }

    @Override
    public IPlayerStage setResultType(int resultType) {
        super.addParam(PlayerStageField.RESULT_TYPE, resultType);
        return this;
    }

    @Override
    public IPlayerStage setStageCount(int stageCount) {
        super.addParam(PlayerStageField.STAGE_COUNT, stageCount);
        return this;
    }

    @Override
    public IPlayerStage setStageId(String stageId) {
        super.addParam(PlayerStageField.STAGE_ID, stageId);
        return this;
    }

    @Override
    public IPlayerStage setStageType(int stageType) {
        super.addParam(PlayerStageField.STAGE_TYPE, stageType);
        return this;
    }

    @Override
    public IPlayerStage setSubStageId(String subStageId) {
        super.addParam(PlayerStageField.SUB_STAGE_ID, subStageId);
        return this;
    }

}
