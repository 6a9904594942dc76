/*
 * Defines numeric recording result codes and maps a code to text; only SUCCESS yields "success",
 * and every other code, listed or not, returns an empty string.
 */
package com.belroria.roadleader.utils.interphone;

import android.content.Context;

public class RecorderUtilsErrorCode {
	public static final int SUCCESS = 1000;// "成功";
	public static final int E_NOSDCARD = 1001;// "没有sdcard卡";
	public static final int E_STATE_RECODING = 1002;// "正在录音中";
	public static final int E_UNKOWN = 1003;// "录音失败";

	public static String getErrorInfo(Context context, int code) {
		String info = "";
		switch (code) {
		case SUCCESS:
			info = "success";
			break;
		case E_NOSDCARD:

			break;

		case E_STATE_RECODING:

			break;
		default:

			break;
		}
		return info;
	}
}
