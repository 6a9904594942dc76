package com.belroria.roadleader.bean;

/**
 * 离开聊天室的通知
 */
public class LeaveChannelEvent {
}
