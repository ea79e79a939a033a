/*
 * Builds a PkInfo from the wrapped JSON. Scalar fields come from the top level, while "stageInfo",
 * "sourceTeamInfo" and "targetTeamInfo" hold JSON text that is parsed again into nested values;
 * both team values go through parseTeam. pkInfo is created before anything is read, so getPkInfo()
 * is non-null after parse() even when a nested parse throws. In that case the later fields keep
 * their defaults.
 */
package com.galmeto.kkcommon.sns.parser2;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkTeamInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PkInfoParser extends BaseParser {

    private static final String TAG = "i";

    private PkInfo pkInfo;

    /**
     * Keys read directly from the wrapped top-level object.
     */
    private String pkIdKey = "pkId";
    private String pkTypeKey = "pkType";
    private String currentStageKey = "currentStage";
    private String leftTimeKey = "leftTime";
    private String musicIdKey = "musicId";
    private String stageInfoKey = "stageInfo";


    /**
     * Keys read inside the parsed stageInfo object.
     */
    private String readyStageDurationKey = "readyStageDuration";
    private String pKingDurationKey = "pKingDuration";
    private String punishDurationKey = "punishDuration";


    /**
     * The first two keys name top-level fields holding team JSON text, and pathPrefix is also read
     * at the top level. The rest are read inside each team object.
     */
    private String sourceTeamInfoKey = "sourceTeamInfo";
    private String targetTeamInfoKey = "targetTeamInfo";
    private String userIdKey = "userId";
    private String nicknameKey = "nickname";
    private String pathPrefixKey = "pathPrefix";
    private String portraitKey = "portrait";
    private String actorLevelKey = "actorLevel";
    private String pkTotalKey = "pkTotal";


    public PkInfoParser(JSONObject jo) {
        super(jo);
    }

    /**
     * Returns null for a null object. Otherwise it puts the team's userId into roomId and its
     * pkTotal into time on a new PkTeamInfo; missing keys read as 0.
     */
    private com.galmeto.kkcommon.struct.PkTeamInfo parseTeam(String pathPrefix, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        PkTeamInfo teamInfo = new PkTeamInfo();
        long userId = jo.optLong(userIdKey);
        String nickname = jo.optString(nicknameKey);

        String portrait = jo.optString(portraitKey);
        String face;
        if (!TextUtils.isEmpty(portrait)) {
            face = pathPrefix + portrait;
        }
        int actorLevel = jo.optInt(actorLevelKey);
        int pkTotal = jo.optInt(pkTotalKey);
        teamInfo.roomId = userId;
        teamInfo.time = pkTotal;

        return teamInfo;


    }


    public PkInfo getPkInfo() {
        return pkInfo;
    }

    public void parse() {
        Logger.logDebug(TAG, "jo : " + json);
        try {
            pkInfo = new PkInfo();
            ///获取pkId
            pkInfo.pkId = readLong(pkIdKey);
            ///获取pk类型
            pkInfo.pkType = readInt(pkTypeKey);
            ///获取当前阶段
            pkInfo.currentStage = readInt(currentStageKey);
            ///获取剩余时间
            pkInfo.leftTime = readInt(leftTimeKey);
            ///获取musicId
            pkInfo.musicId = readLong(musicIdKey);
            ///获取图片前缀
            String pathPrefix = readString(pathPrefixKey);
            ///pk阶段信息
            String stateInfo = readString(stageInfoKey);
            if (stateInfo != null) {
                JSONObject stageInfo = NBSJSONObjectInstrumentation.init(stateInfo);
                ///准备时长
                pkInfo.readyStageDuration = stageInfo.optInt(readyStageDurationKey);
                ///pk时长
                pkInfo.pkingDuration = stageInfo.optInt(pKingDurationKey);
                ///pk惩罚时长
                pkInfo.punishDuration = stageInfo.optInt(punishDurationKey);
            }
            ///pk双方数据
            String sourceTeam = readString(sourceTeamInfoKey);
            // A JSONException here or in the target block ends parse(). Because the source is
            // parsed first, unreadable sourceTeamInfo text also leaves targetTeamInfo unset.
            if (sourceTeam != null) {
                JSONObject teamInfo = NBSJSONObjectInstrumentation.init(sourceTeam);
                pkInfo.sourceTeamInfo = parseTeam(pathPrefix, teamInfo);
            }
            String targetTeam = readString(targetTeamInfoKey);
            if (targetTeam != null) {
                JSONObject teamInfo = NBSJSONObjectInstrumentation.init(targetTeam);
                pkInfo.targetTeamInfo = parseTeam(pathPrefix, teamInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
