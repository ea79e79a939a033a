/*
 * A PopupContent type whose only declared member, setData, takes a list of ProductInfo entries.
 */
package com.galmeto.meshow.widget;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.meshow.struct.ProductInfo;

import java.util.List;

public class CommentDataCallback implements PopupContent {

    public void setData(List<ProductInfo> data){
        throw null ;
    }
}
