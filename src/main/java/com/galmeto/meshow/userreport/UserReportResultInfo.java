package com.galmeto.meshow.userreport;

/**
 * One record of the report results list, as UserReportParser fills it: the reported user, how the
 * report was handled, and when the restriction started and ends.
 */
public class UserReportResultInfo {

    private long userid;
    private String userName;
    private String processDesc;
    private String processStart;
    private String processEnd;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProcessDesc() {
        return processDesc;
    }

    public void setProcessDesc(String processDesc) {
        this.processDesc = processDesc;
    }

    public String getProcessStart() {
        return processStart;
    }

    public void setProcessStart(String processStart) {
        this.processStart = processStart;
    }

    public String getProcessEnd() {
        return processEnd;
    }

    public void setProcessEnd(String processEnd) {
        this.processEnd = processEnd;
    }
}
