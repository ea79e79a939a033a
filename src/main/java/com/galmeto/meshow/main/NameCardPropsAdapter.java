/*
 * Shows a user's owned items, each a RoomMember record, as rows of a list. Each row's propType
 * decides how it is drawn: the icon (a network image, an animated SVGA, lucky-number text or a
 * built-in drawable), whether it looks equipped, which wear and renew buttons appear and what
 * expiry text is shown. Records arrive through appendData or replaceData, which add to the shared
 * items list, sort it by RoomMember's natural order and cache its size in itemCount for getCount.
 * Owner status is fixed at construction by comparing the given user id with the logged-in user;
 * only owners get the wear and renew click listeners and a visible wear button. Result handlers
 * such as applyPropTimer, updateEquipped and updateSelectedState change records in place and call
 * notifyDataSetChanged so getView redraws them.
 */
package com.galmeto.meshow.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.struct.RoomMember;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NameCardPropsAdapter extends BaseAdapter {

    /**
     * Holds the views of one inflated row so a recycled row can be rebound without new
     * findViewById calls; getView stores it as the row view's tag.
     */
    class ViewHolder {
        View root;
        ImageView icon;
        SVGAImageView svgIcon;
        TextView luckyIdText;
        TextView continueText;
        TextView wearText;
        ImageView uselessIcon;
        TextView propText;
        TextView nameText;
        RelativeLayout layout;
        TextView titleText;

        // Styles the wear and continue buttons for the worn or not-worn state and sets the wear text
        public void updateWearButton(int resource, boolean enabled) {
            // When enabled is true, both buttons get orange text on a white solid rounded
            // background, the look every equipped or active branch of getView asks for; otherwise
            // they get the plain look. The continue button is restyled here as well, so any caller
            // that changes the wear state resets both buttons.
            if (enabled) {
                wearText.setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_ffa307));
                wearText.setBackground(ResourceUtil.getDrawable(R.drawable.kk_button_circle_white_soild_30));
                continueText.setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_ffa307));
                continueText.setBackground(ResourceUtil.getDrawable(R.drawable.kk_button_circle_white_soild_30));
            } else {
                continueText.setTextColor(ResourceUtil.getColor(R.drawable.kk_my_bag_text_selector));
                continueText.setBackground(ResourceUtil.getDrawable(R.drawable.kk_btn_my_bg_selector));
                wearText.setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_ffffff));
                wearText.setBackground(ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_button_circle_solid_30));
            }
            // resource is a string resource id such as the in-use or wear label, so setText(int)
            // looks up the text rather than printing the number.
            wearText.setText(resource);
        }
    }

    private static final String logTag = NameCardPropsAdapter.class.getSimpleName();
    private Context context;
    /**
     * Shared row list, sorted after every append or replace. getView indexes it directly by
     * position; appendData, clearData, getView and part of replaceData touch it while holding
     * lock.
     */
    private List<RoomMember> items;
    /**
     * Cached size of items, updated only by appendData and replaceData. getCount returns this
     * value rather than items.size().
     */
    private int itemCount;
    /**
     * Created in the constructor so applyPropTimer, updateEquipped and refresh can dismiss it
     * without a null check when it is showing.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Used only by release, which forwards to it.
     */
    private PageDataHolder roomHelper = new PageDataHolder();
    /**
     * True when userId is the logged-in user. It decides click listeners, renew button visibility
     * and whether expiry text is shown in getView, and non-owners never see the wear button.
     */
    private boolean isOwner = false;
    /**
     * Monitor that keeps list changes and the cached count from interleaving with getCount and
     * getView.
     */
    private Object lock = new Object();

    /**
     * Set by the owning screen through setWearClickListener and attached only to owner rows; the
     * clicked view's tag holds that row's RoomMember.
     */
    private View.OnClickListener wearClickListener;
    /**
     * Set through setContinueClickListener and attached to the renew button, which shows only on
     * owner rows; the clicked view's tag holds that row's RoomMember.
     */
    private View.OnClickListener continueClickListener;

    private long userId;


    /**
     * Decodes the animated SVGA resources of type 8 rows; one parser serves every row.
     */
    private SVGAParser svgaParser;

    /**
     * Starts with an empty list and itemCount 0, so nothing shows until appendData or replaceData
     * runs.
     */
    public NameCardPropsAdapter(Context context, long userId) {
        this.context = context;
        items = new ArrayList<RoomMember>();
        this.userId = userId;
        progressDialog = new ProgressDialog(context);
        //判断id是否是本人
        if (this.userId == LocalSettings.getInstance().getUserId()) {
            this.isOwner = true;
        } else {
            this.isOwner = false;
        }
        svgaParser = new SVGAParser(AppUtil.getAppContext());
    }

    /**
     * Turns a remaining duration in milliseconds into the kk_prop_expiry string with a whole-day
     * count. The end moment (now plus leftTime) and now are each formatted to day precision and
     * parsed back, which drops the time of day, so the count is in calendar days. At 20:00 with
     * leftTime of 36 hours, the end falls at 08:00 two days later and the result is 2, where plain
     * division would give 1.
     */
    private String formatExpiry(long leftTime) {
        long mListTime = System.currentTimeMillis() + leftTime;

        // The US locale keeps month names in English, which the Date(String) constructor below can
        // parse back.
        DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        String timeStamp = formatter.format(mListTime);

        long mReceiveTime = Calendar.getInstance().getTimeInMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        String receiveTime = sdf.format(mReceiveTime);


        // Date(String) parses in the local time zone, so both values become local midnight of
        // their day. endDate holds today and startDate the expiry day, and they are passed to
        // daysBetween in that order so a future expiry gives a positive count.
        Date endDate = new Date(receiveTime);
        Date startDate = new Date(timeStamp);
        return context.getString(R.string.kk_prop_expiry, "" + daysBetween(endDate,
                startDate));
    }

    /**
     * Returns the whole days from first to second. The millisecond gap is divided by a 24-hour day
     * and truncated. second is then stepped back by that many days plus one, and its day of month
     * is compared with first's. A match means the division came out one day short, as when a
     * daylight-saving change makes two midnights 47 hours apart: 47/24 gives 1, stepping back 2
     * days lands on first's date, and 2 is returned. For a normal 48-hour gap the step lands the
     * day before first, so 2 is returned unchanged.
     */
    private static int daysBetween(Date first, Date second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(first);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(second);
        long time1 = cal.getTime().getTime();
        long time2 = cal2.getTime().getTime();
        // Integer division truncates toward zero, so a gap where second is before first also
        // rounds toward zero.
        int betweenDay = (int) ((time2 - time1) / (24 * 60 * 60 * 1000));
        cal2.add(Calendar.DATE, -betweenDay);
        cal2.add(Calendar.DATE, -1);

        int day = cal.get(Calendar.DATE);

        int day2 = cal2.get(Calendar.DATE);

        // Only the day of month is compared, not month or year.
        if (day == day2) {
            return betweenDay + 1;
        }
        return betweenDay;

    }

    /**
     * Loads resourceUrl into the view through ImageLoader on the application context. It does
     * nothing if the record, its URL or the view is null. Type 8 rows that are not SVGA use it.
     */
    private void loadPropImage(RoomMember data, ImageView imageView) {
        if (data == null) {
            return;
        }
        if (data.resourceUrl == null) {
            return;
        }
        if (imageView == null) {
            return;
        }
        ImageLoader.with(context.getApplicationContext()).load(data.resourceUrl).into(imageView);
    }

    /**
     * Same as loadPropImage but loads iconUrl. Icon-based types 1, 4, 5 and 7 use it.
     */
    private void loadPropIcon(RoomMember data, ImageView imageView) {
        if (data == null) {
            return;
        }
        if (data.iconUrl == null) {
            return;
        }
        if (imageView == null) {
            return;
        }
        ImageLoader.with(context.getApplicationContext()).load(data.iconUrl).into(imageView);
    }

    /**
     * Adds a page of records, then re-sorts the whole list and refreshes itemCount before
     * notifying, all under lock. A null or empty page changes nothing and triggers no redraw.
     */
    public void appendData(final List<RoomMember> data) {

        Logger.logInfo(logTag, "appendData " + data);

        if (data == null || data.size() == 0)
            return;

        synchronized (lock) {

            items.addAll(data);
            // Collections.sort needs RoomMember to be Comparable. The whole list is re-sorted, so
            // appended records can land anywhere, not only at the end.
            Collections.sort(items);
            // getCount reads only this cached value, so it is set before notifyDataSetChanged
            // makes the list ask for the count again.
            itemCount = items.size();

            notifyDataSetChanged();
        }
    }

    /**
     * Empties items under lock without notifying the list. itemCount is recomputed by the next
     * appendData or replaceData.
     */
    public void clearData() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
            }
        }
    }

    /**
     * Forwards release to the PageDataHolder.
     */
    public void release() {
        roomHelper.release();
    }

    @Override
    public int getCount() {
        // Locked so the count read matches the list state written together with it in appendData.
        synchronized (lock) {
            return itemCount;
        }
    }

    /**
     * No item object or id is exposed per position; rows are bound straight from items inside
     * getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or rebinds one row, all under lock so binding cannot interleave with appendData or
     * clearData. Rows are recycled across prop types, so each branch sets the visibility,
     * listeners, colors and texts it uses. Any view a branch leaves alone keeps what the row's
     * previous record set, so a new branch must reset every view it depends on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;

        synchronized (lock) {

            // BaseAdapter's default implementation returns 0 here, and the value is only logged.
            int itemType = getItemViewType(position);

            Logger.logDebug(logTag, "getView" + position + " ==>itemType=" + itemType);

            // A recycled view is reused only if it contains pro_content, which rejects a
            // convertView of any other layout. Otherwise a fresh row is inflated and its holder
            // built and stored as the tag.
            if (convertView == null || convertView.findViewById(R.id.pro_content)
                    == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.kk_name_card_props_item, parent, false);
                holder = new ViewHolder();
                holder.root = v.findViewById(R.id.name_card_props_item_root);
                holder.icon = (ImageView) v.findViewById(R.id.pro_content);
                holder.svgIcon = (SVGAImageView) v.findViewById(R.id.pro_content_svga);
                holder.uselessIcon = (ImageView) v.findViewById(R.id.pro_useless);
                holder.propText = (TextView) v.findViewById(R.id.pro_text);
                holder.luckyIdText = (TextView) v.findViewById(R.id.lucky_id);
                holder.continueText = (TextView) v.findViewById(R.id.pro_continue);
                holder.wearText = (TextView) v.findViewById(R.id.wear);
                holder.nameText = (TextView) v.findViewById(R.id.tv_name);
                holder.layout = (RelativeLayout) v.findViewById(R.id.pro_layout);
                holder.titleText = (TextView) v.findViewById(com.galmeto.bangim.R.id.tv_title);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A position beyond the current list returns the row without binding it instead of
            // throwing.
            if (items == null || items.size() <= position) {
                return v;
            }
            final RoomMember item = items.get(position);
            if (item != null) {
                // The record goes on both buttons so a click listener can read it from the clicked
                // view. The SVGA callback below also uses it to tell whether this row still shows
                // the same record.
                holder.wearText.setTag(item);
                holder.continueText.setTag(item);
                // Made visible first because several branches hide it, and the row may be recycled
                // from one of them.
                holder.wearText.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.name);
                // 勋章
                if (item.showTitle && !TextUtils.isEmpty(item.title)) {
                    // replaceData sets showTitle and the title on the first record it receives, so
                    // the header shows on that row; every other row hides the title view.
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(item.title);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                // propType selects the binding. A value with no case keeps the recycled row's
                // styling, apart from the fields set above.
                switch (item.propType) {
                    // Type 8 draws its picture from resourceUrl, as an animated SVGA when
                    // resourceType is 2 and as a static image otherwise, and takes its equipped
                    // state from partyUseState.
                    case 8:
                        // The renew button is hidden and detached first; it comes back only for an
                        // owner whose record has canRenew.
                        holder.luckyIdText.setVisibility(View.GONE);
                        holder.continueText.setVisibility(View.GONE);
                        holder.continueText.setOnClickListener(null);
                        if (isOwner) {
                            holder.wearText.setOnClickListener(wearClickListener);
                            if (item.canRenew) {
                                holder.continueText.setVisibility(View.VISIBLE);
                                holder.continueText.setOnClickListener(continueClickListener);
                            }
                        } else {
                            holder.wearText.setOnClickListener(null);
                        }

                        if (!TextUtils.isEmpty(item.resourceUrl)) {
                            if (item.resourceType == 2) {
                                holder.svgIcon.setVisibility(View.VISIBLE);
                                holder.icon.setVisibility(View.GONE);
                                // A final local lets the anonymous callback reach this row's
                                // views.
                                final ViewHolder svgaHolder = holder;
                                try {
                                    // Decoding finishes later. By then the row may be recycled for
                                    // another record, so onComplete applies the drawable only
                                    // while the wear button's tag is still this exact record,
                                    // compared by reference. onError does nothing, so the view
                                    // keeps whatever it showed before.
                                    svgaParser.decodeFromURL(new URL(item.resourceUrl), new SVGAParser.ParseCompletion() {
                                        @Override
                                        public void onError() {

                                        }

                                        @Override
                                        public void onComplete(SVGAVideoEntity videoItem) {
                                            if (svgaHolder != null && svgaHolder.svgIcon != null
                                                    && svgaHolder.wearText.getTag() == item) {
                                                svgaHolder.svgIcon.setImageDrawable(new SVGADrawable(videoItem));
                                                svgaHolder.svgIcon.startAnimation();
                                            }

                                        }
                                    });
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Non-SVGA resources hide the SVGA view and load a static image
                                // into the normal icon view.
                                holder.svgIcon.setVisibility(View.GONE);
                                holder.icon.setVisibility(View.VISIBLE);
                                loadPropImage(item, holder.icon);
                            }
                        }


                        // partyUseState 1 means equipped: the equipped marker, the in-use label
                        // with the enabled button style, the gradient card and white text. Any
                        // other value gets the wear label, the plain button style, the white card
                        // and dark text.
                        if (item.partyUseState == 1) {
                            holder.uselessIcon.setVisibility(View.VISIBLE);
                            holder.uselessIcon.setImageResource(R.drawable.kk_my_bag_equipped);
                            holder.updateWearButton(R.string.kk_car_in, true);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_ff4dc6_1934c4_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color
                                    .kk_ffffff));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color
                                    .kk_ffffff));
                        } else {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.updateWearButton(R.string.kk_prop_wear, false);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R
                                    .drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color
                                    .kk_682193));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color
                                    .kk_8d8d8d));
                        }

                        if (!isOwner || !item.canRenew) {
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                        }
                        if (isOwner) {

                            holder.propText.setVisibility(View.VISIBLE);
                            // A negative leftTime shows the not-expire text instead of a day
                            // count.
                            if (item.leftTime >= 0) {
                                holder.propText.setText(formatExpiry(item.leftTime));
                            } else {
                                holder.propText.setText(context.getString(R.string
                                        .kk_voice_party_not_expire));
                            }
                        } else {
                            holder.propText.setVisibility(View.GONE);
                        }
                        break;
                    case 4: // badges
                        // Badge rows use iconUrl and badgeUseState. The renew button is always
                        // hidden, and this case never changes propText's visibility, so its expiry
                        // text is set for every viewer.
                        holder.svgIcon.setVisibility(View.GONE);
                        if (isOwner) {
                            holder.wearText.setOnClickListener(wearClickListener);
                        } else {
                            holder.wearText.setOnClickListener(null);
                        }
                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.luckyIdText.setVisibility(View.GONE);
                            loadPropIcon(item, holder.icon);
                        }
                        if (item.badgeUseState == 1) {
                            holder.uselessIcon.setVisibility(View.VISIBLE);
                            holder.uselessIcon.setImageResource(R.drawable.kk_my_bag_equipped);
                            holder.updateWearButton(R.string.kk_car_in, true);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_ff4dc6_1934c4_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                        } else {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.updateWearButton(R.string.kk_prop_wear, false);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        }
                        holder.propText.setText(formatExpiry(item.leftTime));
                        holder.continueText.setVisibility(View.GONE);
                        holder.continueText.setOnClickListener(null);

                        break;
                    // Type 3 shows the lucky number as text on a colored background instead of an
                    // icon. Owners always get the renew button here, with no canRenew check.
                    case 3: {
                        holder.svgIcon.setVisibility(View.GONE);
                        if (isOwner) {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.wearText.setOnClickListener(wearClickListener);
                            holder.continueText.setVisibility(View.VISIBLE);
                            holder.continueText.setOnClickListener(continueClickListener);
                        } else {
                            holder.wearText.setOnClickListener(null);
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                        }
                        holder.icon.setVisibility(View.GONE);
                        holder.luckyIdText.setVisibility(View.VISIBLE);
                        // lucky id
                        if (item.luckyId > 0) {
                            Drawable bg = null;
                            // Orange is the default resource, kept when luckyIdColor is not 1, 2
                            // or 3.
                            int bgRes = com.galmeto.bangim.R.drawable.kk_lucky_id_orange_bg;
                            // Types 1, 3 and 4 choose the background by luckyIdColor: 1 black, 2
                            // purple, 3 red, and anything else orange.
                            if (item.luckyIdType == 1 || item.luckyIdType == 3 || item.luckyIdType == 4) {

                                bg = context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_orange_bg);
                                if (item.luckyIdColor == 1) {
                                    bg = context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_black_bg);
                                    bgRes = com.galmeto.bangim.R.drawable.kk_lucky_id_black_bg;
                                } else if (item.luckyIdColor == 2) {
                                    bg = context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_purple_bg);
                                    bgRes = com.galmeto.bangim.R.drawable.kk_lucky_id_purple_bg;
                                } else if (item.luckyIdColor == 3) {
                                    bg = context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_red_bg);
                                    bgRes = com.galmeto.bangim.R.drawable.kk_lucky_id_red_bg;
                                } else if (item.luckyIdColor == 4) {
                                    bg = context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_lucky_id_orange_bg);
                                }
                                if (bg != null) {
                                    // When luckyIdState is not 1, the drawable is passed to
                                    // AppUtil.toGrayscale and set directly with dark gray text;
                                    // setBackgroundDrawable is used below API 16 because
                                    // setBackground does not exist there. When it is 1, the
                                    // background is set from bgRes with light text.
                                    if (item.luckyIdState != 1) {
                                        AppUtil.toGrayscale(bg);
                                        holder.luckyIdText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R
                                                .color.kk_luckid_darkgraw));
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            holder.luckyIdText.setBackgroundDrawable(bg);
                                        } else {
                                            holder.luckyIdText.setBackground(bg);
                                        }
                                    } else {
                                        holder.luckyIdText.setTextColor(context.getResources().getColor(R.color.kk_fffcf0));
                                        holder.luckyIdText.setBackgroundResource(bgRes);
                                    }
                                }
                            } else if (item.luckyIdType == 40 || item.luckyIdType == 41 || item.luckyIdType == 42 || item.luckyIdType == 43 || item.luckyIdType == 44 || item.luckyIdType == 45) {
                                // Types 40 to 45 share one fixed background with orange text,
                                // whatever luckyIdColor and luckyIdState are.
                                bg = context.getResources().getDrawable(R.drawable.kk_namecard_sheng_id);
                                if (bg != null) {
                                    holder.luckyIdText.setTextColor(context.getResources().getColor(R.color.kk_luckid_sheng_orange));
                                    holder.luckyIdText.setBackgroundDrawable(bg);
                                }
                            }
                            holder.luckyIdText.setText(String.valueOf(item.luckyId));

                            // useState 1 is equipped. useState 2 with renewState 1 is owned but
                            // not worn and keeps the wear button. Any other combination hides the
                            // wear button. applyPropTimer sets renewState to 1 after a renewal.
                            if (item.useState == 1) {
                                holder.uselessIcon.setVisibility(View.VISIBLE);
                                holder.uselessIcon.setImageResource(R.drawable.kk_my_bag_equipped);
                                holder.updateWearButton(R.string.kk_car_in, true);
                                holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_ff4dc6_1934c4_bg_with_corner));
                                holder.nameText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                                holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            } else if (item.useState == 2 && item.renewState == 1) {
                                holder.updateWearButton(R.string.kk_prop_wear, false);
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));

                                holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                                holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));

                            } else {
                                holder.wearText.setVisibility(View.GONE);
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));

                                holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                                holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));

                            }

                            if (isOwner) {
                                holder.propText.setText(formatExpiry(item.leftTime));
                            } else {
                                holder.propText.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                    // Type 6 is for tickets. ticketType 1 gets the built-in ticket image and any
                    // other type a cleared icon. Neither button gets a listener. For ticketType 1
                    // and 2 the wear button is hidden, the white card is used and the expiry is
                    // shown.
                    case 6: {

                        holder.svgIcon.setVisibility(View.GONE);
                        if (item.ticketType == 1) {
                            ImageLoader.with(context.getApplicationContext()).load(R.drawable.kk_namecard_luckyticket).into(holder.icon);
                        } else {
                            holder.icon.setImageDrawable(null);
                        }
                        holder.wearText.setOnClickListener(null);
                        holder.continueText.setOnClickListener(null);
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.luckyIdText.setVisibility(View.GONE);
                        holder.continueText.setVisibility(View.GONE);
                        if (item.ticketType == 1 || item.ticketType == 2) {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.wearText.setVisibility(View.GONE);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));

                        }
                        if (item.ticketType == 1 || item.ticketType == 2) {
                            holder.propText.setText(formatExpiry(item.leftTime));
                        }
                        break;
                    }

                    // Type 5 loads its icon from iconUrl and offers renew only to owners whose
                    // record has canRenew. useState 1 is equipped, 2 is not worn, and other values
                    // hide the wear button.
                    case 5: {
                        holder.svgIcon.setVisibility(View.GONE);
                        holder.continueText.setVisibility(View.GONE);
                        holder.continueText.setOnClickListener(null);
                        if (isOwner) {
                            holder.wearText.setOnClickListener(wearClickListener);
                            if (item.canRenew) {
                                holder.continueText.setVisibility(View.VISIBLE);
                                holder.continueText.setOnClickListener(continueClickListener);
                            }
                        } else {
                            holder.wearText.setOnClickListener(null);
                        }

                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.luckyIdText.setVisibility(View.GONE);
                            loadPropIcon(item, holder.icon);
                        }

                        if (item.useState == 1) {
                            holder.uselessIcon.setVisibility(View.VISIBLE);
                            holder.wearText.setVisibility(View.VISIBLE);
                            holder.uselessIcon.setImageResource(R.drawable.kk_my_bag_equipped);
                            holder.updateWearButton(R.string.kk_car_in, true);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_ff4dc6_1934c4_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                        } else if (item.useState == 2) {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.wearText.setVisibility(View.VISIBLE);
                            holder.updateWearButton(R.string.kk_prop_wear, false);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        } else {
                            holder.wearText.setVisibility(View.GONE);
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        }
                        if (isOwner) {
                            // recordState 0 shows the expiry; any other value shows the
                            // broken-record text instead.
                            if (item.recordState == 0) {
                                holder.propText.setText(formatExpiry(item.leftTime));
                            } else {
                                holder.propText.setText(context.getString(R.string
                                        .kk_cards_record_broke));
                            }
                        } else {
                            holder.propText.setVisibility(View.GONE);
                        }
                        break;
                    }


                    // Type 7 rows are display only: no listeners are attached even for owners, but
                    // the wear label and card style still follow useState.
                    case 7: {
                        holder.svgIcon.setVisibility(View.GONE);
                        holder.wearText.setOnClickListener(null);
                        holder.continueText.setVisibility(View.GONE);
                        holder.continueText.setOnClickListener(null);
                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.luckyIdText.setVisibility(View.GONE);
                            loadPropIcon(item, holder.icon);
                        }
                        if (item.useState == 1) {
                            holder.uselessIcon.setVisibility(View.VISIBLE);
                            holder.uselessIcon.setImageResource(R.drawable.kk_my_bag_equipped);
                            holder.updateWearButton(R.string.kk_car_in, true);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_ff4dc6_1934c4_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
                        } else if (item.useState == 2) {
                            holder.updateWearButton(R.string.kk_prop_wear, false);
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        } else {
                            holder.wearText.setVisibility(View.GONE);
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        }
                        if (isOwner) {
                            holder.propText.setText(formatExpiry(item.leftTime));
                        } else {
                            holder.propText.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Type 1 follows type 5 without the canRenew check, so owners always get the
                    // renew button. Its equipped branch uses the gradient card with theme-colored
                    // text rather than white, and any useState other than 1 hides the wear button.
                    case 1: {

                        holder.svgIcon.setVisibility(View.GONE);
                        if (isOwner) {
                            holder.wearText.setOnClickListener(wearClickListener);
                            holder.continueText.setVisibility(View.VISIBLE);
                            holder.continueText.setOnClickListener(continueClickListener);
                        } else {
                            holder.wearText.setOnClickListener(null);
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                        }
                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.luckyIdText.setVisibility(View.GONE);
                            loadPropIcon(item, holder.icon);
                        }
                        if (item.useState == 1) {
                            holder.uselessIcon.setVisibility(View.VISIBLE);
                            holder.uselessIcon.setImageResource(R.drawable.kk_my_bag_equipped);
                            holder.updateWearButton(R.string.kk_car_in, true);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_ff4dc6_1934c4_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                        } else {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.wearText.setVisibility(View.GONE);
                            holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                            holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                            holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        }

                        if (isOwner) {
                            holder.propText.setText(formatExpiry(item.leftTime));
                        } else {
                            holder.propText.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Type 2 is stealth. The icon is fixed, and the button follows
                    // LocalSettings.isStealth() rather than any field of the record: the in-use
                    // label and enabled style while stealth is on, the plain invisible label
                    // otherwise.
                    case 2: {
                        holder.svgIcon.setVisibility(View.GONE);
                        holder.wearText.setVisibility(View.VISIBLE);
                        if (isOwner) {
                            holder.wearText.setOnClickListener(wearClickListener);
                        } else {
                            holder.wearText.setOnClickListener(null);
                        }
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.luckyIdText.setVisibility(View.GONE);
                        ImageLoader.with(context.getApplicationContext()).load(R.drawable.kk_namecard_stealth).into(holder.icon);
                        if (LocalSettings.getInstance().isStealth()) {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.updateWearButton(R.string.kk_me_invisible_ing, true);
                        } else {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.updateWearButton(R.string.kk_me_invisible, false);
                        }
                        holder.layout.setBackground(context.getResources().getDrawable(com.galmeto.bangim.R.drawable.kk_white_bg_with_corner));
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
                        holder.propText.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_8d8d8d));
                        if (isOwner) {
                            holder.uselessIcon.setVisibility(View.GONE);
                            holder.propText.setVisibility(View.VISIBLE);
                            holder.propText.setText(formatExpiry(item.leftTime));
                        } else {
                            holder.propText.setVisibility(View.GONE);
                        }
                        holder.continueText.setVisibility(View.GONE);
                        holder.continueText.setOnClickListener(null);
                        break;
                    }
                }
            }
            // Applied after every branch, so a non-owner row never shows the wear button, whatever
            // its case set.
            if (!isOwner) {
                holder.wearText.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Swaps the badge records (propType 4) for data. It flags data's first record with showTitle
     * and the title "Badges" so getView draws a header on it, removes existing type 4 records,
     * then appends, re-sorts, recounts and notifies. data must not be null because its size is
     * read first, and its first element is modified in place.
     */
    public void replaceData(List<RoomMember> data) {

        synchronized (lock) {
            if (data.size() > 0) {
                data.get(0).showTitle = true;
                data.get(0).title = "Badges";
            }
            // Walking backwards means a removal never shifts an index still to be visited. On a
            // null record the method returns at once: removals already made stay, data is not
            // added and itemCount is unchanged.
            for (int i = items.size()-1; i >=0; --i) {
                if (items.get(i)==null) {
                    return;
                }
                if (items.get(i).propType == 4) {
                    items.remove(i);
                }
            }
        }
        items.addAll(data);
        Collections.sort(items);
        itemCount = items.size();

        notifyDataSetChanged();
    }

    /**
     * Same as clearData, so it does not notify the list either.
     */
    public void reset() {
        clearData();
    }

    /**
     * Handles a renewal result. Each record whose luckyId equals propId gets renewState 1 and a
     * leftTime of endTime minus now, whatever errorMsg is. endTime is on the
     * System.currentTimeMillis clock, so an endTime ten days ahead gives about 864,000,000 ms.
     * When errorMsg is 0, every ticketType 1 record loses count times 4 tickets, so count 2 takes
     * off 8. The list then redraws and the dialog is dismissed if showing.
     */
    public void applyPropTimer(int propId, long endTime, int count, long errorMsg) {
        for (int i = 0; i < items.size(); i++) {
            if (propId == items.get(i).luckyId) {
                items.get(i).renewState = 1;
                items.get(i).leftTime = endTime - System.currentTimeMillis();
            }
        }
        if (errorMsg == 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).ticketType == 1) {
                    items.get(i).ticketCount = items.get(i).ticketCount - count * 4;

                }
            }
        }
        notifyDataSetChanged();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only on success (errorMsg 0), each record with a positive carId becomes equipped (useState
     * 1) when its carSelectId equals defSelectedId and not worn (useState 2) otherwise. Records
     * with carId 0 or less are left alone. The dialog is dismissed whether or not the call
     * succeeded.
     */
    public void updateEquipped(long defSelectedId, long errorMsg) {
        if (errorMsg == 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).carId > 0) {
                    if (defSelectedId == items.get(i).carSelectId) {
                        items.get(i).useState = 1;
                    } else {
                        items.get(i).useState = 2;
                    }
                }
            }
            notifyDataSetChanged();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


    }

    /**
     * Same pattern keyed by luckyId: on success, records whose luckyId equals defSelectedId become
     * equipped and every other record with a positive luckyId becomes not worn. Unlike
     * updateEquipped, it leaves the progress dialog as it is.
     */
    public void updateSelectedState(int defSelectedId, long errorMsg) {
        if (errorMsg == 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).luckyId > 0) {
                    if (defSelectedId == items.get(i).luckyId) {
                        items.get(i).useState = 1;
                    } else {
                        items.get(i).useState = 2;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * getView reads this field each time it binds a row, so it should be set before the first
     * bind. Rows already on screen keep the old listener until they are redrawn.
     */
    public void setWearClickListener(View.OnClickListener wearClickListener) {
        this.wearClickListener = wearClickListener;
    }

    /**
     * As with the wear listener, rows already bound keep the previous listener until redrawn.
     */
    public void setContinueClickListener(View.OnClickListener continueClickListener) {
        this.continueClickListener = continueClickListener;
    }

    /**
     * Redraws rows from current state, which picks up changes not stored in items, such as the
     * stealth flag that type 2 rows read from LocalSettings. It also dismisses the dialog if it is
     * showing.
     */
    public void refresh() {
        notifyDataSetChanged();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
