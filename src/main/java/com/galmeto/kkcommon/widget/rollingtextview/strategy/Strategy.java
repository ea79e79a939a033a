package com.galmeto.kkcommon.widget.rollingtextview.strategy;

/**
 * How a rolling text moves from its old characters to its new ones.
 */
public class Strategy {
    private final Direction direction;

    private Strategy(Direction direction) {
        this.direction = direction;
    }

    /** The new characters roll in from the given direction. */
    public static Strategy withDirection(Direction direction) {
        return new Strategy(direction);
    }

    public Direction getDirection() {
        return direction;
    }
}
