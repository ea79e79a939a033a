/*
 * Reads the PK background frame as a FrameRect from the "background" key through readObject;
 * background stays null until parse is called.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.FrameRect;

import org.json.JSONObject;

/**
 * The frame of the PK background.
 */
public class PkBackgroundParser extends BaseParser {

    public FrameRect background;

    public PkBackgroundParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        background = readObject("background", FrameRect.class);
    }
}
