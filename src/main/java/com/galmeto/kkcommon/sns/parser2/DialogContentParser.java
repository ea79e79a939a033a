/*
 * Holds the texts of a dialog read from the wrapped JSON: content, the confirm and cancel texts
 * stored under the short keys "a" and "b", and title, link and colour.
 */
package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * 模型Parser
 */
public class DialogContentParser extends BaseParser {
    public String getConfirmText() {
        return confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getColor() {
        return color;
    }

    private String content;
    private String confirmText;
    private String cancelText;
    private String title;
    private String link;
    private String color;

    public DialogContentParser(JSONObject jo) {
        super(jo);
    }

    /**
     * Every getter returns null until this has run. After that, each holds whatever readString
     * gives for its key.
     */
    public void parse() {
        content = readString("content");
        confirmText = readString("a");
        cancelText = readString("b");
        // The notice's title, the page it links to and its colour ("#RRGGBB").
        title = readString("title");
        link = readString("link");
        color = readString("color");

    }

}
