/*
 * Extends BaseBean with a single notice text field.
 */
package com.galmeto.kkcommon.struct;

public class NoticeEntry extends BaseBean {
    public String notice;
}
