/*
 * Reads an error response into private fields exposed by getters: error code, title, description,
 * confirm and cancel texts with their jump targets, and a nested "reason" object mapped to a
 * LoginBlackDesc. Each key is copied only when present, so absent keys keep their defaults:
 * errCode 0, everything else null.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.LoginBlackDesc;

import org.json.JSONObject;

public class LoginBlackParser extends BaseParser {
    public LoginBlackParser(JSONObject jo) {
        super(jo);
    }

    public LoginBlackDesc getReason() {
        return reason;
    }

    public String getCancelJump() {
        return cancelJump;
    }

    public String getCancel() {
        return cancel;
    }

    public String getDesc() {
        return desc;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getConfirmJump() {
        return confirmJump;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getTitle() {
        return title;
    }

    private LoginBlackDesc reason;
    private String cancelJump;
    private String cancel;
    private String desc = null;
    private String title;
    private String confirm;
    private String confirmJump;
    private int errCode = 0;

    public void parse() {
        // A value that can't be converted makes getInt or getString throw. The catch then stops
        // parsing there: keys read earlier stay set, and later ones keep their defaults.
        try {
            if (json.has("errCode")) {
                errCode = json.getInt("errCode");
            }
            if (json.has("desc")) {
                desc = json.getString("desc");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("confirm")) {
                confirm = json.getString("confirm");
            }

            if (json.has("confirmJump")) {
                confirmJump = json.getString("confirmJump");
            }

            if (json.has("cancel")) {
                cancel = json.getString("cancel");
            }

            if (json.has("cancelJump")) {
                cancelJump = json.getString("cancelJump");
            }

            // "reason" must be a nested object, not JSON text. Its four fields use optString, so
            // missing ones become empty strings, not null.
            if (json.has("reason")) {
                JSONObject mItem = json.getJSONObject("reason");
                reason = new LoginBlackDesc();
                reason.lockDesc = mItem.optString("lockDesc");
                reason.lockTip = mItem.optString("lockTip");
                reason.violationNote = mItem.optString("violationNote");
                reason.note = mItem.optString("note");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRelease() {

    }
}
