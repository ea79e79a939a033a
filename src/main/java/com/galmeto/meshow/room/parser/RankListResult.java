package com.galmeto.meshow.room.parser;

import com.galmeto.meshow.room.struct.RankItem;
import com.galmeto.meshow.room.struct.RankUser;

import java.util.ArrayList;

/**
 * The rank lists of a room: the actor rank (rows of RankItem, in rank order), and the artists of
 * a guest room's rank panel (list) and of its gift list (giftList). Each is empty when there is
 * none.
 */
public class RankListResult {

    private final ArrayList<RankItem> rankList = new ArrayList<>();
    public ArrayList<RankUser> list = new ArrayList<>();
    public ArrayList<RankUser> giftList = new ArrayList<>();

    public ArrayList<RankItem> getRankList() {
        return rankList;
    }
}
