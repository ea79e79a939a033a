package com.galmeto.kkcommon.msgdb;

public class AbstractMessageDao {
}
