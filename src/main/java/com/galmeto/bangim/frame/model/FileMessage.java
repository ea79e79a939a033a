package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.imsdk.TIMMessage;

/**
 * A picture message: a local image file picked or taken here, or converted from an SDK message.
 */
public class FileMessage extends ChatMessage {

    /**
     * @param original true to send the file as it is; the IM stand-in sends every file as it is
     */
    public FileMessage(String path, boolean original) {
        super(newMessage(path));
    }

    FileMessage(TIMMessage message) {
        super(message);
    }

    private static TIMMessage newMessage(String path) {
        TIMMessage message = new TIMMessage();
        message.setImagePath(path);
        return message;
    }

    public String getPath() {
        return message.getImagePath();
    }

    @Override
    public CharSequence getContent() {
        return ResourceUtil.getString(R.string.kk_im_summary_image);
    }
}
