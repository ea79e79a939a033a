package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.UploadItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's rank list.
 */
public class RankListParser extends BaseParser {

    public ArrayList<UploadItem> ranks;

    public RankListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        ranks = readList("ranks", UploadItem.class);
    }
}
