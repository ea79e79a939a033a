/*
 * Parses a game list response into RoomGameInfo objects appended to the public gameList. parse
 * logs the raw text, reads TagCode and returns it. When TagCode is 0, it re-parses the gameList
 * text as an array and copies each key that is present into a new RoomGameInfo; absent keys keep
 * the object's defaults. The currentGame field is reassigned for each element and afterwards still
 * points at the last one added. Any JSON or number error outside the gameId read makes parse
 * return -1, though games added before the error remain in gameList.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListParser extends ResponseParser {
    public List<RoomGameInfo> gameList = new ArrayList<RoomGameInfo>();
    private RoomGameInfo currentGame = null;

	@Override
	public long parse(String jsonStr) {
        Logger.logDebug(TAG, "jsonStr->"+jsonStr);
        try{
            json = new JSONObject(jsonStr);
            if (json.has("TagCode") == true) {
                String tag = json.getString("TagCode");
                long tagCode = -1;
                if (null != tag) {
                    tagCode = Long.parseLong(tag);
                }
                if (tagCode == 0) {
                    // getString throws when gameList is missing, so a response with TagCode 0 but
                    // no gameList returns -1 through the outer catch rather than 0.
                    String gameListString = json.getString("gameList");
                    if (!TextUtils.isEmpty(gameListString)) {
                        JSONArray gameArray = new JSONArray(gameListString);
                        for (int i = 0; i < gameArray.length(); i++) {
                            // A fresh RoomGameInfo per element keeps the entries in gameList
                            // separate objects even though the same field is reassigned each time.
                            currentGame = new RoomGameInfo();
                            JSONObject gameJson = (JSONObject)(gameArray.get(i));
                            if (gameJson.has("gameId")) {
                                // Only the gameId read has its own catch: a gameId that is not an
                                // int is logged and left unset while the game is still kept. The
                                // same failure on gameType, isHot, isNew or playersInGame aborts
                                // the whole parse.
                                try {
                                    currentGame.gameId = gameJson.getInt("gameId");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (gameJson.has("gameType")) {
                                currentGame.gameType = gameJson.getInt("gameType");
                            }
                            if (gameJson.has("gameName")) {
                                currentGame.gameName = gameJson.getString("gameName");
                            }
                            if (gameJson.has("gameTitle")) {
                                currentGame.gameTitle = gameJson.getString("gameTitle");
                            }
                            if (gameJson.has("gameDesc")) {
                                currentGame.gameDesc = gameJson.getString("gameDesc");
                            }
                            if (gameJson.has("gameIcon")) {
                                currentGame.gameIcon = gameJson.getString("gameIcon");
                            }
                            if (gameJson.has("isHot")) {
                                currentGame.isHot = gameJson.getInt("isHot");
                            }
                            if (gameJson.has("gameUrl")) {
                                currentGame.gameUrl = gameJson.getString("gameUrl");
                            }
                            // The JSON key startPackName is stored in the startPackageName field.
                            if (gameJson.has("startPackName")) {
                                currentGame.startPackageName = gameJson.getString("startPackName");
                            }
                            if (gameJson.has("startClass")) {
                                currentGame.startClass = gameJson.getString("startClass");
                            }
                            if (gameJson.has("apkSize")) {
                                currentGame.apkSize = gameJson.getString("apkSize");
                            }
                            if (gameJson.has("enterLevelLimit")) {
                                currentGame.enterLevelLimit = gameJson.getString("enterLevelLimit");
                            }
                            if (gameJson.has("enterVipLimit")) {
                                currentGame.enterVipLimit = gameJson.getString("enterVipLimit");
                            }
                            if (gameJson.has("vipIconUrl")) {
                                currentGame.vipIconUrl = gameJson.getString("vipIconUrl");
                            }
                            if (gameJson.has("isNew")) {
                                currentGame.isNew = gameJson.getInt("isNew");
                            }
                            if (gameJson.has("playersInGame")) {
                                currentGame.playersInGame = gameJson.getInt("playersInGame");
                            }
                            gameList.add(currentGame);
                        }
                    }
                }
                // Non-zero codes are returned as given with gameList untouched, so callers
                // recognise success by 0.
                return tagCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
	}

    private static final String TAG = "f0";
}
