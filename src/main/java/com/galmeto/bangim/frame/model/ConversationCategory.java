package com.galmeto.bangim.frame.model;

/**
 * Which list a conversation belongs to, with the conversation's identifier.
 */
public class ConversationCategory {

    public enum CategoryType {
        /** Pinned to the top of the list. */
        Topping,
        /** With a user that the logged-in user follows. */
        Friends,
        /** With a user that the logged-in user does not follow. */
        Stranger,
        Group
    }

    public final String id;
    public final CategoryType type;

    public ConversationCategory(String id, CategoryType type) {
        this.id = id;
        this.type = type;
    }
}
