/*
 * Folds an int gender into a two-value code, so for example 0 and 7 both yield 2.
 */
package com.galmeto.kkcommon;

public class GenderUtil {

    /**
     * 1 保持为 1，其余值都归为 2
     */
    public static int toGenderCode(int gender) {
        return gender == 1 ? 1 : 2;
    }
}
