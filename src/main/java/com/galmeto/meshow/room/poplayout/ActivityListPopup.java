/*
 * Shows a list of room statuses in a popup, where each row has an avatar, a name, a level icon and
 * a time line chosen by the entry's liveState. The public constructor inflates the layout and
 * delegates to the two-argument constructor, then stores the items, listener and flag. initViews
 * must run before updateRefreshTime or refreshCountdowns, because it creates listView, adapter and
 * handler. The items list is the caller's own list, held by reference. After the caller changes
 * it, updateRefreshTime re-renders the list and records refreshTime, the base every countdown is
 * measured from. onPause and onResume switch the window animation off and back on, and dismiss
 * also notifies listener.onClose.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.RoomStatus;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.overlay.RoomListListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityListPopup extends BasePopup implements RoomEventView.LifecycleListener {
    private final Context context;
    private final View rootView;
    ListView listView;
    RoomListListener listener;
    ActivityListAdapter adapter;
    private ArrayList<RoomStatus> items;
    View errorView;
    private boolean showCloseButton = false;

    private LoadingDialog loadingDialog;
    private WeakResumeHandler handler;
    private long refreshTime;


    /**
     * activity list
     */
    public ActivityListPopup(Context context, RoomListListener listener, ArrayList<RoomStatus> items, boolean showButton) {
        // The delegated constructor sets context and rootView, while showCloseButton, items and
        // listener are only assigned after it returns, so nothing that reads them may run from
        // inside that constructor.
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_act_pop, null));
        // This flag reaches the adapter as its isPortrait argument, which picks both the row
        // layout and what a row click does.
        this.showCloseButton = showButton;
        this.items = items;
        this.listener = listener;
    }


    /**
     * Reached from the back button, from landscape row areas and from outside callers; each path
     * ends in listener.onClose after the window closes.
     */
    public void dismiss() {
        super.dismiss();
        if (listener != null)
            listener.onClose();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void initViews() {
        ImageView backButton = (ImageView) rootView.findViewById(R.id.left_bt);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        errorView = rootView.findViewById(R.id.error_txt);
        listView = (ListView) rootView.findViewById(R.id.mem_list);
        // showCloseButton becomes the adapter's isPortrait flag.
        adapter = new ActivityListAdapter(context, listView, showCloseButton);
        listView.setAdapter(adapter);
        ((TextView) rootView.findViewById(R.id.kk_title_text)).setText(context.getString(R.string.kk_meshow_room_actpop_title));
        // The handler exists only from here on, so an onResume before initViews posts nothing.
        handler = new WeakResumeHandler(ActivityListPopup.this);
        // items must be non-null here; an empty list hides the list and shows the error text
        // instead.
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }


    /**
     * Any dialog already showing is closed first, so only one is held. The dialog closes on the
     * back key but not on an outside touch.
     */
    public void showLoading() {
        dismissLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.kk_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }


    /**
     * Call after the shared items list has been refilled. This closes the loading dialog, picks
     * list or error view, and stores refreshTime as the base for later countdown renders.
     */
    public void updateRefreshTime(long refreshTime) {
        dismissLoading();
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        this.refreshTime = refreshTime;
    }

    /**
     * 更新倒计时
     */
    public void refreshCountdowns() {
        // Only the first visible row still counting down is rebound; the caller decides how often
        // this runs.
        adapter.refreshLiveItem(listView);
    }

    /**
     * Reads the outer items list and refreshTime directly instead of holding its own copy.
     */
    class ActivityListAdapter extends BaseAdapter implements RefreshListener {
        private Context context;
        private final boolean isPortrait;


        public ActivityListAdapter(Context context, ListView listView, boolean isPortrait) {
            this.context = context;
            this.isPortrait = isPortrait;
        }

        class ViewHolder {
            ImageView avatarView;
            TextView nameView;
            ImageView levelIcon;
            TextView timeView;
            ImageView arrowView;
            View contentView;
        }


        private void bindViews(View convertView, ViewHolder holder) {
            holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.a_lv);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
            holder.contentView = convertView.findViewById(R.id.user_content);
        }


        private String formatCountdown(long liveStartTime) {
            // The argument is the remaining milliseconds at the last refresh, minus the time
            // elapsed since then, converted to seconds. Example: remainingTime 150000 and a
            // refresh 30000 ms ago give (150000 - 30000) / 1000 = 120 s, so the minutes branch is
            // taken. A negative result returns null, and TextView shows that as empty text.
            final long leftTime = (liveStartTime - (Calendar.getInstance().getTimeInMillis() - refreshTime)) / 1000;
            if (leftTime >= 0) {
                if (leftTime < 60) {
                    final String leftSecond = context.getString(R.string.kk_meshow_room_leftsecond);
                    return String.format(Locale.US, leftSecond, leftTime);
                } else {
                    // Integer division truncates, so 119 s shows as 1 minute.
                    final long leftMinutes = leftTime / 60;
                    final String leftMinute = context.getString(R.string.kk_meshow_room_leftminute);
                    return String.format(Locale.US, leftMinute, leftMinutes);
                }

            }
            return null;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (items != null)
                return items.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            // An index past the end yields null, and getView then leaves the row unbound.
            if (items != null && items.size() > i)
                return items.get(i);
            else
                return null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is the user id, or 0 when the list or entry is null.
            if (items != null) {
                RoomStatus rs = items.get(i);
                if (rs != null)
                    return rs.getUserId();
                else
                    return 0;
            } else
                return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // Holder pattern: a row is inflated and its views found once, then reused through the
            // tag on recycled views.
            if (convertView == null) {
                holder = new ViewHolder();
                if (isPortrait) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_prog_room_act_item, viewGroup, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_prog_hori_room_act_item, viewGroup, false);
                }
                bindViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RoomStatus status = (RoomStatus) getItem(position);
            if (status != null) {
                ImageView logo = holder.avatarView;
                // The avatar is requested at 40 dp square, converted to pixels with the screen
                // density.
                ImageLoader.with(context.getApplicationContext()).asBitmap().load(status.getAvatarUrl()).override((int) (40 * AppEnvironment.screenDensity), (int) (40 * AppEnvironment.screenDensity)).into(logo);
                holder.nameView.setText(status.getNickName());
                // liveState 0 shows a countdown with an animated arrow, 1 shows the live start
                // time as HH:mm, and -2 or below shows offline text. Any other value changes none
                // of these views, so a recycled row keeps what it showed before.
                if (status.liveState == 0) {
                    holder.timeView.setText(formatCountdown(status.remainingTime));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
                    holder.arrowView.setVisibility(View.VISIBLE);
                    // A fresh animation drawable is set as the arrow background and started on
                    // each bind of a countdown row.
                    AnimationDrawable drawableImg = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);
                    holder.arrowView.setBackgroundDrawable(drawableImg);
                    drawableImg.start();
                } else if (status.liveState == 1) {
                    final String liveTime = formatTime(status.liveTime);
                    holder.timeView.setText(liveTime);
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.kk_999999));
                    holder.arrowView.setVisibility(View.GONE);
                } else if (status.liveState <= -2) {
                    holder.timeView.setText(context.getString(R.string.kk_meshow_act_offline));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.kk_999999));
                    holder.arrowView.setVisibility(View.GONE);
                }
                // The cast needs the level icon's parent to be a RelativeLayout. The width is
                // forced to 30 dp, for example 90 px at density 3.
                int iconRes = AppUtil.getResColor(status.actorLevel);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.levelIcon.getLayoutParams();
                lp.width = (int) (30 * AppEnvironment.screenDensity);
                holder.levelIcon.setLayoutParams(lp);
                holder.levelIcon.setVisibility(View.VISIBLE);
                holder.levelIcon.setImageResource(iconRes);

                // Click listeners are set again on every bind, so a recycled row acts on its
                // current status. In portrait the content area forwards the status to
                // listener.onItemSelected; otherwise the left and right areas close the popup.
                if (isPortrait) {
                    holder.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemSelected(status);
                            }
                        }
                    });
                } else {
                    View.OnClickListener dismissClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    };
                    convertView.findViewById(R.id.left_area).setOnClickListener(dismissClick);
                    convertView.findViewById(R.id.right_area).setOnClickListener(dismissClick);
                }


            }
            return convertView;
        }

        /**
         * Formats with the device's default time zone and US locale digits, for example a
         * timestamp at 20:05 local time gives "20:05".
         */
        String formatTime(long liveTime) {
            Date date = null;
            try {
                date = new Date(liveTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            return sdf.format(date);
        }


        /**
         * Walks only the visible positions and rebinds the first row in countdown state. Its
         * existing child, at index position minus first visible position, is passed as convertView
         * so getView updates it in place without a full refresh.
         */
        public void refreshLiveItem(final ListView lv) {
            if (lv == null) return;
            int visi_first = lv.getFirstVisiblePosition();
            int visi_end = lv.getLastVisiblePosition();
            for (int i = visi_first; i <= visi_end; i++) {
                RoomStatus status = (RoomStatus) lv.getItemAtPosition(i);
                if (status != null && status.liveState == 0) {
                    View view = lv.getChildAt(i - visi_first);
                    getView(i, view, lv);
                    break;
                }

            }
        }

        /**
         * The adapter's lifecycle callbacks do nothing.
         */
        @Override
        public void onActivityResume() {
        }

        @Override
        public void onActivityPause() {
        }

        @Override
        public void onActivityDestroy() {

        }
    }

    /**
     * Holds the popup weakly, so a delayed message does not keep it alive. Message 3 restores the
     * slide animation and applies it with update().
     */
    private static class WeakResumeHandler extends Handler {
        private WeakReference<ActivityListPopup> windowRef;


        public WeakResumeHandler(ActivityListPopup popup) {
            windowRef = new WeakReference<>(popup);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final ActivityListPopup popup = windowRef.get();
            if (popup == null) return;
            switch (msg.what) {
                case 3:
                    popup.setAnimationStyle(R.style.AnimationRightFade);
                    popup.update();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pending restores are removed before posting, so several quick resumes end in one restore 400
     * ms after the last.
     */
    @Override
    public void onResume() {
        if (handler != null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 400);
        }
    }

    /**
     * Animation style 0 switches off window animation, so the popup does not animate while the
     * activity goes away and comes back.
     */
    @Override
    public void onPause() {
        setAnimationStyle(0);
        update();
    }


    /**
     * Sets an empty bitmap drawable as the window background and keeps the inflated view as
     * rootView for initViews.
     */
    public ActivityListPopup(Context context, final View contentView) {
        super(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        rootView = contentView;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }


}
