/*
 * Event object that carries one integer tab index, set by its constructor.
 */
package com.belroria.roadleader.bean.eventbus;

/**
 * 主页面TabHost中的index
 *
 */
public class MainTabIndex {
    public int index;

    public MainTabIndex(int index) {
        this.index = index;
    }
}
