/*
 * Consumer that, when run, calls onFriendClick on the owner's current listener field rather than
 * on the argument it receives.
 */
package com.galmeto.meshow.im.group4;

import com.galmeto.kkcommon.callback.Consumer;

class MessageFriendAction implements Consumer<MessageListView.MessageListener> {
    final MessageListView owner;

    MessageFriendAction(MessageListView owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MessageListView.MessageListener ignored) {
        owner.listener.onFriendClick();
    }
}
