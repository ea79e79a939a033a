package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.struct.VoicePartyInComeListInfo;
import com.galmeto.meshow.room.R;

/**
 * A voice party seat's income, shown in the room's popup layer from the seat's diamond count: the
 * seat's user and the diamonds the seat took. A tap on the user hands the user and the seat to the
 * select listener; the income list pushed while it shows is kept as the latest.
 */
public class SeatRankPopup implements PopupContent {

    public interface OnSelectListener {
        void onSelect(long userId, int seatIndex);
    }

    private final Context context;
    private View rootView;
    private TextView userText;
    private TextView amountText;
    private RoomUserInfo seat;
    private VoicePartyInComeListInfo income;
    private OnSelectListener selectListener;

    public SeatRankPopup(Context context) {
        this.context = context;
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_voice_party_seat_rank_pop, null);
            userText = rootView.findViewById(R.id.seat_rank_user_tv);
            amountText = rootView.findViewById(R.id.seat_rank_amount_tv);
            userText.setOnClickListener(v -> {
                if (selectListener != null && seat != null && !seat.isEmptySeat()) {
                    selectListener.onSelect(seat.getUserId(), seat.seatIndex);
                }
            });
        }
        bind();
        return rootView;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSeat(RoomUserInfo seat) {
        this.seat = seat;
        income = null;
        bind();
    }

    /** The income list the room pushed last. */
    public void updateIncome(VoicePartyInComeListInfo income) {
        this.income = income;
        bind();
    }

    /** A user who leaves the seats no longer shows as its owner. */
    public void removeUser(long userId) {
        if (seat != null && seat.getUserId() == userId) {
            seat = null;
            bind();
        }
    }

    private void bind() {
        if (rootView == null) {
            return;
        }
        userText.setText(seat == null ? "" : seat.getNickName());
        amountText.setText(seat == null ? "0" : AppUtil.formatCountPlain(seat.amount));
    }
}
