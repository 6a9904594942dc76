/*
 * Contract for activities that can show a toast from text or an int id, and close themselves.
 */
package com.sd.activity;

/**
 * activity基础接口
 */
public interface J_IBase {

    /***
     * 显示toast，
     *
     * @param value
     */
    public void showToast(String value);

    public void showToast(int value);

    /**
     * finish self
     */
    public void finishSelf();

}
