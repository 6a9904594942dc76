/*
 * Holds the strings one order card shows. A top band has status, title and icon plus a detail-page
 * link. A middle block has picture, name, price, unit and up to three numbered description pairs.
 * A bottom band has a time, its description, an action type and an alert message. Every field is a
 * String reached only through its own getter and setter, with no checks or conversions, so null
 * and empty values pass through as given.
 */
package com.belroria.roadleader.entity;

import org.json.JSONObject;

public class MyOrderEntity {

    // 订单编号
    private String ddh;

    // 最上层整个视图
    // 订单状态
    private String ordertop_status;

    private String ordertop_title;

    private String ordertop_icon;

    // 订单详情页url
    private String details_page_url;

    // 最中部（订单信息内容）

    private String ordercenter_pimg;

    private String ordercenter_name;

    private String ordercenter_price;

    /**
     * Stored apart from ordercenter_price, so the amount and its describing text are set and read
     * independently.
     */
    private String ordercenter_priceDesc;

    private String ordercenter_unit;

    /**
     * desckey and descvalue fields pair up by their numeric suffix, 1 to 3. Each half of a pair
     * has its own accessors, so nothing keeps a key and its value set together.
     */
    private String ordercenter_desckey1;

    private String ordercenter_descvalue1;

    private String ordercenter_desckey2;

    private String ordercenter_descvalue2;

    private String ordercenter_desckey3;

    private String ordercenter_descvalue3;

    // 最底部（订单操作按钮）

    private String orderbottom_time;

    /**
     * Pairs with orderbottom_time the way priceDesc pairs with price.
     */
    private String orderbottom_timeDesc;

    private String operation_type;// 按钮类型（取消 删除）

    private String alert_message;

    public String getOrderbottom_timeDesc() {
        return orderbottom_timeDesc;
    }

    public void setOrderbottom_timeDesc(String orderbottom_timeDesc) {
        this.orderbottom_timeDesc = orderbottom_timeDesc;
    }

    public MyOrderEntity(JSONObject json) {

    }

    /**
     * Returns the order number exactly as last set.
     */
    public String getDdh() {
        return ddh;
    }

    public void setDdh(String ddh) {
        this.ddh = ddh;
    }

    /**
     * Value half of the first description pair; its key is ordercenter_desckey1.
     */
    public String getOrdercenter_descvalue1() {
        return ordercenter_descvalue1;
    }

    public void setOrdercenter_descvalue1(String ordercenter_descvalue1) {
        this.ordercenter_descvalue1 = ordercenter_descvalue1;
    }

    public String getOrdercenter_price() {
        return ordercenter_price;
    }

    public void setOrdercenter_price(String ordercenter_price) {
        this.ordercenter_price = ordercenter_price;
    }

    public String getOrdercenter_desckey2() {
        return ordercenter_desckey2;
    }

    public void setOrdercenter_desckey2(String ordercenter_desckey2) {
        this.ordercenter_desckey2 = ordercenter_desckey2;
    }

    public String getOrdercenter_unit() {
        return ordercenter_unit;
    }

    public void setOrdercenter_unit(String ordercenter_unit) {
        this.ordercenter_unit = ordercenter_unit;
    }

    public String getOrdercenter_priceDesc() {
        return ordercenter_priceDesc;
    }

    public void setOrdercenter_priceDesc(String ordercenter_priceDesc) {
        this.ordercenter_priceDesc = ordercenter_priceDesc;
    }

    public String getOrderbottom_time() {
        return orderbottom_time;
    }

    public void setOrderbottom_time(String orderbottom_time) {
        this.orderbottom_time = orderbottom_time;
    }

    public String getOrdertop_status() {
        return ordertop_status;
    }

    public void setOrdertop_status(String ordertop_status) {
        this.ordertop_status = ordertop_status;
    }

    public String getOrdertop_icon() {
        return ordertop_icon;
    }

    public void setOrdertop_icon(String ordertop_icon) {
        this.ordertop_icon = ordertop_icon;
    }

    public String getOrdercenter_pimg() {
        return ordercenter_pimg;
    }

    public void setOrdercenter_pimg(String ordercenter_pimg) {
        this.ordercenter_pimg = ordercenter_pimg;
    }

    public String getOrdercenter_desckey1() {
        return ordercenter_desckey1;
    }

    public void setOrdercenter_desckey1(String ordercenter_desckey1) {
        this.ordercenter_desckey1 = ordercenter_desckey1;
    }

    public String getDetails_page_url() {
        return details_page_url;
    }

    public void setDetails_page_url(String details_page_url) {
        this.details_page_url = details_page_url;
    }

    /**
     * Value half of the second description pair, matching ordercenter_desckey2.
     */
    public String getOrdercenter_descvalue2() {
        return ordercenter_descvalue2;
    }

    public void setOrdercenter_descvalue2(String ordercenter_descvalue2) {
        this.ordercenter_descvalue2 = ordercenter_descvalue2;
    }

    public String getOrdercenter_name() {
        return ordercenter_name;
    }

    public void setOrdercenter_name(String ordercenter_name) {
        this.ordercenter_name = ordercenter_name;
    }

    public String getOrdertop_title() {
        return ordertop_title;
    }

    public void setOrdertop_title(String ordertop_title) {
        this.ordertop_title = ordertop_title;
    }

    public String getOrdercenter_desckey3() {
        return ordercenter_desckey3;
    }

    public void setOrdercenter_desckey3(String ordercenter_desckey3) {
        this.ordercenter_desckey3 = ordercenter_desckey3;
    }

    /**
     * Value half of the third description pair, matching ordercenter_desckey3.
     */
    public String getOrdercenter_descvalue3() {
        return ordercenter_descvalue3;
    }

    public void setOrdercenter_descvalue3(String ordercenter_descvalue3) {
        this.ordercenter_descvalue3 = ordercenter_descvalue3;
    }

    /**
     * Returns the action type string unchanged; any mapping to a button happens outside this
     * class.
     */
    public String getOperation_type() {
        return operation_type;
    }

    public void setOperation_type(String operation_type) {
        this.operation_type = operation_type;
    }

    public String getAlert_message() {
        return alert_message;
    }

    public void setAlert_message(String alert_message) {
        this.alert_message = alert_message;
    }

}
