package com.belroria.roadleader.bean;

/**
 * 红包成长值等级
 */
public class RedPacketGradeBean {

	/**
	 * 军务名称
	 */
	public String leaveName;

	/**
	 * 军务级别
	 */
	public String leaveNo;

	/**
	 * 每日领取红包次数
	 */
	public int receiveRedPacketTimes;

	/**
	 * 抢红包上限额度（元）
	 */
	public int moneyUpgrade;

	/**
	 * 偷包次数
	 */
	public int stealTimes;

	/**
	 * 油卡额度（元）
	 */
	public int oilCardUpgrade;
}
