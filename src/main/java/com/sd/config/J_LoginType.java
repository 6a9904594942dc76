/*
 * String codes "0" to "3" for each login method.
 */
package com.sd.config;

public interface J_LoginType {
    String TEL = "0" ;
    String WECHAT = "1" ;
    String QQ = "2" ;
    String TELANDCODE = "3";
}
