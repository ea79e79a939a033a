/*
 * Lets the signed-in user view and edit their own profile: it loads the profile through the
 * presenter, shows name, id, gender, city, bio, avatar, a lucky-id badge and two level progress
 * bars, and keeps field edits on screen until one save call sends them. In onCreate, guests are
 * sent to login and the activity finishes; anyone else goes through initView, which registers with
 * EventManager and wires listeners and the picture chooser, and then requestProfile. The presenter
 * answers through showProfile and onProfileSaved. Name and avatar edits first ask the server for
 * permission through performChangeRequest, and the avatar upload result comes back as an
 * EventManager message handled in onMessage. userInfo stays null until a profile loads, and cityId
 * is shared between the city picker, validation and save.
 */
package com.galmeto.meshow.main.editprofile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.upload.UploadCallback;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.main.mynamecard.CountrySetterActivity;
import com.galmeto.meshow.main.vip.BuyVipActivity;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

/**
 * 编辑个人资料页面
 */

@NBSInstrumented
@TrackedPage
public class EditProfileActivity extends BaseMvpActivity<EditProfileView, EditProfilePresenter> implements View.OnClickListener, EditProfileView, EventManager.Listener {

    /**
     * Created lazily by requestProfile and dismissed by showProfile whether or not the load
     * succeeded.
     */
    private LoadingDialog loadingDialog;
    /**
     * Dismissed and rebuilt on every showEditDialog call, so at most one edit dialog is open.
     */
    private MaterialDialog editDialog;
    /**
     * Built on first use and set back to null on dismiss, so each opening rebuilds it with the
     * current gender preselected.
     */
    private MaterialDialog genderDialog;
    /**
     * Shared by avatar upload and profile save; dismissed by onMessage and onProfileSaved.
     */
    private LoadingDialog uploadDialog;
    private View nameLayout;
    private View genderLayout;
    private View cityLayout;
    private View descriptionLayout;
    private TextView nameText;
    private TextView genderText;
    private TextView cityText;
    private TextView descriptionText;
    private CircleImageView avatarView;
    private TextView avatarText;
    private View wealthLayout;
    private TextView idText;
    private TextView luckIdText;
    private ImageView wealthStarIcon;
    private ImageView wealthEndIcon;
    private ImageView actorStarIcon;
    private ImageView actorEndIcon;
    private View actorEndArrow;
    private View wealthEndArrow;
    private ProgressBar richProgress;
    private ProgressBar actorProgress;
    private TextView richProgressInfo;
    private TextView actorProgressInfo;
    private View idLayout;
    /**
     * Crop is enabled in initView, and onActivityResult forwards every result to it before any
     * other handling.
     */
    private PictureChooser mediaPicker;
    private View buyVipLayout;

    /**
     * Set by EventManager.register in initView; guests never reach initView, so it stays null and
     * onDestroy skips unregistering.
     */
    private String registrationKey;
    /**
     * Null until a successful showProfile; onClick ignores every click while it is null.
     */
    private RoomRank userInfo;
    /**
     * Last rich and actor progress percents computed in showProfile.
     */
    private int richLevel = 0;
    private  int actorLevel = 0;
    /**
     * Starts from the stored city id and is replaced by the city picker result; validated, sent on
     * save as its absolute value, and stored locally only after a successful save.
     */
    private int cityId = LocalSettings.getInstance().getCityId();

    /**
     * Creates the loading dialog once, shows it unless it is already visible, then asks the
     * presenter for the current user's profile; showProfile dismisses it.
     */
    private void requestProfile() {
        NullSafe.runIfNull(loadingDialog, () -> loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading)));
        NullSafe.ifPresent(loadingDialog, dialog -> {
            if (!dialog.isShowing()) loadingDialog.show();
        });
        long userId = CommonSetting.getInstance().getUserId();
        mPresenter.fetchProfile(userId);
    }

    /**
     * @param type 0修改名字，1修改简介
     */
    private void showEditDialog(String title, String text, String content, int type) {
        // Drops any previous edit dialog so a second tap never stacks two dialogs.
        if (editDialog != null) {
            editDialog.dismiss();
            editDialog = null;
        }
        MaterialDialog.Builder editBuilder = new MaterialDialog.Builder(this);
        editBuilder.title(title);
        // Type 0 (name) allows 3 to 20 characters; any other type allows 0 to 200.
        editBuilder.inputRange(type == 0 ? 3 : 0,
                type == 0 ? 20 : 200);
        editBuilder.negativeText(getString(R.string.kk_Cancel_));
        editBuilder.negativeColor(getResources().getColor(com.galmeto.bangim.R.color.kk_text_gray));
        editBuilder.positiveText(getString(R.string.kk_save));
        // Only the text view is updated; nothing reaches the server until save. A type other than
        // 0 or 1 changes nothing.
        editBuilder.input(text, content, (dialog, input) -> {
            if(type == 0)
                nameText.setText(input.toString());
            else if(type == 1)
                descriptionText.setText(input.toString());
        });
        // Outside taps do not cancel, so the input is only closed through the buttons.
        editBuilder.canceledOnTouchOutside(false);
        editDialog = editBuilder.build();
        editDialog.show();
    }

    /**
     * Created once and reused; shown only if not already visible, so repeated calls do not reopen
     * it.
     */
    private void showUploadDialog() {
        if (uploadDialog == null)
            uploadDialog = AppUtil.createLoadingDialog(this, getResources().getString(com.galmeto.bangim.R.string.kk_uploading));
        if (uploadDialog != null && !uploadDialog.isShowing())
            uploadDialog.show();
    }

    private void saveProfile() {
        // Nothing is sent when validation fails; validateInput has already shown the alert.
        if (validateInput()) {
            showUploadDialog();
            String customName = nameText.getText().toString().trim();
            // Sends "1" only when the text equals the male label; any other text, including the
            // female label, sends "0".
            String gender = genderText.getText().toString().equals(getString(com.galmeto.bangim.R.string.kk_Male)) ? "1" : "0";
            // The absolute value is sent, so a cityId of -12 goes out as "12".
            String city = String.valueOf(Math.abs(cityId));
            String signature = descriptionText.getText().toString();
            // The result returns through the presenter to onProfileSaved, which also closes the
            // upload dialog.
            mPresenter.updateProfile(customName, gender, city, signature);
        }
    }

    private void uploadAvatar(String avatarPath) {
        // A null or empty path, for example a crop that produced no file, shows a not-found toast
        // and starts no upload.
        if (TextUtils.isEmpty(avatarPath)) {
            AppUtil.showToastResId(R.string.kk_error_file_not_found);
        } else {
            showUploadDialog();
            // The upload dialog is handed to the uploader; onMessage dismisses it when a message
            // of type 206 arrives.
            SnsContact params = new SnsContact(avatarPath, 0);
            params.setContext(this);
            params.setProgressDialog(uploadDialog);
            UploadCallback.create().startUpload(params);
        }
    }

    /**
     * Must run after setContentView, because every view is looked up here.
     */
    private void initView() {
        initTitleBar(R.string.kk_namecard_edit_title);
        right(R.string.kk_save);
        rightListener(this);
        // The returned key is kept so onDestroy can unregister this listener.
        registrationKey = EventManager.getInstance().register(this);
        // UI
        nameLayout = findViewById(R.id.kk_edit_profile_name);
        genderLayout = findViewById(R.id.kk_edit_profile_gender);
        cityLayout = findViewById(R.id.kk_edit_profile_city);
        descriptionLayout = findViewById(R.id.kk_edit_profile_duction);//介绍
        wealthLayout = findViewById(R.id.kk_wealth_layout);
        nameText = (TextView) findViewById(R.id.kk_edit_profile_name_text);
        genderText = (TextView) findViewById(R.id.kk_edit_profile_gender_text);
        cityText = (TextView) findViewById(R.id.kk_edit_profile_city_text);
        descriptionText = (TextView) findViewById(R.id.kk_edit_profile_duction_text);
        avatarView = (CircleImageView) findViewById(R.id.kk_edit_profile_avatar);
        avatarText = (TextView) findViewById(R.id.kk_edit_profile_avatar_text);
        // Hides the tip row when the shared setting says tips are hidden.
        if (CommonSetting.getInstance().isTipHidden()) {
            findViewById(R.id.kk_edit_profile_tip_rl).setVisibility(View.GONE);
        }
        buyVipLayout = findViewById(R.id.kk_edit_buy_vip_ll);
        idText = (TextView) findViewById(R.id.kk_edit_profile_id_text);
        luckIdText = (TextView) findViewById(R.id.kk_edit_profile_luck_id_text);
        wealthStarIcon = (ImageView) findViewById(R.id.kk_edit_profile_wlv_star);
        wealthEndIcon = (ImageView) findViewById(R.id.kk_edit_profile_wlv_end);
        wealthEndArrow = findViewById(R.id.kk_edit_profile_wlv_end_arrow);
        richProgress = (ProgressBar) findViewById(R.id.rich_progress);
        richProgressInfo = (TextView) findViewById(R.id.rich_progress_info);
        actorStarIcon = (ImageView) findViewById(R.id.kk_edit_profile_alv_star);
        actorEndIcon = (ImageView) findViewById(R.id.kk_edit_profile_alv_end);
        actorEndArrow = findViewById(R.id.kk_edit_profile_alv_end_arrow);
        actorProgress = (ProgressBar) findViewById(R.id.actor_progress);
        actorProgressInfo = (TextView) findViewById(R.id.actor_progress_info);
        idLayout = findViewById(R.id.kk_edit_profile_id);
        // Every clickable row is sent to this activity's onClick, which dispatches on the view id.
        idLayout.setOnClickListener(this);
        avatarView.setDrawBackground(false);
        avatarView.setOnClickListener(this);
        avatarText.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        wealthLayout.setOnClickListener(this);
        buyVipLayout.setOnClickListener(this);
        findViewById(R.id.kk_talent_layout).setOnClickListener(this);
        // Callback when Picture is selected
        mediaPicker = new PictureChooser(this);
        // With cropping on, onResult reads the cropped file path rather than the original one.
        mediaPicker.setCropEnabled(true);
        mediaPicker.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onSelect(int maxSelectCount) { }

            @Override
            public void onResult(List<LocalMedia> localMedias) {
                // Only the first selected item is used. A null or empty list, a null first item
                // and a cancel all show the upload-failed toast.
                if (localMedias != null && !localMedias.isEmpty()) {
                    LocalMedia selectedMedia = localMedias.get(0);
                    if (selectedMedia == null) {
                        AppUtil.showToastMessage(AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_upload_failed));
                        return;
                    }
                    uploadAvatar(selectedMedia.getCutPath());
                    return;
                }
                AppUtil.showToastMessage(AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_upload_failed));
            }

            @Override
            public void onCancel() {
                AppUtil.showToastMessage(AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_upload_failed));
            }

        });
    }

    /**
     * action if canChange
     */
    private void performChangeRequest(int type, Action callback) {
        // Asks the server whether this field may be changed; onClick passes 1 for the name and 2
        // for the avatar. The callback runs only on success.
        KkApiClient.getInstance().removeBanner(type, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                // For error 5101130501 the toast is chosen by vip type (100001, 100004, or any
                // other value), and the event carries the code from getVipTypeCode.
                if (code == 5101130501L) {
                    if (LocalSettings.getInstance().getVipType() == 100001) {
                        AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_change_permission_limit_vip);
                    } else if (LocalSettings.getInstance().getVipType() == 100004) {
                        AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_change_permission_limit_svip);
                    } else {
                        AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_change_permission_limit_normal);
                    }
                    EventReporter.reportEventWithParam("116", "edit_profile_limit_tip_show", "vipType", getVipTypeCode());
                } else if (ErrorCodes.shouldShowError(code, ErrorCodes.getErrorMessage(code))) {
                    AppUtil.showUnknownError(EditProfileActivity.this, ErrorCodes.getErrorMessage(code), 51011305);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A null callback is skipped, so success with no action does nothing.
                NullSafe.ifPresent(callback, action -> action.run());
            }
        });
    }

    /**
     * Checks the trimmed name first, then whether cityId resolves to a City; the first failure
     * shows an alert and returns false. Save and back both depend on it, so the screen cannot be
     * left with an empty name or unknown city.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
            AppUtil.showAlertMessage(this, getString(com.galmeto.bangim.R.string.kk_name_cant_null));
            return false;
        } else if (City.getCityById(cityId) == null) {
            AppUtil.showAlertMessage(this, getString(com.galmeto.bangim.R.string.kk_country_set));
            return false;
        }
        return true;
    }

    private void dismissUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }


    /**
     * Checks run in order, and the first failure shows its toast and stops: storage mounted,
     * logged in, network type not 0, then the picker's permission request.
     */
    private void openAvatarPicker() {
        if (!AppUtil.isExternalStorageMounted()) {
            AppUtil.showToastResId(R.string.kk_no_sdcard);
        } else if (LocalSettings.getInstance().isNotLoggedIn()) {
            AppUtil.showToastResId(R.string.kk_login_not_yet);
        } else if (AppUtil.getNetworkType(this) == 0) {
            AppUtil.showToastResId(R.string.kk_error_no_network);
        } else if (mediaPicker != null) {
            mediaPicker.requestPickerPermission();
        }
    }

    /**
     * Maps vip type 100001 to "2", 100004 to "3" and any other value to "1", the same three
     * branches performChangeRequest uses for its toasts.
     */
    private String getVipTypeCode() {
        String code;
        if (LocalSettings.getInstance().getVipType() == 100001) {
            code = "2";
        } else if (LocalSettings.getInstance().getVipType() == 100004) {
            code = "3";
        } else {
            code = "1";
        }

        return code;
    }

    /**
     * 显示修改性别对话框
     */
    public void showGenderDialog() {

        // Index 0 is male and 1 is female; the preselection and the label comparison in
        // saveProfile depend on this order.
        String[] items = new String[]{getString(com.galmeto.bangim.R.string.kk_Male), getString(com.galmeto.bangim.R.string.kk_Female)};

        if (genderDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(getString(com.galmeto.bangim.R.string.kk_namecard_info_gender_str));
            builder.items(items);
            // Makes a tap fire the choice callback at once, so no confirm button is needed.
            builder.alwaysCallSingleChoiceCallback();

            // The preselected index is read only when the dialog is built: 0 if the text equals
            // the male label, otherwise 1. The callback writes the chosen label back into
            // genderText.
            builder.itemsCallbackSingleChoice(genderText.getText().toString().equals(getString(com.galmeto.bangim.R.string.kk_Male)) ? 0 : 1, (dialog, view, which, text) -> {
                genderText.setText(text.toString());
                dialog.dismiss();
                return true;
            });
            genderDialog = builder.build();
        }
        if (!genderDialog.isShowing())
            genderDialog.show();
        // Clearing the field on dismiss forces the next opening to rebuild the dialog with the
        // updated preselection.
        genderDialog.setOnDismissListener(dialog -> {
            dialog.dismiss();
            genderDialog = null;
        });

        EventReporter.reportAction(this, "116", "11606");
    }

    @Override
    public void showProfile(UserProfileParser profile) {
        // The loading dialog is dismissed for both success and failure, but fields are filled only
        // on success.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }


        if (profile.isSuccess()) {

            profile.profile.getState();

            userInfo = profile.profile;
            AvatarImageLoader.loadResizedAvatar(this, userInfo.getState(), AppUtil.dpToPx(96.0F), profile.profile.getOccupation(), avatarView);
            // The name comes from getProvince(), the id from getSessionStart(), and gender shows
            // male only when getState() is 1.
            nameText.setText(profile.profile.getProvince());
            idText.setText(String.valueOf(profile.profile.getSessionStart()));
            genderText.setText(getString(profile.profile.getState() == 1 ? com.galmeto.bangim.R.string.kk_Male : com.galmeto.bangim.R.string.kk_Female));
            cityText.setText(City.getCityDisplayName(profile.profile.getCityId(), true));
            descriptionText.setText(profile.profile.getBio());

            // The badge appears only for a positive getGuardLevel(), and that value is its text.
            if (profile.profile.getGuardLevel() > 0) {
                luckIdText.setVisibility(View.VISIBLE);
                Drawable drawable = null;
                int color = getResources().getColor(com.galmeto.bangim.R.color.kk_da298b);
                // Diamonds 1, 3 or 4 start with the orange drawable, and fans 1 to 4 override both
                // colour and drawable; other fans values keep orange and the default colour. Any
                // other diamonds value leaves the drawable null, so only coloured text is shown.
                if (profile.profile.getDiamonds() == 1 || profile.profile.getDiamonds() == 3 || profile.profile.getDiamonds() == 4) {
                    drawable = getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_orange);
                    if (profile.profile.getFans() == 1) {
                        color = getResources().getColor(com.galmeto.bangim.R.color.kk_343434);
                        drawable = getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_black);
                    } else if (profile.profile.getFans() == 2) {
                        color = getResources().getColor(com.galmeto.bangim.R.color.kk_9d12ff);
                        drawable = getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_purple);
                    } else if (profile.profile.getFans() == 3) {
                        color = getResources().getColor(com.galmeto.bangim.R.color.kk_ff2424);
                        drawable = getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_red);
                    } else if (profile.profile.getFans() == 4) {
                        color = getResources().getColor(com.galmeto.bangim.R.color.kk_ff9600);
                        drawable = getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_orange);
                    }
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set to
                    // its minimum size here.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                luckIdText.setCompoundDrawables(drawable, null, null, null);
                luckIdText.setCompoundDrawablePadding(AppUtil.dpToPx(5.0F));
                luckIdText.setTextColor(color);
                luckIdText.setText(String.valueOf(profile.profile.getGuardLevel()));
            } else {
                luckIdText.setVisibility(View.GONE);
            }
            //财富，演艺等级
            Long actorValue = userInfo.getCurrentTime();
            Long actorValueLow = userInfo.getStartTime();
            Long actorValueHigh = userInfo.getEndTime();

            // Current and next level icons come from getConstellation() and its successor for
            // rich, and from seq and seq + 1 for actor.
            wealthStarIcon.setImageResource(AppUtil.getResString(profile.profile.getConstellation()));
            wealthEndIcon.setImageResource(AppUtil.getResString(profile.profile.getConstellation() + 1));
            actorStarIcon.setImageResource(AppUtil.getResColor(profile.profile.seq));
            actorEndIcon.setImageResource(AppUtil.getResColor(profile.profile.seq + 1));

            // Percent through the current level in integer arithmetic. Example: value 150, low 100,
            // high 300 gives 50 * 100 / 200 = 25. A span high − low below 1 is treated as 1, so the
            // divisor is never zero. The result is also kept in actorLevel.
            int progress = actorLevel = (int) (((actorValue - actorValueLow) * 100L) / Math.max(1L, actorValueHigh - actorValueLow));
            actorProgress.setProgress(progress);
            // Remaining to the next level is high minus current value, formatted as a count.
            actorProgressInfo.setText(getString(R.string.kk_me_rich_next, AppUtil.formatCountPlain(actorValueHigh - actorValue)));

            Long richValue = userInfo.getPoints();
            Long richValueLow = userInfo.getRichMin();
            Long richValueHigh = userInfo.getBeans();
            // Same percent formula for rich level. Example: points 500, rich minimum 0 and beans
            // 1000 give 500 * 100 / 1000 = 50.
            progress = richLevel = (int) (((richValue - richValueLow) * 100L) / Math.max(1L, richValueHigh - richValueLow));
            richProgress.setProgress(progress);
            richProgressInfo.setText(getString(R.string.kk_me_rich_next, AppUtil.formatCountPlain(richValueHigh - richValue)));
        }
    }

    @Override
    public void onMessage(AppMessage msg) {
        // The upload dialog is dismissed only for the upload result message.
        // image uploaded
        if (msg.getMessageType() == 206) {
            dismissUploadDialog();
            // Return code 0 means success; otherwise the message data is shown as the toast text.
            if (msg.getReturnCode() == 0L) {
                // Only an int parameter of 0 is handled; other values only close the dialog.
                if (msg.getIntLParam() == 0) { // upload avatar success callback
                    Logger.logDebug(BaseActivity.TAG, "upload success-");
                    PhotoInfo result = (PhotoInfo) msg.getData();
                    if (result == null) {
                        AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_upload_failed);
                    } else {
                        // Shows a fixed placeholder image, chosen by the stored gender, rather
                        // than the uploaded file, then clears the picker's cached files.
                        AvatarImageLoader.loadResizedAvatar(this, LocalSettings.getInstance().getGender(),
                                AppUtil.dpToPx(96.0F), "http://images.example/portrait/offical/checkingportrait.jpg",
                                avatarView);
                        AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_upload_success);
                        mediaPicker.deleteCache();
                    }
                }
            } else {
                AppUtil.showToastMessage((String) msg.getData());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every result, including cancelled ones, before the result-code check
        // below.
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        // 49 is the request code onClick uses for the city picker; a missing extra falls back to
        // the stored city id.
        if (requestCode == 49 && data != null) { // 修改所在地
            cityId = data.getIntExtra("cityId", LocalSettings.getInstance().getCityId());
            cityText.setText(City.getCityDisplayName(data.getIntExtra("cityId", LocalSettings.getInstance().getCityId()), true));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while validation fails, and the alert explains why.
        if (validateInput())
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Instrumentation enter and exit must be paired, so the early return below also calls
        // exit.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (userInfo == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // The save button id belongs to the title bar text that initView wires with rightListener.
        switch (view.getId()) {
            case com.galmeto.bangim.R.id.right_bt_text:
                saveProfile();
                break;
            case R.id.kk_edit_profile_avatar:
            case R.id.kk_edit_profile_avatar_text:
                // Only avatar and name changes ask the server for permission first; gender, city
                // and description open at once.
                performChangeRequest(2, () -> openAvatarPicker());
                EventReporter.reportEvent("116", "edit_profile_avatar_click");
                break;
            case R.id.kk_edit_profile_name:
                performChangeRequest(1, () -> showEditDialog(getString(com.galmeto.bangim.R.string.kk_edit_name),
                        getString(com.galmeto.bangim.R.string.kk_edit_name_hint),
                        nameText.getText().toString(), 0));
                EventReporter.reportEvent("116", "edit_profile_name_click");
                break;
            case R.id.kk_edit_profile_gender:
                showGenderDialog();
                break;
            case R.id.kk_edit_profile_city:
                Intent intent = new Intent(EditProfileActivity.this, CountrySetterActivity.class);
                intent.putExtra("cityId", cityId);
                // The result returns through onActivityResult with request code 49.
                startActivityForResult(intent, 49);
                EventReporter.reportAction(this, "116", "11608");
                break;
            case R.id.kk_edit_profile_duction:
                showEditDialog(getString(com.galmeto.bangim.R.string.kk_edit_des),
                        getString(R.string.kk_edit_des_hint),
                        descriptionText.getText().toString(), 1);
                break;
            case R.id.kk_wealth_layout:
                WebPageDialog webPageDialog = new WebPageDialog();
                webPageDialog.setContext(this);
                webPageDialog.setTitle(getString(R.string.kk_wealth_level_Explanation));
                String liveroomURL = ServerUrl.USER_WEALTH_LEVEL_URL.getUrl();
                AppUtil.identityString(liveroomURL);
                webPageDialog.setUrl(liveroomURL);
                webPageDialog.show();
                break;
            case R.id.kk_talent_layout:
                WebPageDialog dialog = new WebPageDialog();
                dialog.setContext(this);
                dialog.setTitle(getString(R.string.kk_Talent_level_Explanation));
                String talentUrl = ServerUrl.Talent_level_Exp_URL.getUrl();
                AppUtil.identityString(talentUrl);
                dialog.setUrl(talentUrl);
                dialog.show();
                break;
            case R.id.kk_edit_profile_id:
                // Copies the same id value that showProfile displays.
                AppUtil.copyToClipboard(String.valueOf(userInfo.getSessionStart()));
                AppUtil.showToastMessage(getString(R.string.kk_success)) ;
                break;
            case R.id.kk_edit_buy_vip_ll:
                Intent buyVipIntent = new Intent(this, BuyVipActivity.class);
                buyVipIntent.putExtra("BuyVipFromPage", "116");
                startActivity(buyVipIntent);
                EventReporter.reportEventWithParam("116", "edit_profile_buy_vip_click", "vipType", getVipTypeCode());
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(EditProfileActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_edit_profile);
        // Guests are sent to login and the activity finishes before initView, so no listener is
        // registered and no profile is requested.
        if (CommonSetting.getInstance().isGuest()) {
            AppUtil.openLogin(this);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initView();
        requestProfile();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because guests finish before registering, which leaves the key null.
        if (!TextUtils.isEmpty(registrationKey))
            EventManager.getInstance().unregister(registrationKey);
    }

    @Override
    public void onProfileSaved(ApiResult result) {
        // The upload dialog is closed for every result. On failure the screen stays open with no
        // message from this method.
        dismissUploadDialog();
        if (result.isSuccess()) {
            // The trimmed name and the chosen cityId are stored locally only after the server
            // accepts the save; then RESULT_OK is returned to the caller.
            CommonSetting.getInstance().setNickName(nameText.getText().toString().trim());
            CommonSetting.getInstance().setCityIdAndSave(cityId);
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only wrap the super calls with instrumentation
        // begin and end hooks.
        NBSActionInstrumentation.onKeyDownAction(keyCode, EditProfileActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(EditProfileActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(EditProfileActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(EditProfileActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(EditProfileActivity.class.getName());
        super.onStop();
    }
}
