/*
 * One account: its status, email, payeeId and country, and a clone method that copies it.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class WithDrawAccountInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public int status;
    public String email;
    public long payeeId;
    public String country;

    /**
     * super.clone copies all four fields; they are primitives or immutable Strings, so the copy
     * shares nothing changeable with the original, and Cloneable being implemented keeps the catch
     * from being reached.
     */
    @Override
    public WithDrawAccountInfo clone() {
        try {
            return (WithDrawAccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
