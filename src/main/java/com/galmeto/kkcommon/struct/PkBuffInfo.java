/*
 * Serializable list of PkProp buffs tied to one room id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class PkBuffInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<PkProp> buffs;
    public long roomId;
}
