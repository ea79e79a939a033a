package com.galmeto.kkcommon.activity;

/**
 * A FromWhereActivity that hosts fragments.
 */
public class FromWhereFragmentActivity extends FromWhereActivity {
}
