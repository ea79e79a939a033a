/*
 * Holds one cash bag option: a name, an amount, a count and an enabled flag. Only enabled can
 * change after construction, and the three-argument constructor leaves count at 0.
 */
package com.galmeto.meshow.room.mode;

public class LuckBagItem {
    String name;
    int amount;
    int count;
    boolean enabled;

    public LuckBagItem() {}

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LuckBagItem(String name, int amount, boolean enabled) {
        this.amount = amount;
        this.name = name;
        this.enabled = enabled;
    }


    public LuckBagItem(String name, int amount, int count, boolean enabled) {
        this.amount = amount;
        this.name = name;
        this.count = count;
        this.enabled = enabled;
    }
}
