package com.galmeto.kkcommon.struct;


/**
 * A user or room to report: the report form's FeedItem, as the room's user menu hands it on.
 */
public class ReportTarget extends FeedItem {

    private static final long serialVersionUID = 1L;
}
