/*
 * Feeds a ListView with a red packet's detail: row 0 is a header with the sender's avatar, name,
 * total, time and status line, and rows 1 to n list each receiver with rank and amount.
 * setBagDetail copies the receiver list and sets the row count to receivers plus one, then asks
 * the list to redraw. Before any detail arrives the count is 1, so a single unfilled header row
 * shows. As a RefreshListener it detaches itself from the list when the activity is destroyed.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class RedPacketDetailAdapter extends BaseAdapter implements RefreshListener {

    private static final int VIEW_TYPE_TOP = 0;
    private static final int VIEW_TYPE_LIST = 1;

    private Context context;
    private ListView listView;
    private CashBagDetailBean bagDetail;
    private ArrayList<CashBagDetailBean.GetListBean> receivers;
    /**
     * Starts at 1 so the header row exists before data; becomes receivers plus one in setBagDetail
     * and 0 on destroy.
     */
    private int itemCount = 1;

    public RedPacketDetailAdapter(Context context, ListView lv) {
        this.context = context;
        this.listView = lv;
        receivers = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by item objects; getView reads bagDetail and receivers directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        // Two view types keep header and receiver rows in separate recycle pools, so a recycled
        // convertView always carries the holder class its type expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_TOP : VIEW_TYPE_LIST;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder viewHolder = null;
        FixHeaderHolder headerHolder = null;
        // The holder stored as the view tag avoids repeated findViewById; the cast on reuse relies
        // on the view type check above.
        if (convertView == null) {
            if (viewType == VIEW_TYPE_TOP) {
                headerHolder = new FixHeaderHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_item_top, parent, false);
                headerHolder.headView = (CircleImageView) convertView.findViewById(R.id.head);
                headerHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                headerHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                headerHolder.totalMoneyView = (TextView) convertView.findViewById(R.id.total_money);
                headerHolder.stateView = (TextView) convertView.findViewById(R.id.state);
                convertView.setTag(headerHolder);
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_redpacket_details_item, parent, false);
                viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
                viewHolder.getName = (TextView) convertView.findViewById(R.id.get_name);
                viewHolder.getMoney = (TextView) convertView.findViewById(R.id.get_money);
                convertView.setTag(viewHolder);
            }
        } else {
            if (viewType == VIEW_TYPE_TOP) {
                headerHolder = (FixHeaderHolder) convertView.getTag();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        // Until setBagDetail has run, rows are returned with only their layout defaults.
        if (null != bagDetail) {
            if (viewType == VIEW_TYPE_TOP) {
                int resid;
                // Gender 1 picks the male default avatar, any other value the female one; it
                // serves as placeholder, error image and the avatar when no portrait path is set.
                if (bagDetail.gender == 1) {
                    resid = ResourceUtil.getDrawableId("kk_head_avatar_men");
                } else {
                    resid = ResourceUtil.getDrawableId("kk_head_avatar_women");
                }
                if (!TextUtils.isEmpty(bagDetail.portrait_path_128)) {
                    // The portrait is decoded to a 45 dp square: at density 2.0 that is 90 by 90
                    // pixels.
                    ImageLoader.with(context.getApplicationContext())
                            .asBitmap()
                            .load(bagDetail.portrait_path_128)
                            .placeholder(resid)
                            .error(resid)
                            .override((int) (45 * AppEnvironment.density), (int) (45 * AppEnvironment.density))
                            .into(headerHolder.headView);
                } else {
                    headerHolder.headView.setImageResource(resid);
                }
                headerHolder.nameView.setText(context.getResources().getString(R.string.kk_whos_redpacket, bagDetail.nickName));
                // The total line formats the packet count and the formatted amount into a string
                // resource and parses it as HTML.
                headerHolder.totalMoneyView.setText(Html.fromHtml(context.getResources().getString(R.string.kk_redpacket_detail_total_money,
                                String.valueOf(bagDetail.count), AppUtil.formatCountPlain(bagDetail.amount))
                ));
                headerHolder.timeView.setText(AppUtil.formatDateTimeSecond(Long.valueOf(bagDetail.dtime)));
                final int redpacketState = bagDetail.state;
                boolean receivedRedpackage = false;
                // show the current user's own share if they received one
                if (receivers != null && receivers.size() > 0) {
                    // The first entry whose userId matches the current user sets the status to
                    // that user's amount, and the loop stops there.
                    for (CashBagDetailBean.GetListBean bean : receivers) {
                        if (null != bean) {
                            if (bean.userId == CommonSetting.getInstance().getUserId()) {
                                headerHolder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_get_money, AppUtil.formatCountPlain(bean.amount)));
                                receivedRedpackage = true;
                                break;
                            }
                        }
                    }
                }
                // Without a personal share, state 1 shows the getting text, state 2 the none-left
                // text (taken by resource name when AppSettings.serverType is 2), and any other
                // state the time-none text.
                if (!receivedRedpackage) {
                    if (redpacketState == 1) {
                        headerHolder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_getting));
                    } else if (redpacketState == 2) {
                        if (AppSettings.serverType == 2)
                            headerHolder.stateView.setText(ResourceUtil.getString("kk_meshow_redpacket_result_none"));
                        else
                            headerHolder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_get_none));
                    } else {
                        headerHolder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_time_none));
                    }
                }
            } else {
                // Shifted by one for the header: position 3 maps to index 2, shown with rank text
                // "3.". Index 0 shows the kk_rank1 drawable with no text.
                final int index = position - 1;
                if (index < receivers.size()) {
                    if (index == 0) {
                        viewHolder.rank.setText("");
                        viewHolder.rank.setBackgroundResource(R.drawable.kk_rank1);
                    } else {
                        viewHolder.rank.setText(String.valueOf(index + 1) + ".");
                        viewHolder.rank.setBackgroundResource(R.color.kk_background_white);
                    }
                    viewHolder.getName.setText(receivers.get(index).nickName);
                    viewHolder.getMoney.setText(context.getResources().getString(R.string.kk_redpacket_much_money,
                            AppUtil.formatCountPlain(receivers.get(index).amount)));
                } else {
                    // A row past the receiver list is blanked so a recycled view shows no old
                    // entry.
                    viewHolder.rank.setText("");
                    viewHolder.rank.setBackgroundResource(R.color.kk_background_white);
                    viewHolder.getName.setText("");
                    viewHolder.getMoney.setText("");
                }
            }
        }

        return convertView;
    }

    /**
     * A null detail is ignored and the previous data stays. Otherwise receivers are replaced, not
     * appended: 5 entries in getList give itemCount 6, one header plus five rows.
     */
    public void setBagDetail(CashBagDetailBean bagDetail) {
        if (null == bagDetail) return;
        this.bagDetail = bagDetail;
        this.receivers.clear();
        if (null != this.bagDetail.getList) {
            this.receivers.addAll(this.bagDetail.getList);
        }
        itemCount = receivers.size() + 1;
        this.notifyDataSetChanged();
    }

    @Override
    public void onActivityDestroy() {
        context = null;
        itemCount = 0;
        listView.setAdapter(null);
        bagDetail = null;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    /**
     * Holds the rank, name and amount views of one receiver row.
     */
    private class ViewHolder {
        TextView rank, getName, getMoney;
    }

    /**
     * Holds the views of the single header row.
     */
    private class FixHeaderHolder {
        TextView nameView, timeView, stateView, totalMoneyView;
        CircleImageView headView;
    }

}
