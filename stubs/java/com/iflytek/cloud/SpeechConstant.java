// Stand-in for the speech service's parameter names (the same names other callers pass as text).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String VOICE_NAME = "voice_name";
    public static final String STREAM_TYPE = "stream_type";
}
