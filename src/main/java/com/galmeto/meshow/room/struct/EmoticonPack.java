/*
 * Describes one emoticon pack: its id, name, icons, price, size, version, and the priority and
 * times that place it in a sorted list. compareTo sorts by descending priority and breaks ties
 * with times. At priority 1 it first checks for an emo.cfg file in the pack's folder under
 * AppEnvironment.emoCacheDir, so the order also depends on which folders hold that file.
 */
package com.galmeto.meshow.room.struct;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;

import java.io.File;

public class EmoticonPack implements Comparable<EmoticonPack> {
    private int packId;
    private String packName;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Primary sort key: larger values come first, and compareTo has tie-break rules only for 0 and
     * 1.
     */
    private int priority;

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    /**
     * Tie-break time at priority 0, and at priority 1 when neither pack has its emo.cfg file; the
     * larger value sorts first.
     */
    private long localTime;
    /**
     * Tie-break time at priority 1 only when both packs have their emo.cfg file; the larger value
     * sorts first.
     */
    private long updateTime;

    /**
     * Higher priority sorts first. At equal priority 1, flag files and times decide; at equal
     * priority 0, later localTime first; any other equal priority compares as equal.
     */
    @Override
    public int compareTo(@NonNull EmoticonPack p) {
        // Each path is the cache directory string followed directly by the pack id, e.g. id 7
        // gives emoCacheDir + "7/emo.cfg", so emoCacheDir must end with a separator for the file
        // to be found.
        String updateFlagPath = AppEnvironment.emoCacheDir + p.getPackId() + "/emo.cfg";
        String selfUpdateFlagPath = AppEnvironment.emoCacheDir + this.getPackId() + "/emo.cfg";
        // Returning 1 places this pack after p, so an ascending sort puts higher priorities first;
        // e.g. this at 0 against p at 1 gives 1.
        if (p.priority > this.priority) {
            return 1;
        } else if (p.priority == this.priority && this.priority == 1 ) {
            // Both files are checked on every call, so sorting priority-1 packs touches the disk
            // on each comparison, and the order reflects the files present at that moment.
            boolean otherFlag = new File(updateFlagPath).exists();
            boolean selfFlag = new File(selfUpdateFlagPath).exists();
            // When only one pack has its file, that pack goes first: p flagged and this not gives
            // 1, and the reverse gives -1.
            if (otherFlag != selfFlag) {
                return otherFlag ? 1 : -1;
            }
            // Both flagged compares updateTime and neither flagged compares localTime, larger
            // first either way; e.g. p.updateTime 200 against this 100 gives 1, so this follows p.
            return otherFlag ? Long.compare(p.updateTime, this.updateTime) : Long.compare(p.localTime, this.localTime);
        } else if (p.priority == this.priority && this.priority == 0) {
            return Long.compare(p.localTime, this.localTime);
        } else if (p.priority == this.priority) {
            return 0;
        }
        return -1;
    }

    public int getPackId() {
        return packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setText1(String thumbUrlZone) {

    }

    public void setText2(String url) {

    }

    public void setText3(String md5) {

    }

    public void setText4(String url) {

    }

    public void setText5(String md5) {

    }

    public void setText6(String gzip) {

    }

    public void setCount1(int emoticonCount) {

    }

    public void setNumber1(long size) {

    }

    public void setNumber2(long timestamp) {

    }

    // The pack as the face pack list (FacePackParser) gives it; version is the pack's
    // version in the local emoticon keys ("id_version").
    private String icon60;
    private String icon120;
    private String picBasePath;
    private String desc;
    private String md5;
    private String filePath;
    private long price;
    private long buyTime;
    private long size;
    private long createTime;
    private int show;
    private int order;
    private int version;

    public String getIcon60() {
        return icon60;
    }

    public void setIcon60(String icon60) {
        this.icon60 = icon60;
    }

    public String getIcon120() {
        return icon120;
    }

    public void setIcon120(String icon120) {
        this.icon120 = icon120;
    }

    public String getPicBasePath() {
        return picBasePath;
    }

    public void setPicBasePath(String picBasePath) {
        this.picBasePath = picBasePath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(long buyTime) {
        this.buyTime = buyTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
