package com.galmeto.kkcommon.room.gift;

/**
 * One gift of the room's gift list. Gifts are equal when their ids are.
 */
public class Gift {
    protected int id;
    protected String name;
    protected long price;
    protected double actorDivideRate;
    protected String unit;
    protected String notice;
    protected String toast;
    protected long version;
    protected int belong;
    protected String icon;
    protected String svgUrl;
    protected String musicUrl;
    protected String categoryName;
    protected int giftType;
    protected int giftDetailType;
    protected String detail;
    protected int officialtop;
    /** Whether the gift is marked new in the panel until the user sees it. */
    protected boolean light;
    /** 1: the list shows the gift's animation instead of its icon. */
    public int svgShowType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public double getActorDivideRate() {
        return actorDivideRate;
    }

    public void setActorDivideRate(double actorDivideRate) {
        this.actorDivideRate = actorDivideRate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getBelong() {
        return belong;
    }

    public void setBelong(int belong) {
        this.belong = belong;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The id of the corner mark the gift list shows on the gift (GiftManager keeps their images); 0 for none. */
    protected int iconId;

    public int getIconId() {
        return iconId;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** 2: a lucky gift. */
    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftDetailType() {
        return giftDetailType;
    }

    public void setGiftDetailType(int giftDetailType) {
        this.giftDetailType = giftDetailType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** 0: the gift is not pinned to the top of the official list. */
    public int getOfficialtop() {
        return officialtop;
    }

    public void setOfficialtop(int officialtop) {
        this.officialtop = officialtop;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    /** Only stock gifts come from an activity. */
    public boolean isActivityGift() {
        return false;
    }

    /** A plain gift has no daily limit. */
    public int getMaxPerDay() {
        return 0;
    }

    /** A plain gift has no interval. */
    public int getInterval() {
        return 0;
    }

    /** A plain gift is not counted in stock. */
    public long getGiftCount() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Gift && ((Gift) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Gift[id=" + id + ",name=" + name + ",price=" + price + "]";
    }
}
