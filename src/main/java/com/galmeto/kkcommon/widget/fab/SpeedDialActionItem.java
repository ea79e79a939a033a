package com.galmeto.kkcommon.widget.fab;

/**
 * One action of a {@link SpeedDialView}: its id, its icon and the colour of its button. Made
 * through its Builder.
 */
public class SpeedDialActionItem {
    private final int id;
    private final int iconRes;
    private final int backgroundColor;

    private SpeedDialActionItem(int id, int iconRes, int backgroundColor) {
        this.id = id;
        this.iconRes = iconRes;
        this.backgroundColor = backgroundColor;
    }

    /** The action's id. */
    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The builder of an action item. */
    public static class Builder {
        private final int id;
        private final int iconRes;
        private int backgroundColor = 0xFFFF3399;

        public Builder(int id, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }

        /** The colour of the action's button. */
        public Builder setFabBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Builds the item. */
        public SpeedDialActionItem create() {
            return new SpeedDialActionItem(id, iconRes, backgroundColor);
        }
    }
}
