/*
 * Consumer that, when run, calls onSettingClick on the owner's current listener field, ignoring
 * its argument.
 */
package com.galmeto.meshow.im.group4;

import com.galmeto.kkcommon.callback.Consumer;

class MessageSettingAction implements Consumer<MessageListView.MessageListener> {
    final MessageListView owner;

    MessageSettingAction(MessageListView owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MessageListView.MessageListener ignored) {
        owner.listener.onSettingClick();
    }
}
