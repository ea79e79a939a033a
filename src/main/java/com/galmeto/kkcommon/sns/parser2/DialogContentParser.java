package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * 模型Parser
 */
public class DialogContentParser extends BaseParser {
    public String getLink() {
        return confirmText;
    }

    public String getColor() {
        return cancelText;
    }

    public String getTitle() {
        return content;
    }

    private String content;
    private String confirmText;
    private String cancelText;

    public DialogContentParser(JSONObject jo) {
        super(jo);
    }

    /**
     * The link and the colour come from the keys "a" and "b".
     */
    public void parse() {
        content = readString("content");
        confirmText = readString("a");
        cancelText = readString("b");

    }

}
