/*
 * Runs the shared screen logic for one instant-messaging conversation. It builds the view tree
 * from a subclass layout and wires up the input box, the picture, camera, gift and video buttons,
 * pull-to-refresh and the unread badge. It routes outgoing text and images to
 * ImConversationPresenter by message key. Messages arriving through the ImView callbacks are
 * turned into ChatMessage entries in the BaseGroupPanel adapter, together with inserted tip rows.
 * Input is held to a weighted length of 240, where CJK and full-width characters count 2. The
 * constructor runs in this order: fields, presenter init, initViews, then the onInitExtra hook.
 * Subclasses supply the layout, adapter, hint, settings handling and the restricted-action
 * response.
 */
package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.bangim.BangImApp;
import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.model.BlockTipMessage;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.FileMessage;
import com.galmeto.bangim.frame.model.MessageConverter;
import com.galmeto.bangim.frame.model.SendFailTipMessage;
import com.galmeto.bangim.frame.model.SystemTipMessage;
import com.galmeto.bangim.frame.model.TextMessage;
import com.galmeto.bangim.frame.model.UnreadTipMessage;
import com.galmeto.bangim.core.user.CachedUserInfo;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.logic.manager.ImUtil;
import com.galmeto.bangim.logic.manager.ShieldManager;
import com.galmeto.bangim.logic.manager.gift.GiftSelector;
import com.galmeto.bangim.ui.im.cache.ConversationUserCache;
import com.galmeto.bangim.ui.im.presenter.ImConversationPresenter;
import com.galmeto.bangim.ui.im.view.ImView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ChatRoomTasks;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.im.ImHelper;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sensitive.word.filter.SensitiveWordFilter;

/**
 * Abstract base for conversation screens. It receives presenter callbacks as ImView, profile
 * updates from ChatManager and shield results from ShieldManager. Subclasses must provide
 * getLayoutRes, createAdapter, getHintRes, onRestrictedAction, openSettings and applySettings.
 */
public abstract class BaseImDetailView implements ImView, ChatManager.UserInfoListener, ShieldManager.ShieldListener {

    protected String targetUserId;
    protected TIMConversationType conversationType;
    /**
     * Starts as whatever ChatManager returns during initViews and is replaced by onPeerUpdated.
     * The video button does nothing while it is null.
     */
    public CachedUserInfo peerInfo;
    protected Context context;
    private View rootView;
    /**
     * Bound to the context's main looper. It carries the delayed unread check and the
     * shield-result toasts.
     */
    protected Handler handler;
    protected ListView listView;
    protected SwipeRefreshLayout refreshLayout;
    protected View sendButton;
    protected LinearLayout sendLayout;
    protected View headerView;
    protected InputMethodManager inputMethodManager;
    protected ImageView pictureButton;
    protected ImageView cameraButton;
    protected ImageView giftButton;
    protected ImageView videoButton;
    private LinearLayout giftLayer;
    /**
     * Set by startCameraIntent as the photo output location and read back when request code 2
     * returns.
     */
    private Uri captureUri;
    private ImConversationPresenter presenter;
    private final String logTag = BaseImDetailView.class.getSimpleName();
    protected BaseGroupPanel adapter;
    protected EditText inputEdit;
    private TextView unreadView;
    /**
     * Incoming messages counted while the list was not at the bottom. It is zeroed only through
     * setUnreadCount with a value below 1.
     */
    private int unreadCount = 0;
    /**
     * Waits until the adapter reports its pending state cleared. It then gets setActive(true) and
     * is dropped, so each callback fires at most once.
     */
    protected ChatStateListener pendingCallback;
    private GiftSelector giftSelector;
    private String sessionKey;

    /**
     * Context, type and user id are stored before the presenter and the views are created, because
     * both read them.
     */
    public BaseImDetailView(Context context, String userId, TIMConversationType type) {
        new ArrayList<>();
        new ArrayList<>();
        this.context = context;
        this.conversationType = type;
        this.targetUserId = userId;
        handler = new Handler(context.getMainLooper());
        presenter = new ImConversationPresenter(this, userId, type);
        // The presenter is initialised before initViews, so the adapter and list do not exist yet
        // at this point.
        presenter.init();
        initViews();
        // Runs after initViews, so subclass overrides can use every view field.
        onInitExtra();

        // The word dictionary is loaded from assets only when the filter reports it is not yet
        // initialised, so later screens reuse the loaded copy.
        if (!SensitiveWordFilter.isInitialized()) {
            try {
                SensitiveWordFilter.init(this.context.getAssets().open("kktv/words.dict"));
            } catch (IOException e) {
                // A failed asset read is only printed, and construction carries on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclass hook. The default does nothing.
     */
    protected void onInitExtra() {}

    /**
     * Compares the SDK message id against every entry already in the adapter by linear scan. It
     * returns false for a null message, a null SDK message or an empty adapter. Entries with no
     * SDK message or an empty id never match.
     */
    private boolean isDuplicateMessage(ChatMessage message) {
        if (message == null || message.message == null) {
            return false;
        }

        List<ChatMessage> existingMessages = adapter.getMessages();
        if (existingMessages == null || existingMessages.isEmpty()) {
            return false;
        }

        String newMessageId = message.message.getMsgId();
        for (ChatMessage existingMsg : existingMessages) {
            if (existingMsg.message != null) {
                String existingId = existingMsg.message.getMsgId();
                if (!TextUtils.isEmpty(existingId) && existingId.equals(newMessageId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * InputFilter that caps the field at a weighted length of 240. Returning null accepts the
     * insertion as typed, "" rejects it outright, and any other result is the longest prefix that
     * still fits. The whole current text is weighed, including any range being replaced.
     */
    class MessageLengthFilter implements InputFilter {
        /**
         * Must stay equal to the 240 used by truncateToLimit and afterTextChanged, or the filter
         * and the watcher will disagree.
         */
        private int maxLength = 240;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destLength = calcWeightedLength(dest);

            int keepOriginal = maxLength - destLength;
            // The field is already at or over the limit, so the insertion is dropped entirely.
            if (keepOriginal <= 0) {
                return "";
            } else if (keepOriginal >= calcWeightedLength(source.subSequence(start, end))) {
                return null;
            }
            // Example: the field weighs 236, so keepOriginal is 4. Pasting two CJK characters
            // followed by "ab" weighs 6. The loop takes 2, then 4, and stops at "a" because 5 > 4,
            // so only the two CJK characters are inserted.
            int i = start;
            int len = 0;
            while (i < end) {
                char c = source.charAt(i);
                int charWeight = isWideChar(c) ? 2 : 1;
                if (len + charWeight > keepOriginal) {
                    break;
                }
                i++;
                len += charWeight;
            }
            return source.subSequence(start, i);
        }

    }

    /**
     * Decides weight 2 versus weight 1 for one UTF-16 unit. Surrogate halves are not in these
     * blocks, so an emoji made of a pair counts 1 + 1 = 2.
     */
    private boolean isWideChar(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || b == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }


    /**
     * Cuts before the first character that would take the running weight past 240. For example, 130
     * wide characters are cut to the first 120.
     */
    private CharSequence truncateToLimit(CharSequence source) {
        int weight = 0;
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            weight += isWideChar(ch) ? 2 : 1;
            if (weight > 240) {
                return source.subSequence(0, i);
            }
        }
        return source;
    }

    /**
     * Sums the per-character weights. For example, "ab" plus one CJK ideograph gives 1 + 1 + 2 =
     * 4.
     */
    private int calcWeightedLength(CharSequence s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!isWideChar(c)) {
                len += 1;
            } else {
                len += 2;
            }
        }
        return len;
    }

    /**
     * Second guard behind MessageLengthFilter. It toggles the send button and trims text whose
     * weight exceeds 240.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            Logger.logVerbose(logTag, "after text chang len = " + s.length());
            if (s.length() > 0) {
                sendButton.setEnabled(true);
                // setText here triggers afterTextChanged again. The trimmed text is within 240, so
                // the second pass does not call setText and the recursion stops.
                if (calcWeightedLength(s.toString()) > 240) {
                    CharSequence newText = truncateToLimit(s.toString());
                    inputEdit.setText(newText);
                    // Without this the cursor would move to the start after the text is replaced.
                    inputEdit.setSelection(inputEdit.getText().length());
                }
            } else {
                sendButton.setEnabled(false);
            }
            // Recomputed last, so gift selection can override the result above. With empty text, a
            // selected gift button and a non-null giftSelector, the button ends up enabled.
            updateSendButton();
        }
    };

    /**
     * String resource restored as the input hint by resetInputState.
     */
    public abstract int getHintRes();

    /**
     * Inflates the subclass layout and wires every listener. The adapter must exist before
     * refreshAdapter is called near the end. The send listener reads giftButton only when clicked,
     * so it is safe for giftButton to be looked up later in this method.
     */
    protected void initViews() {
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        headerView = rootView.findViewById(R.id.im_header);
        sendLayout = rootView.findViewById(R.id.send_layout);
        giftLayer = rootView.findViewById(R.id.llGiftLayer);
        // For users ImHelper marks as hidden, the whole send bar is removed, so nothing can be
        // typed or sent.
        if (ImHelper.isHiddenUser(ImUtil.parseUserId(targetUserId))) {
            sendLayout.setVisibility(View.GONE);
        }
        sendButton = rootView.findViewById(R.id.send_btn);
        sendButton.setEnabled(false);
        inputEdit = rootView.findViewById(R.id.input);
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Gaining focus goes through onInputFocused, which may refuse it. Losing focus restores
        // the hint and hides the keyboard.
        inputEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onInputFocused();
            } else {
                resetInputState();
            }
        });
        inputEdit.addTextChangedListener(inputWatcher);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_root);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        refreshLayout.setEnabled(true);
        // Pull-to-refresh asks for older messages anchored on the oldest loaded one.
        refreshLayout.setOnRefreshListener(() -> refreshList());
        listView = (ListView) rootView.findViewById(R.id.listView);
        // In this mode the list follows new items only when the last item is already visible.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // onScroll keeps pull-to-refresh enabled only while the first row is at the top. When
        // scrolling stops away from the top and the last item is visible, the unread badge is
        // cleared.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.logInfo(logTag, "llll listView onScrollStateChanged " + scrollState);
                if (scrollState == SCROLL_STATE_IDLE && lastFirstVisible != 0) {
                    int lastVisible = view.getLastVisiblePosition();
                    if (lastVisible == view.getCount() - 1) {
                        setUnreadCount(0);
                    }
                    // Disables the refresh gesture again after any stop away from the top.
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.logInfo(logTag, "llll listView onScroll " + firstVisibleItem);
                lastFirstVisible = firstVisibleItem;
                if (firstVisibleItem != 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The delegate returns false, so the list still scrolls normally after the touch
                // is handled.
                return BaseImDetailView.this.onListTouch(view, motionEvent);
            }
        });

        adapter = createAdapter();
        adapter.setOnHideKeyboardListener(BaseImDetailView.this::hideKeyboard);
        // Hands the pending callback its activation exactly once and then forgets it.
        adapter.setOnPendingCleared(() -> NullSafe.ifPresent(pendingCallback, listener -> {
            listener.setActive(true);
            pendingCallback = null;
        }));
        listView.setAdapter(adapter);

        // Failed messages offer a resend confirmation. On OK the entry is removed and the list
        // redrawn before the presenter sends the same key again.
        adapter.setOnResendListener(new BaseGroupPanel.OnResendListener() {
            @Override
            public void onResend(ChatMessage msg) {
                DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
                builder.setTitle(R.string.kk_im_detail_is_resend);
                builder.setMessage(ResourceUtil.getHint());
                builder.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.remove(msg);
                        adapter.notifyDataSetChanged();
                        presenter.sendMessage(msg.getKey());
                    }
                });
                builder.create().show();
            }
        });

        // Rapid repeated taps are ignored through the debounce check. With the gift button
        // selected and no giftSelector, only a hint toast is shown. Otherwise the typed text is
        // sent, and an analytics event is reported when serverType is 2.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isDebounceElapsed()) {
                    if (giftButton.isSelected() && giftSelector != null) {
                        ImUtil.parseUserId(targetUserId);
                        giftSelector.select();
                        throw null;
                    } else if (giftSelector == null && giftButton.isSelected()) {
                        AppUtil.showToastResId(R.string.kk_im_gift_should_choose);
                    } else {
                        sendText();
                        if (AppSettings.serverType == 2) {
                            EventReporter.reportEventWithParam("190", "19003", "userId", TextUtils.isEmpty(targetUserId) ? "null" : String.valueOf(ImUtil.parseUserId(targetUserId)));
                        }
                    }
                }
            }
        });
        // Registers this view as the listener for later profile updates. The immediate result may
        // be null, which the video button checks.
        peerInfo = ChatManager.getInstance().getUserInfo(targetUserId, this);
        refreshAdapter();
        // setFilters replaces any filters declared in the layout, so the weighted limit is the
        // only one applied.
        InputFilter[] filters = {new MessageLengthFilter()};
        inputEdit.setFilters(filters);


        pictureButton = rootView.findViewById(R.id.ivPicture);
        cameraButton = rootView.findViewById(R.id.ivCamera);
        giftButton = rootView.findViewById(R.id.ivGift);
        videoButton = rootView.findViewById(R.id.ivVideo);

        // The picture button is blocked only when the feature is disabled and serverType is 2.
        // Otherwise the gift layer is closed before resetInputState, because that method returns
        // early while the gift button is selected.
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFeatureDisabled() || (AppSettings.serverType != 2)) {
                    giftLayer.setVisibility(View.GONE);
                    giftButton.setSelected(false);
                    resetInputState();
                    pickImage();
                    if (AppSettings.serverType == 2) {
                        EventReporter.reportEvent(context, "190", "19005");
                    }
                } else {
                    //如果是开黑，并且需要禁言，弹出禁言提示
                    onRestrictedAction();
                }
            }
        });

        // Unlike the picture button, the camera is blocked whenever the feature is disabled,
        // whatever the server type. It opens directly if permission is held, and otherwise after a
        // grant. A denial does nothing.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFeatureDisabled()) {
                    if (PermissionRequest.isGranted(context, android.Manifest.permission.CAMERA)) {
                        hideKeyboardAndShowCamera();
                        return;
                    }
                    // Requires the context to be an Activity; any other context fails this cast.
                    PermissionRequest request = PermissionRequest.with((Activity) context);
                    request.setRationale(true, true);
                    request.permission(android.Manifest.permission.CAMERA);
                    request.request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> granted, boolean all) {
                            hideKeyboardAndShowCamera();
                        }

                        @Override
                        public void onDenied(List<String> denied) {

                        }
                    });
                } else {
                    onRestrictedAction();
                }
            }
        });


        // Toggles the gift panel between GONE and VISIBLE. An INVISIBLE panel matches neither
        // branch and is left as it is.
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftLayer.getVisibility() == View.GONE) {
                    toggleGiftLayer(true);
                } else if (giftLayer.getVisibility() == View.VISIBLE) {
                    toggleGiftLayer(false);
                }
                resetInputState();
                updateSendButton();
                if (AppSettings.serverType == 2) {
                    EventReporter.reportEvent(context, "190", "19007");
                }
            }
        });

        // Opens the peer's live room, using the peer's user id as both the user id and the room
        // id, and the avatar as the thumbnail.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peerInfo != null) {
                    RoomNode roomNode = new RoomNode();
                    roomNode.userId = peerInfo.getUserId();
                    roomNode.roomId = peerInfo.getUserId();
                    roomNode.nickName = peerInfo.getNickName();
                    roomNode.avatar = peerInfo.getAvatar();
                    roomNode.roomThumb_big = peerInfo.getAvatar();
                    ChatRoomTasks.openRoomPage(context, roomNode);
                    EventReporter.reportEventWithParam("190", "19011", "roomId", "" + roomNode.userId);
                }
            }
        });
        unreadView = rootView.findViewById(R.id.msg_unread);
        unreadView.setVisibility(View.GONE);
        // Tapping the badge marks everything read, jumps to the newest row and hides the badge.
        unreadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.markAllRead();
                scrollToBottom();
                setUnreadCount(0);
            }
        });
    }

    /**
     * Closes the gift panel and drops input focus, which also hides the keyboard through the focus
     * listener. After 200 ms it calls onDelayedTouchEnd(false, 0). It returns false so the touch
     * is not consumed.
     */
    protected boolean onListTouch(View view, MotionEvent event) {
        hideGiftLayerIfShown();
        inputEdit.clearFocus();
        Handler hd = new Handler(Looper.getMainLooper());
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDelayedTouchEnd(false, 0);
            }
        }, 200);
        return false;
    }

    /**
     * Subclass hook run 200 ms after a list touch. The default does nothing.
     */
    public void onDelayedTouchEnd(boolean hasFocus, int curvisibility) {}

    /**
     * When the feature is disabled and serverType is 2, focus is given back immediately after the
     * restricted notice. Otherwise the keyboard opens, the badge clears and the list jumps to the
     * bottom.
     */
    protected void onInputFocused() {
        if (AppUtil.isFeatureDisabled() && AppSettings.serverType == 2) {
            onRestrictedAction();
            inputEdit.clearFocus();
            return;
        }
        sendButton.setVisibility(View.VISIBLE);
        showKeyboard(inputMethodManager);
        setUnreadCount(0);
        scrollToBottom();
        hideGiftLayerIfShown();
    }

    abstract protected void onRestrictedAction();

    /**
     * Leaves everything alone while the gift button is selected. Otherwise it restores the hint,
     * shows the send button and hides the keyboard.
     */
    protected void resetInputState() {
        if (giftButton.isSelected())
            return;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        inputEdit.setHint(getHintRes());
        sendButton.setVisibility(View.VISIBLE);
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }



    protected void showKeyboard(InputMethodManager imm) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Releases the presenter, closes the keyboard and unregisters the event key.
     */
    public void destroy() {
        Logger.logInfo(logTag, "destroy");
        presenter.release();
        hideKeyboard();
        EventManager.getInstance().unregister(sessionKey);
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    public abstract int getLayoutRes();
    protected abstract BaseGroupPanel createAdapter();

    @Override
    public void onPeerUpdated(CachedUserInfo cachedUserInfo) {
        peerInfo = cachedUserInfo;
        refreshAdapter();
    }

    protected void scrollToBottom() {
        // Selects the last adapter position.
        listView.setSelection(adapter.getCount() - 1);
    }

    public void setAutoScroll(boolean enabled) {
        if (adapter != null) {
            adapter.setAutoScrollEnabled(enabled);
        }
    }

    public void reloadMessages() {
        presenter.fetchHistory();
    }

    public void sendText() {
        // Whitespace-only input is rejected with a toast and the box is cleared.
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            AppUtil.showToastResId(R.string.kk_im_input_content);
            inputEdit.setText("");
            return;
        }
        // Sensitive words from the loaded dictionary are replaced with '*' before the message is
        // built. The input is cleared before the send call.
        String text = SensitiveWordFilter.maskWords(inputEdit.getText().toString(), '*').getText();
        ChatMessage chatMessage = new TextMessage(text);
        inputEdit.setText("");
        presenter.sendMessage(chatMessage.getKey());
    }

    /**
     * Handles three request codes: 1 for gallery picks, 2 for camera shots and 11 for the settings
     * screen. Images are sent only if the file exists, is non-empty and is at most 10 << 20 =
     * 10,485,760 bytes. A gallery path that resolves to empty is ignored without a toast.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                AppUtil.showToastResId(R.string.kk_error_file_not_found);
                return;
            }

            Uri result = data.getData();
            String parameter = AppUtil.getImagePathFromUri(context, result);
            if (!TextUtils.isEmpty(parameter)) {
                File file = new File(parameter);
                if (file.exists() && file.length() > 0) {
                    if (file.length() > 10 << 20) {
                        AppUtil.showToastResId(R.string.kk_error_file_too_large);
                    } else {
                        ChatMessage chatMessage = new FileMessage(parameter, true);
                        presenter.sendMessage(chatMessage.getKey());
                    }
                } else {
                    AppUtil.showToastResId(R.string.kk_error_file_not_found);
                }
            }
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && captureUri != null) {
            Cursor cursor = null;
            try {
                // Index 0 of the result is the DATA column because it comes first in the
                // projection.
                cursor = context.getContentResolver().query(
                        captureUri,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID},
                        null,
                        null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0); //获取照片路径
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            if (file.length() > 10 << 20) {
                                AppUtil.showToastResId(R.string.kk_error_file_too_large);
                            } else {
                                ChatMessage chatMessage = new FileMessage(path, true);
                                presenter.sendMessage(chatMessage.getKey());
                            }
                        } else {
                            AppUtil.showToastResId(R.string.kk_error_file_not_found);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Each missing extra defaults to 1. applySettings runs only when at least one of the
            // three values differs from the stored CommonSetting.
            int newSettingType = data.getIntExtra("im_setting_type", 1);
            int newLimitActorLevel = data.getIntExtra("im_setting_limit_actor_level", 1);
            int newLimitRichLevel = data.getIntExtra("im_setting_limit_rich_level", 1);
            boolean isChanged = newSettingType != CommonSetting.getInstance().getSettingType()
                    || newLimitActorLevel != CommonSetting.getInstance().getLimitActorLevel()
                    || newLimitRichLevel != CommonSetting.getInstance().getLimitRichLevel();
            if (isChanged) {
                applySettings(newSettingType, newLimitActorLevel, newLimitRichLevel);
            }
        }
    }

    @Override
    public synchronized void onNewMessage(TIMMessage message) {
        Logger.logInfo(logTag, "llll onMessage ");
        refreshLayout.setRefreshing(false);
        reloadMessages();
        if (message != null) {
            ChatMessage chatMessage = MessageConverter.convert(message);
            boolean showSettingTipMsg = adapter.hasUnread();
            adapter.addMessage(chatMessage);
            if (showSettingTipMsg && !message.isSelf()) {
                showSettingTip();
            }

            if (!(chatMessage instanceof TextMessage)) {
                autoDeleteIfShielded();
            } else if (containsSensitiveWord(chatMessage)
                    && !message.isSelf()
                    && !showSettingTipMsg) {
                addGiftSelectTip();
            }

            // The 100 ms delay lets the list lay out the new row before isAtBottom is checked.
            if (!message.isSelf()) {
                handler.postDelayed(scrollToBottomTask, 100);
            }
        } else {
            autoDeleteIfShielded();
        }
        adapter.markAllRead();
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void onEventIgnored() {
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void onTagIgnored(String ignoredId) {
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void onSyncIgnored(String ignoredId) {
    }

    @Override
    public void onSendFail(int errorCode, String desc) {
        Logger.logInfo(logTag, "onSendMessageFail " + errorCode + " , " + desc);
        if (errorCode
                == 120002) {
            addSendFailTip(desc);
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    // Shows the unread hint when a new incoming message arrives while not at the bottom
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (!isAtBottom()) {
                // Pre-increment keeps the field and the badge equal. For example, two incoming
                // messages while scrolled up show a count of 2.
                setUnreadCount(++unreadCount);
            }
        }
    };

    /**
     * An empty or missing adapter counts as being at the bottom. Otherwise the last or
     * second-to-last row must be visible, and that child's bottom must not pass the list's bottom.
     * With 20 rows, a last visible position of 18 or 19 passes the first test.
     */
    protected boolean isAtBottom() {
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        boolean atBottom = false;
        int lastPosition = adapter.getCount() - 1;
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastPosition - 1) {
            // Clamped to childCount - 1 so getChildAt cannot be asked for a child that does not
            // exist.
            int childIndex = Math.min(lastVisiblePosition - listView.getFirstVisiblePosition(), listView.getChildCount() - 1);
            View lastVisibleChild = listView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                atBottom = lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }
        return atBottom;
    }

    @Override
    public void onShieldSuccess(String targetUserId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.showToastByResId(context, R.string.kk_im_shield_success);
            }
        });
        addSystemTip(true);
    }

    @Override
    public void onCancelShieldSuccess(String targetUserId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.showToastResId(R.string.kk_im_cancel_shield_success);
            }
        });
    }

    /**
     * Below 1 the badge is hidden and the counter reset. Otherwise the count is formatted into the
     * tip string, but the field is not stored here; callers update it themselves.
     */
    protected void setUnreadCount(int count) {
        if (count < 1) {
            unreadView.setVisibility(View.GONE);
            unreadCount = 0;
            return;
        }

        unreadView.setVisibility(View.VISIBLE);
        unreadView.setText(String.format(Locale.US, getContext().getString(R.string.kk_im_detail_unread_tip), "" + count));
    }

    public void clearMessages() {
        Logger.logInfo(logTag, "clear");
        // Does nothing while the adapter is null.
        NullSafe.ifPresent(adapter, panel -> adapter.clear());
    }

    /**
     * The first adapter entry is the oldest one, so its key anchors the load of older history. The
     * key is null when the list is empty.
     */
    private void refreshList() {
        Logger.logVerbose(logTag, "llll baseImDetailView refreshList()");
        List<ChatMessage> msgs = adapter.getMessages();
        String key = msgs.size() > 0 ? msgs.get(0).getKey() : null;
        presenter.refreshList(key);
    }

    public void setPendingCallback(ChatStateListener callback) {
        this.pendingCallback = callback;
    }

    public void hideKeyboard() {
        ImUtil.hideKeyboard(context, inputEdit);
    }

    private void addSendFailTip(String text) {
        ChatMessage message = new SendFailTipMessage(text);
        adapter.addMessage(message);
    }

    /**
     * Group conversations get no tip. The setting action reports a click and opens the subclass
     * settings. The block action shields the peer with this view as listener, which leads to
     * onShieldSuccess. If the peer is already shielded, it only toasts and adds the tip directly.
     */
    private void showSettingTip() {
        Logger.logInfo(logTag, "showSettingMsg target user:" + targetUserId);

        //群聊的情况下无需展示设置成本会话提醒
        if (conversationType != null && conversationType == TIMConversationType.Group) {
            return;
        }

        BlockTipMessage message = new BlockTipMessage(targetUserId, new BlockTipMessage.BlockTipListener() {
            @Override
            public void onSettingClick() {
                EventReporter.reportClick("im_conversation", "setting_click");
                openSettings();
            }

            @Override
            public void onBlockClick() {
                EventReporter.reportClick("im_conversation", "block_click");
                if (!ShieldManager.getInstance().isShielded(targetUserId)) {
                    ShieldManager.getInstance().shield(targetUserId, BaseImDetailView.this);
                } else {
                    AppUtil.showToastResId(R.string.kk_im_shield_success);
                    addSystemTip(true);
                }
            }
        });
        adapter.addMessage(message);
    }

    public abstract void openSettings();

    /**
     * Appends an UnreadTipMessage row.
     */
    public void addGiftSelectTip() {
        UnreadTipMessage message = new UnreadTipMessage();
        adapter.addMessage(message);
    }

    /**
     * isShown also requires every ancestor to be visible. The return value tells whether the panel
     * was closed.
     */
    private boolean hideGiftLayerIfShown() {
        if (giftLayer != null && giftLayer.isShown()) {
            toggleGiftLayer(false);
            return true;
        }
        return false;
    }

    /**
     * Deselects the gift button before resetInputState so that method does not return early and
     * leave the keyboard open.
     */
    private void hideKeyboardAndShowCamera(){
        giftLayer.setVisibility(View.GONE);
        giftButton.setSelected(false);
        resetInputState();
        startCameraIntent();
        if (AppSettings.serverType == 2) {
            EventReporter.reportEvent(context, "190", "19006");
        }
    }

    /**
     * When showing, focus is dropped and the scroll is posted so it runs on a later main-looper
     * pass rather than inline with the visibility change.
     */
    protected void toggleGiftLayer(boolean show) {
        if (show) {
            inputEdit.clearFocus();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            });
            giftLayer.setVisibility(View.VISIBLE);
            giftButton.setSelected(true);
        } else {
            giftLayer.setVisibility(View.GONE);
            giftButton.setSelected(false);
        }
    }

    /**
     * 设置
     *
     * @param type
     * @param limitActorLevel
     * @param limitRichLevel
     */
    public abstract void applySettings(int type, int limitActorLevel, int limitRichLevel);


    /**
     * Inserts an empty MediaStore image row to obtain an output Uri, which is kept in captureUri
     * and read back when request code 2 returns. The context must be an Activity.
     */
    private void startCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用系统相机
        ContentValues values = new ContentValues();
        captureUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);//建拍摄结果输出文件存放uri

        ((Activity) context).
                startActivityForResult(intent, 2);
    }


    /**
     * Refuses with a toast when external storage is not mounted, no user is logged in, or the
     * network type is 0. Both pickers use request code 1: GET_CONTENT below KitKat, and PICK on
     * external images from KitKat on.
     */
    private void pickImage() {
        if (!AppUtil.isExternalStorageMounted()) {
            AppUtil.showToastByResId(context, R.string.kk_no_sdcard);
            return;
        }
        if (CommonSetting.getInstance().getUserInfo() == null) {
            AppUtil.showToastByResId(context, R.string.kk_login_not_yet);
            return;
        }
        if (AppUtil.getNetworkType(context) == 0) {
            AppUtil.showToastByResId(context, R.string.kk_error_no_network);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, getContext().getString(R.string.kk_chose_pic)), 1);
            } else {
                final Intent apiIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                apiIntent.setType("image/*");
                ((Activity) context).startActivityForResult(Intent.createChooser(apiIntent, getContext().getString(R.string.kk_chose_pic)), 1);
            }
        }
    }

    /**
     * If the peer is shielded, the shield is lifted with no listener, so onCancelShieldSuccess is
     * not called. A not-blocked system tip and an auto-delete toast are shown instead.
     */
    public void autoDeleteIfShielded() {
        if (ShieldManager.getInstance().isShielded(targetUserId)) {
            ShieldManager.getInstance().unshield(targetUserId, null);
            addSystemTip(false);
            AppUtil.showToastResId(R.string.kk_im_shield_auto_del);
        }
    }

    public void addSystemTip(boolean blocked) {
        Logger.logInfo(logTag, "onShowSystemTipMsg target user:" + targetUserId);

        // blocked chooses between the shielded and the unshielded system tip for this peer.
        SystemTipMessage message = new SystemTipMessage(targetUserId, blocked);
        adapter.addMessage(message);
    }

    @Override
    public void onHistoryLoaded(List<TIMMessage> imMessages) {
        Logger.logInfo(logTag, "init msgs : " + imMessages.size());
        refreshLayout.setRefreshing(false);
        List<ChatMessage> convertedMsgs = new ArrayList<>();
        // This local shadows the field. It counts only the kept messages, not the tip rows, and
        // becomes the list selection.
        int unreadCount = 0;
        for (int i = 0; i < imMessages.size(); i++) {
            ChatMessage msg = MessageConverter.convert(imMessages.get(i));
            if (msg != null) {
                Logger.logVerbose(logTag, "getMsgId ==> " + msg.message.getMsgId());
                if (!isDuplicateMessage(msg)) {
                    unreadCount++;
                    convertedMsgs.add(0, msg);
                    TIMMessageExt msgExt = new TIMMessageExt(imMessages.get(i));
                    if (containsSensitiveWord(msg) && !msgExt.isRead()) {
                        // The message at the final index gets a BlockTipMessage, and any other
                        // gets an UnreadTipMessage. Unlike showSettingTip, these actions report no
                        // click events.
                        if (i == imMessages.size() - 1) {
                            BlockTipMessage message = new BlockTipMessage(targetUserId, new BlockTipMessage.BlockTipListener() {
                                @Override
                                public void onSettingClick() {
                                    BaseImDetailView.this.openSettings();
                                }

                                @Override
                                public void onBlockClick() {
                                    if (!ShieldManager.getInstance().isShielded(targetUserId)) {
                                        ShieldManager.getInstance().shield(targetUserId, BaseImDetailView.this);
                                    } else {
                                        AppUtil.showToastResId(R.string.kk_im_shield_success);
                                        addSystemTip(true);
                                    }
                                }
                            });
                            // Index 1 is directly after the message just inserted at index 0.
                            convertedMsgs.add(1, message);
                        } else {
                            UnreadTipMessage message = new UnreadTipMessage();
                            convertedMsgs.add(1, message);
                        }
                    }
                }
            }
        }
        adapter.setMessages(convertedMsgs);
        listView.setSelection(unreadCount);

        if (ShieldManager.getInstance().isShielded(targetUserId)) {
            addSystemTip(true);
        }

        // The setting tip is added when the first given message is unread, not sensitive,
        // incoming, and its peer id is in ConversationUserCache.
        if (!imMessages.isEmpty() && !new TIMMessageExt(imMessages.get(0)).isRead()
                && !containsSensitiveWord(MessageConverter.convert(imMessages.get(0)))
                && !imMessages.get(0).isSelf()
                && ConversationUserCache.getInstance().getUserIds().contains(ImUtil.parseUserId(targetUserId))) {
            showSettingTip();
        }

        reloadMessages();
    }

    /**
     * Plain substring match against a string-array resource, separate from the SensitiveWordFilter
     * dictionary. A null message or null content gives false.
     */
    public boolean containsSensitiveWord(ChatMessage msg) {
        if (msg != null && msg.getContent() != null) {
            String content = msg.getContent().toString();
            String[] keywords = BangImApp.getInstance().getResources().getStringArray(R.array.kk_im_sensitive_word);
            for (String keyword : keywords) {
                if(content.contains(keyword)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Enabled when a gift can be sent (selector present and gift button selected) or when the
     * input has any text.
     */
    private void updateSendButton() {
        sendButton.setEnabled((giftSelector != null
                && giftButton.isSelected())
                || inputEdit.getText().length() > 0);
    }
}
