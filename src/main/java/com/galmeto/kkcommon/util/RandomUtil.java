package com.galmeto.kkcommon.util;

import java.util.Random;

/**
 * One shared random source.
 */
public class RandomUtil {
    private static final Random random = new Random();

    /** 0 (inclusive) to bound (exclusive); 0 when bound is not positive. */
    public static int nextInt(int bound) {
        return bound <= 0 ? 0 : random.nextInt(bound);
    }
}
