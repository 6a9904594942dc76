/*
 * Event object that carries a city name, which starts as the placeholder text "定位中".
 */
package com.belroria.roadleader.bean.eventbus;

/**
 * 位置信息
 *
 */
public class LocationEvent {
    public String cityName = "定位中";
}
