/*
 * A BaseResponse subclass with one endTime for the whole set and a list of TaskInfoBean.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupTasksBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public long endTime;
    public ArrayList<TaskInfoBean> taskInfo;

    /**
     * One task: its id, status and type codes, icon, name and description.
     */
    public static class TaskInfoBean implements Serializable {
        public long id;
        public int status;
        public int type;
        public String icon;
        public String desc;
        public String name;
    }
}
