/*
 * Holds a user id and phone number, set once in the constructor and read by no method here.
 */
package com.belroria.roadleader.view.webview;

/**
 * 登录后传给网页的用户信息（转成 JSON）
 */
public class BrowserUserBean {
    private String userid;
    private String tel;

    public BrowserUserBean(String userid, String tel) {
        this.userid = userid;
        this.tel = tel;
    }
}
