/*
 * Maps numeric error codes to string resource IDs for user-facing messages. NetworkService puts
 * these codes under its "ERROR" key. There, -1 marks a body that could not be parsed as JSON and
 * 100 marks missing connectivity; other values come from the server or from the HTTP status.
 * NetworkService also logs the user out on 1006 and 1007 before passing the failure on.
 */
package com.pelvolia.xdate.network;

import android.util.Log;

import com.pelvolia.xdate.R;

public class ErrorCode {
    public static final int ErrorCode_n1=-1;
    public static final int ErrorCode_100=100;
    public static final int ErrorCode_1000=1000;
    public static final int ErrorCode_1001=1001;
    public static final int ErrorCode_1006=1006;
    public static final int ErrorCode_1007=1007;
    public static final int ErrorCode_1008=1008;
    public static final int ErrorCode_1010=1010;
    public static final int ErrorCode_1011=1011;
    public static final int ErrorCode_1101=1101;
    public static final int ErrorCode_1102=1102;
    public static final int ErrorCode_1103=1103;
    public static final int ErrorCode_1104=1104;
    public static final int ErrorCode_1105=1105;
    public static final int ErrorCode_1106=1106;
    public static final int ErrorCode_1107=1107;
    public static final int ErrorCode_1108=1108;
    public static final int ErrorCode_1109=1109;
    public static final int ErrorCode_1110=1110;
    public static final int ErrorCode_1801=1801;
    public static final int ErrorCode_1802=1802;
    public static final int ErrorCode_1803=1803;
    public static final int ErrorCode_1804=1804;

    /**
     * The starting Network_error resource survives only for 1001 and 1110, whose cases break
     * without assigning. Any code without a case falls to default and gets the timeout message;
     * this includes an HTTP status such as 404 or 500 that NetworkService stored under ERROR.
     * Example: 1104 gives TRY_TIMES_LIMIT, and 500 gives timeout.
     */
    public static int getErrorMessageResouce(int errorCode) {
        int resouceId = R.string.Network_error;
        Log.d("errorcodemessage",errorCode+"");
        switch (errorCode){
            // -1 and 100 map to separate resources; network_error here differs in case from the
            // Network_error default above.
            case ErrorCode_n1:
                resouceId = R.string.internal_error;
                break;
            case ErrorCode_100:
                resouceId = R.string.network_error;
                break;
            case ErrorCode_1000:
                resouceId = R.string.params_error;
                break;
            case ErrorCode_1001:
                break;
            case ErrorCode_1010:
                resouceId = R.string.need_vip;
                break;
            case ErrorCode_1011:
                resouceId = R.string.blocked_by;
                break;
            case ErrorCode_1006:
                resouceId = R.string.session_token;
                break;
            case ErrorCode_1007:
                resouceId = R.string.user_is_banned;
                break;
            case ErrorCode_1008:
                resouceId = R.string.user_left;
                break;
            // 1101 through 1109 and 1801 through 1804 each map to their own resource.
            case ErrorCode_1101:
                resouceId = R.string.resend_less;
                break;
            case ErrorCode_1102:
                resouceId = R.string.resend_exceed;
                break;
            case ErrorCode_1103:
                resouceId = R.string.CODE_NOT_EXIST;
                break;
            case ErrorCode_1104:
                resouceId = R.string.TRY_TIMES_LIMIT;
                break;
            case ErrorCode_1105:
                resouceId = R.string.CODE_EXPIRED;
                break;
            case ErrorCode_1106:
                resouceId = R.string.CODE_NOT_MATCH;
                break;
            case ErrorCode_1107:
                resouceId = R.string.PHONE_EXIST;
                break;

            case ErrorCode_1108:
                resouceId = R.string.emailNotExist;
                break;

            case ErrorCode_1109:
                resouceId = R.string.accountInfoNotCorrect;
                break;

            case ErrorCode_1110:
                break;
            case ErrorCode_1801:
                resouceId = R.string.SESSION_EXPIRED;
                break;
            case ErrorCode_1802:
                resouceId = R.string.USER_CANCELD;
                break;
            case ErrorCode_1803:
                resouceId = R.string.USER_OFFLINE;
                break;
            case ErrorCode_1804:
                resouceId = R.string.USER_BUSY;
                break;
            default:
                resouceId = R.string.timeout;
                break;
        }
        return resouceId;
    }
}
