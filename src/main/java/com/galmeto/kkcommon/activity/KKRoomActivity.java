package com.galmeto.kkcommon.activity;

public class KKRoomActivity extends BaseActivity {
}
