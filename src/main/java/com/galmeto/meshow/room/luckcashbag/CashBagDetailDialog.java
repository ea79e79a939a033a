/*
 * Builds one centered dialog showing a single cash bag: a header with the sender's avatar, name
 * and total, the viewer's outcome, and a list of the bag's entries. All views are inflated once in
 * the constructor. After that, show only opens the dialog when it is not already showing and then
 * fills it from the bean. The adapter's empty view is a progress view that starts in the loading
 * state; it becomes a no-data image when there is nothing to list and is hidden when rows arrive.
 * The close button calls clear, which empties the list and dismisses the dialog so the next show
 * starts fresh.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class CashBagDetailDialog {
    private Context context;
    private Dialog dialog;
    private Window window;
    private ImageView closeButton;
    private View dialogView;
    private View winBackground;
    private View ribbonView;
    private View rootView;
    private ImageView headBg;
    private ImageView avatarView;
    private TextView nameText;
    private TextView valueText;
    private TextView stateText;
    private TextView tipText;
    private AnimProgressBar progressBar;

    private RecyclerView recyclerView;
    private CashBagDetailAdapter adapter;
    private ArrayList<CashBagDetailBean.GetListBean> bagList;
    private ImageView cornerView;
    private ImageView headBg2;

    public CashBagDetailDialog(Context context) {
        this.context = context;
        setupDialog();
    }

    private void setupDialog() {
        // With a null context nothing is built and every view field stays null, including dialog.
        if (context == null) {
            return;
        }

        bagList = new ArrayList<>();
        dialog = new Dialog(context, R.style.kk_cash_bag_dialog);
        window = dialog.getWindow();
        if (window != null)
            window.setGravity(Gravity.CENTER);

        // Inflated with a null parent, because the dialog provides the container through
        // setContentView.
        dialogView = LayoutInflater.from(context).inflate(R.layout.kk_dialog_coins_bag_details_new, null);
        dialog.setContentView(dialogView);
        closeButton = (ImageView)dialogView.findViewById(R.id.kk_item_coins_bag_details_close);
        winBackground = dialogView.findViewById(R.id.kk_coins_bag_details_win_bg);
        ribbonView = dialogView.findViewById(R.id.kk_coins_bag_details_ribbon);
        rootView = dialogView.findViewById(R.id.kk_coins_bag_details_rootview);
        headBg = (ImageView)dialogView.findViewById(R.id.kk_coins_bag_details_head_bg);
        headBg2 = (ImageView)dialogView.findViewById(R.id.kk_coins_bag_details_head_bg_2);
        avatarView = (ImageView) dialogView.findViewById(R.id.kk_coins_bag_details_head_avatar);
        nameText = (TextView) dialogView.findViewById(R.id.kk_coins_bag_details_head_name);
        valueText = (TextView) dialogView.findViewById(R.id.kk_coins_bag_details_head_value);
        stateText = (TextView) dialogView.findViewById(R.id.kk_coins_bag_details_head_state);
        tipText = (TextView) dialogView.findViewById(R.id.kk_item_coins_bag_details_head_tip);
        cornerView = (ImageView)dialogView.findViewById(R.id.kk_coins_bag_details_corner);

        recyclerView = (RecyclerView) dialogView.findViewById(R.id.kk_coins_bag_details_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CashBagDetailAdapter();
        progressBar = new AnimProgressBar(context);
        // The progress view doubles as the list placeholder: loading at first, then replaced by
        // fillList with the no-data image or hidden.
        adapter.setEmptyView(progressBar);

        recyclerView.setAdapter(adapter);
        closeButton.setOnClickListener(v->clear());
        progressBar.showLoading();
    }

    private void fillList(CashBagDetailBean data) {
        // A null bean skips the header entirely and only switches the placeholder to the no-data
        // image.
        if (data == null || NullSafe.isNull(bagList)) {
            progressBar.showNoDataImage();
            return;
        }

        // Cleared before copying, so a second show lists only the new bag's entries and does not
        // append to the previous one.
        bagList.clear();
        bindHeader(data);
        if (data.getList != null) {
            for (int i = 0; i < data.getList.size(); i++) {
                bagList.add(data.getList.get(i));
            }
        }
        // The header is already bound at this point, so a bag with no entries still shows its
        // sender and totals above the no-data image.
        if(bagList.size() > 0) {
            progressBar.hideAll();
            adapter.setNewData(bagList);
        } else {
            progressBar.showNoDataImage();
        }
    }

    private void bindHeader(CashBagDetailBean data) {
        // Level 20 and above gets a level badge loaded into headBg; lower levels show the plain
        // second background instead. Only one of the two is visible at a time.
        if(data.level >= 20) {
            headBg2.setVisibility(View.GONE);
            headBg.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadLevelBadge(context, data.level, headBg);
        } else {
            headBg.setVisibility(View.GONE);
            headBg2.setVisibility(View.VISIBLE);
        }
        AvatarImageLoader.loadResizedAvatar(context, data.gender, AppUtil.dpToPx(72.0F), data.portrait_path_128, avatarView);
        // The nickname goes through truncateText with a limit of 8 before it is placed in the name
        // format string.
        nameText.setText(AppUtil.getFormattedString(R.string.kk_cash_bag_msg_name, AppUtil.truncateText(data.nickName, 8)));
        // The second argument is entries over total, e.g. 3 entries in a bag with count 10 gives
        // "3/10". With no entry list it is just "0", without the total.
        tipText.setText(Html.fromHtml(AppUtil.getFormattedString(R.string.kk_cash_bag_msg_tip, AppUtil.formatCountK(data.amount),
                data.getList == null ? "0" : data.getList.size() + "/" + data.count)));
        // States 2 and 3 each show a fixed value and state text with the same color, clear the
        // value's drawables and hide the win decorations. Any other state is decided by getAmount.
        int state = data.state;
        if(state == 2) {
            valueText.setCompoundDrawables(null, null, null, null);
            valueText.setTextColor(AppUtil.getColor(R.color.kk_c06909));
            valueText.setText(context.getResources().getString(R.string.kk_cash_bag_state_2));
            stateText.setText(context.getString(R.string.kk_cash_bag_state_2_));
            winBackground.setVisibility(View.GONE);
            ribbonView.setVisibility(View.GONE);
            cornerView.setVisibility(View.GONE);
        } else if(state == 3) {
            valueText.setCompoundDrawables(null, null, null, null);
            valueText.setTextColor(AppUtil.getColor(R.color.kk_c06909));
            valueText.setText(context.getResources().getString(R.string.kk_cash_bag_state_3));
            stateText.setText(context.getString(R.string.kk_cash_bag_state_3_));
            winBackground.setVisibility(View.GONE);
            ribbonView.setVisibility(View.GONE);
            cornerView.setVisibility(View.GONE);
        } else if(data.getAmount > 0) {
            stateText.setText(context.getString(R.string.kk_received));
            valueText.setTextColor(AppUtil.getColor(R.color.kk_ff2a00));
            valueText.setText(AppUtil.formatCountK(data.getAmount));
            winBackground.setVisibility(View.VISIBLE);
            ribbonView.setVisibility(View.VISIBLE);
            cornerView.setVisibility(View.VISIBLE);
        } else {
            // Here the decorations are hidden, and the value and state text are emptied.
            valueText.setText("");
            stateText.setText("");
            winBackground.setVisibility(View.GONE);
            ribbonView.setVisibility(View.GONE);
            cornerView.setVisibility(View.GONE);
        }
    }

    public void clear() {
        // Passing null to the adapter removes the shown rows as well as the backing list's
        // contents.
        NullSafe.ifPresent(bagList, list->bagList.clear());
        NullSafe.ifPresent(adapter, current->adapter.setNewData(null));
        NullSafe.ifPresent(dialog, d->d.dismiss());
    }

    /**
     * Ignored for a null bean or a context that fails the validity check.
     */
    public void show(CashBagDetailBean bean) {
        if(bean != null && AppUtil.isContextValid(context)) {
            NullSafe.ifPresent(dialog, d->{
                // The list is filled only when the dialog goes from hidden to shown. A call while
                // it is already showing drops the new bean.
                if(!d.isShowing()) {
                    d.show();
                    fillList(bean);
                }
            });
        }
    }
}
