/*
 * Translates numeric error codes into Android string resource ids for user-facing messages, using
 * one stateless switch. Many codes share a message through stacked case labels that fall through
 * to one block. Any code not listed falls to the default, which returns the generic unknown-error
 * string and logs the code as a warning. Callers get back a resource id rather than text, so they
 * must resolve it through a Context.
 */
package com.galmeto.meshow.room.util;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

/**
 * 错误码提示文本映射.
 */
public final class ErrorCodeMapper {

	/**
	 * Every branch assigns errorString before its break, so the method always returns a string
	 * resource id and never throws. For example, 1060106 and 1310104 both reach the kk_blank_user
	 * block, while an unlisted value such as 42 returns kk_error_unknow after a warning.
	 */
	static public int getErrorStringRes(int errorCode) {
		int errorString;
		switch (errorCode) {
			// The small codes 1, 2, 3, 80, 90 to 93 and 103 each map to their own message, apart
			// from the seven-digit codes below.
			case 1:{
				errorString = R.string.kk_error_no_network;
				break;
			}
			case 2:{
				errorString = R.string.kk_no_sdcard;
				break;
			}
			case 3:{
				errorString = R.string.kk_error_file_not_found;
				break;
			}
			case 80:{
				errorString = R.string.kk_upload_cancel;
				break;
			}
			case 90:{
				errorString = R.string.kk_error_socket;
				break;
			}
			case 91:{
				errorString = R.string.kk_error_timeout;
				break;
			}
			case 92:{
				errorString = R.string.kk_error_io;
				break;
			}
			case 93:{
				errorString = R.string.kk_upload_url_invalid;
				break;
			}
			case 103:{
				errorString = R.string.kk_error_server_rc;
				break;
			}
			// Stacked labels fall through to one shared block, so any of these four codes yields
			// kk_duplicate_account. To add a code to a group, add another label. Listing the same
			// code twice anywhere in this switch would fail to compile.
			case 1020103:
			case 1020110:
			case 1060103:
			case 1410103:{
				errorString = R.string.kk_duplicate_account;
				break;
			}
			case 1020104:
			case 1020108:
			case 1020109:
			case 1060106:
			case 1310104:{
				errorString = R.string.kk_blank_user;
				break;
			}
			case 1020106:
			case 1020107:
			case 1060107:
			case 1060108:
			case 1310105:
			case 1310106:{
				errorString = R.string.kk_user_ip_limit;
				break;
			}
			case 1020105:{
				errorString = R.string.kk_register_limit_hint;
				break;
			}
			case 1030102:{
				errorString = R.string.kk_id_pwd_wrong;
				break;
			}
			case 1050102:{
				errorString = R.string.old_password_error;
				break;
			}
			// Codes with different leading digits can share one message, so a code's prefix alone
			// does not decide its group.
			case 1060012:
			case 1140005:
			case 1150005:
			case 5020004:
			case 5020008:{
				errorString = R.string.kk_error_invalid_name;
				break;
			}
			case 1140102:
			case 1150102:{
				errorString = R.string.kk_more_count_bind_failed;
				break;
			}
			case 1180009:
			case 1290009:{
				errorString = R.string.kk_error_not_code;
				break;
			}
			case 1180103:{
				errorString = R.string.send_message_error_phone_bind;
				break;
			}
			case 1220009:{
				errorString = R.string.send_message_error_phone_bind_limit;
				break;
			}
			case 1220011:{
				errorString = R.string.send_message_error_notreg;
				break;
			}
			case 1220012:{
				errorString = R.string.send_message_error_registered;
				break;
			}
			case 1290102:{
				errorString = R.string.kk_error_not_phone;
				break;
			}
			case 1290103:{
				errorString = R.string.kk_error_not_user;
				break;
			}
			case 1310012:{
				errorString = R.string.kk_register_failed_verify_error;
				break;
			}
			case 1310103:{
				errorString = R.string.kk_register_failed_used;
				break;
			}
			case 1410102:{
				errorString = R.string.reset_already_change_login_name;
				break;
			}
			case 1410104:{
				errorString = R.string.reset_login_name_fail;
				break;
			}
			case 3020102:{
				errorString = R.string.kk_un_follow_cancel_follow;
				break;
			}
			// This is the largest group: 46 labels across several prefixes all return
			// kk_error_invalid_param.
			case 1020001:
			case 1020002:
			case 1020003:
			case 1020004:
			case 1020005:
			case 1020006:
			case 1020007:
			case 1030001:
			case 1030002:
			case 1030003:
			case 1060001:
			case 1060002:
			case 1060003:
			case 1060004:
			case 1060005:
			case 1060006:
			case 1060007:
			case 1060008:
			case 1070001:
			case 1070002:
			case 1070003:
			case 1070004:
			case 1070102:
			case 3030001:
			case 3030002:
			case 3030003:
			case 3030004:
			case 3040001:
			case 3040002:
			case 3040003:
			case 3040004:
			case 4010001:
			case 4010002:
			case 4010003:
			case 4010004:
			case 4010005:
			case 4010006:
			case 4010007:
			case 5010001:
			case 5010002:
			case 7020001:
			case 7020002:
			case 7020003:
			case 7020004:
			case 7020005:
			case 7020006:
			{
				errorString = R.string.kk_error_invalid_param;
				break;
			}
			case 1070103:{
				errorString = R.string.kk_not_registered;
				break;
			}
			case 4010008:{
				errorString = R.string.kk_get_upload_url_failed;
				break;
			}
			case 5010102:{
				errorString = R.string.kk_no_this_user;
				break;
			}
			case 5020102:{
				errorString = R.string.kk_error_reduplicate_nickname;
				break;
			}
			// The six codes 5100001 to 5100006 all give the generic load-failure message, while
			// 5100104 to 5100106 below have their own messages.
			case 5100001:
			case 5100002:
			case 5100003:
			case 5100004:
			case 5100005:
			case 5100006:{
				errorString = R.string.kk_load_failed;
				break;
			}
			case 5100104:{
				errorString = R.string.kk_buy_failed_not_exists;
				break;
			}
			case 5100105:{
				errorString = R.string.kk_buy_failed_need_not;
				break;
			}
			case 5100106:
			case 5120101:{
				errorString = R.string.kk_not_enough_money;
				break;
			}
			case 5120102:{
				errorString = R.string.kk_buy_limited;
				break;
			}
			case 5120103:{
				errorString = R.string.kk_buy_not_exists;
				break;
			}
			// These fifteen codes share kk_pay_failed, including 5170105, 5170107 and 5170108.
			// Their neighbours 5170101 to 5170104 and 5170106 are matched separately, so moving a
			// label between groups changes what the user sees.
			case 5170001:
			case 5170002:
			case 5170003:
			case 5170004:
			case 5170005:
			case 5170006:
			case 5170007:
			case 5170008:
			case 5170009:
			case 5170010:
			case 5170011:
			case 5170012:
			case 5170105:
			case 5170107:
			case 5170108:{
				errorString = R.string.kk_pay_failed;
				break;
			}
			case 5170101:{
				errorString = R.string.kk_add_form_failed;
				break;
			}
			case 5170102:
			case 5170103:{
				errorString = R.string.kk_search_form_failed;
				break;
			}
			case 5170104:{
				errorString = R.string.kk_wait_form_timeout;
				break;
			}
			case 5170106:{
				errorString = R.string.kk_fill_money_wrong_pwd;
				break;
			}
			case 6190005:{
				errorString = R.string.kk_has_agreed;
				break;
			}
			case 7010001:
			case 7010002:
			case 7010003:{
				errorString = R.string.kk_more_setting_feedback_commit_failed;
				break;
			}
			case 8210014:{
				errorString = R.string.kk_room_guard_seat_full;
				break;
			}
			// This is the only eight-digit code handled here.
			case 30001005:{
				errorString = R.string.kk_error_http_invalid_token;
				break;
			}
			// Any unlisted code lands here, including 0 and negative values. The warning keeps the
			// raw code in the log, since the user only sees the generic message.
			default:{
				errorString = R.string.kk_error_unknow;
				Logger.logWarning("ErrorCode","unknow error=>" + errorCode);
				break;
			}
		}
		return errorString;
	}
}
