/*
 * Supplies the home screen's channel tabs to a ChannelListView. requestChannels first ensures
 * ChannelCache exists; unless a refresh is forced, a cache holding at least two channels is
 * deduplicated and shown without a network call. Otherwise a square-title request is sent, each
 * plate in the response is mapped to a ProductInfo, and the list is stored in ChannelCache before
 * the view shows it.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.meshow.main.home.ChannelCache;
import com.galmeto.meshow.main.homeFrag.i.ChannelListView;
import com.galmeto.meshow.main.homeFrag.i.HomeInterface$IModel;
import com.galmeto.meshow.room.http.request.SquareTitleRequest;
import com.galmeto.meshow.room.struct.SquareTitleListBean;
import com.galmeto.meshow.struct.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页model
 */
public class HomeModel extends HomeInterface$IModel<ChannelListView> {

    public static final String TAG = HomeModel.class.getSimpleName();

    public void requestChannels(boolean refreshChannel) {
        LogUtil.log(TAG, "requestChannels force = " + refreshChannel);
        if (ChannelCache.getInstance() == null) {
            ChannelCache.init();
        }
        if (!refreshChannel) {
            List<ProductInfo> channels = ChannelCache.getInstance().getChannels();
            // A cached list with fewer than two channels counts as unusable and falls through to
            // the request.
            if (channels != null && channels.size() >= 2) {
                handleChannelList(channels);
                return;
            }
        }
        RequestDispatcher.getInstance().submit(new SquareTitleRequest(getContext(), response -> {
            if (!response.isSuccess()) {
                getView().onChannelsError(response.getCode());
                return;
            }
            // A successful response with a null or empty plate list reaches neither the cache nor
            // the view.
            if (response.getData().plateList != null && !response.getData().plateList.isEmpty()) {
                List<ProductInfo> channels = new ArrayList<>();
                for (int i = 0; i < response.getData().plateList.size(); i++) {
                    SquareTitleListBean.PlateListBean item = response.getData().plateList.get(i);
                    ProductInfo product = new ProductInfo();
                    // ProductInfo fields are reused to hold title data: price holds isFirst, count
                    // holds showType, type holds titleType and status holds recommendTitleId.
                    product.id = item.titleId;
                    product.title = item.titleName;
                    int position = item.position;
                    product.price = item.isFirst;
                    product.count = item.showType;
                    product.type = item.titleType;
                    product.status = item.recommendTitleId;
                    channels.add(product);
                }
                ChannelCache.getInstance().setChannels(channels);
                getView().showChannels(channels);
            }
        }));
    }

    /**
     * Removes duplicates while keeping first-seen order, using ProductInfo equality via contains;
     * for example A, B, A becomes A, B, which is written back to the cache.
     */
    private void handleChannelList(List<ProductInfo> channels) {
        if (channels != null && !channels.isEmpty()) {
            LogUtil.log(TAG, "handleChannelList size = " + channels.size());
            List<ProductInfo> temChannels = new ArrayList<>();
            for (int i = 0; i < channels.size(); i++) {
                ProductInfo channel = channels.get(i);
                if (!temChannels.contains(channel)) {
                    temChannels.add(channel);
                }
            }
            ChannelCache.getInstance().setChannels(temChannels);
            getView().showChannels(temChannels);
            LogUtil.log(TAG, "onChannelsGot in handleChannelList");
        }
    }
}
