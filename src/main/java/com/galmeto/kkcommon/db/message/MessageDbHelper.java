package com.galmeto.kkcommon.db.message;

public class MessageDbHelper {
}
