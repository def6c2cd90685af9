/*
 * Setters for a player-stage event, each returning IPlayerStage so calls can chain before commit.
 */
package org.cyritra.hdc;

public interface IPlayerStage extends IBase {

	IPlayerStage setResultType(int resultType);

	IPlayerStage setStageCount(int stageCount);

	IPlayerStage setStageId(String stageId);

	IPlayerStage setStageType(int stageType);

	IPlayerStage setSubStageId(String subStageId);
}
