/*
 * Generic response envelope: an integer code, a message and a payload of type T, where code 0
 * means success. Alongside it sit negative client-side codes and Chinese messages for failures
 * raised before any response exists, and getExceptionType maps a thrown exception to one of those
 * codes.
 */
package com.selsarix.mitee.http.data.base;

import android.net.ParseException;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

public class MiteeBaseResp<T> implements Serializable {
    public static String Miitee_ParseException_String = "解析服务端数据异常，在试一次吧";
    public static String Miitee_GoToMeetingException_String = "没挤进会议室，再试一次吧";
    public static String Miitee_SSLHandshakeException_String = "服务端证书异常";
    public static String Miitee_RuntimeException_String = "运行时错误";
    public static String Miitee_UnknownHostException_String = "域名不识别";
    public static String Miitee_NetworkNotConnected_String = "网络出问题了，请检查网络";
    public static String Miitee_UNKNOW_String = "其他异常";

    public static int Miitee_SocketException = -5000;
    public static int Miitee_SocketTimeoutException = -5001;
    public static int Miitee_RuntimeException = -5002;
    public static int Miitee_ParseException = -5003;
    public static int Miitee_ConnectException = -5004;

    public static int Miitee_SSLHandshakeException = -5005;
    public static int Miitee_UnknownHostException = -5007;
    public static int Miitee_NetworkNotConnected = -5006;
    public static int Miitee_UNKNOW = -5007;

    /**
     * code is an int defaulting to 0, so a body parsed without a code field also counts as
     * success.
     */
    public boolean isSuccess() {
        return code == 0;
    }


    public int code;
    public String msg;
    public T data;

    /**
     * Tests run top to bottom and the first match wins. ConnectException is tested inside the
     * SocketException branch because it is a subclass of it. The parse check must stay above the
     * RuntimeException check, since fastjson's JSONException and android.net.ParseException are
     * runtime exceptions; moved below it, they would map to -5002.
     */
    public static int getExceptionType(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            return MiteeBaseResp.Miitee_SocketException;
        }
        if (throwable instanceof SocketException) {
            if (throwable instanceof ConnectException) {
                return MiteeBaseResp.Miitee_ConnectException;
            }
            return MiteeBaseResp.Miitee_SocketTimeoutException;
        }
        if (throwable instanceof JSONException || throwable instanceof com.alibaba.fastjson.JSONException || throwable instanceof ParseException) {
            return MiteeBaseResp.Miitee_ParseException;
        }

        if (throwable instanceof SSLHandshakeException) {
            return MiteeBaseResp.Miitee_SSLHandshakeException;
        }
        if (throwable instanceof RuntimeException) {
            return MiteeBaseResp.Miitee_RuntimeException;
        }
        if(throwable instanceof UnknownHostException){
            return MiteeBaseResp.Miitee_UnknownHostException;
        }
        return MiteeBaseResp.Miitee_UNKNOW;
    }

    /**
     * The code and message, as a failure shows them to the user.
     */
    public String toDisplayString() {
        // For code 470002 and a null msg this gives "[470002]"; the null guard keeps the word null
        // out of the text.
        return "[" + code + "]" + (msg == null ? "" : msg);
    }

    @Override
    public String toString() {
        return "MiteeBaseResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
