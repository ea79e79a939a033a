/*
 * Translates a numeric gift animation type code into the Cocos2d-x GiftAnimationType enum through
 * one static lookup, and the class keeps no state.
 */
package com.galmeto.kkcommon.room.gift;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.GiftAnimationType;

public class GiftAnimationMapper implements Cocos2dxRenderer.SurfaceViewListener {

    /**
     * Codes 1 and 7 both give SWF. Any code not listed, such as 5, 6, 8 or a negative value, keeps
     * the UNKNOWN default.
     */
    public static GiftAnimationType fromType(int type) {
        GiftAnimationType res = GiftAnimationType.UNKNOWN;

        switch (type) {
            case 1:
                res = GiftAnimationType.SWF;
                break;
            case 2:
                res = GiftAnimationType.SEQUENCE;
                break;
            case 3:
                res = GiftAnimationType.GIF;
                break;
            case 4:
                res = GiftAnimationType.THREE_DIMENSION;
                break;
            case 7:
                res = GiftAnimationType.SWF;
                break;
            case 9:
                res = GiftAnimationType.SVGA;
                break;
            case 10:
                res = GiftAnimationType.MP4;
            default:
                break;
        }

        return res;
    }
}
