package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.parser.RoomUserParser;

import java.util.List;

class ItemResultExecutor implements ExecutableTask {
    final RoomServiceCallback callback;
    final RoomUserParser result;

    ItemResultExecutor(RoomServiceCallback roomServiceCallback, RoomUserParser parser) {
        this.callback = roomServiceCallback;
        this.result = parser;
    }

    @Override
    public void execute() {
        // The UI update is posted to the fragment handler. This task then drops itself from
        // pendingTasks, so the list no longer holds it.
        callback.fragment.handler.post(new PostResultTask(this));
        List<ExecutableTask> list = callback.fragment.pendingTasks;
        if (list != null) {
            list.remove(this);
        }

        // The chat message is added only if chatPanel exists at this moment; otherwise the
        // result is not shown in chat.
        NullSafe.ifPresent(callback.fragment.chatPanel, chatPanel -> {
            chatPanel.addRoomUserMessage(result);
        });
    }
}
