package com.galmeto.kkcommon.msgdb.dao;

public class DynamicMessageDao {
}
