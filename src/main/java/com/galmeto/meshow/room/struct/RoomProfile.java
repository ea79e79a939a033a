package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * A comment or like on one of the user's moments, as MessageBoxParser reads it for the comment
 * (3) and like (9) boxes: who (userId, nickname, portrait), what (message, the comment's text and
 * id) and on which moment (newsId). isNew is 1 while unread.
 */
public class RoomProfile implements Serializable {
    /**
     * No serialVersionUID is declared, so adding or renaming a field changes the serialized form.
     */
    public long id, msgTime, userId, commentId, newsId;
    public int isNew, type;
    public String nickname, portraitPath, portraitPath128, message, commentContent;
    public String target;
}
