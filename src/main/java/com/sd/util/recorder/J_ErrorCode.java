/*
 * Integer status codes 1000 to 1003 returned by J_AudioRecorder.startRecordAndFile. getErrorInfo
 * maps a code to display text through a switch; a code outside the four cases keeps the initial
 * value.
 */
package com.sd.util.recorder;

import android.content.Context;

@Deprecated
/**
 * 错误代码
 *
 */
public class J_ErrorCode {
	/**
	 * 录制成功
	 */
	public static final int SUCCESS = 1000;
	/**
	 * 没有sd卡
	 */
	public static final int E_NOSDCARD = 1001;
	/**
	 * 正在录制
	 */
	public static final int E_STATE_RECODING = 1002;
	/**
	 * 不明错误
	 */
	public static final int E_UNKOWN = 1003;

	public static String getErrorInfo(Context context, int errorCode) {
		String errorInfo = "";
		switch (errorCode) {
		case E_NOSDCARD:
			errorInfo = "";
			break;
		case SUCCESS:
			errorInfo = "success";
			break;
		case E_STATE_RECODING:
			errorInfo = "";
			break;
		case E_UNKOWN:
			errorInfo = "";
			break;
		}
		return errorInfo;
	}
}
