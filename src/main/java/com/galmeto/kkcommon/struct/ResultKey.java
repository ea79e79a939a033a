/*
 * Extends ContentKey with a sort order and a per-resource result folder path.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.util.FileManager;

public class ResultKey extends ContentKey {
    public int sortOrder;

    public String resultDir() {
        // Resource id 7 yields the resource path followed by 7/result/.
        return new StringBuffer().append(FileManager.getInstance().getResourcePath()).append(resourceId + "/result/").toString().trim();
    }
}
