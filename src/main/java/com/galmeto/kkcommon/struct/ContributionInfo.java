/*
 * Serializable holder of a path prefix and a list of WinningContribution entries.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class ContributionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pathPrefix;
    public ArrayList<WinningContribution> winningContributionList;
}
