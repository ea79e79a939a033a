package com.galmeto.kkcommon.widget.fab;

/**
 * One action of a {@link SpeedDialView}: its id, its icon and the colour of its button. Made
 * through its builder, b_2 (names as the screens call them: m sets the colour, l builds).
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
    public int e() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The builder of an action item. */
    public static class b_2 {
        private final int id;
        private final int iconRes;
        private int backgroundColor = 0xFFFF3399;

        public b_2(int id, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }

        /** The colour of the action's button. */
        public b_2 m(int color) {
            backgroundColor = color;
            return this;
        }

        /** Builds the item. */
        public SpeedDialActionItem l() {
            return new SpeedDialActionItem(id, iconRes, backgroundColor);
        }
    }
}
