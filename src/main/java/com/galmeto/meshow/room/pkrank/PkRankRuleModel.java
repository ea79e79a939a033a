/*
 * Model type for the rule page that adds nothing to GoldTaskBase.
 */
package com.galmeto.meshow.room.pkrank;

import com.galmeto.meshow.goldtask.GoldTaskBase;

public class PkRankRuleModel extends GoldTaskBase {
}
