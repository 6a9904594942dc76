/*
 * Names the string rc codes in the server's JSON replies that processResponse in J_ClientApi
 * branches on.
 */
package com.sd.http;

public interface J_IStatus
{
	// 0:成功
	public final String SUCCESS = "0";
	// 100：会话超时
	public final String TIMEOUT = "100";
	// 200：其他
	public final String OTHER = "200";
	// 201：手机号未绑定
	public final String NO_BIND_PHONE = "201";
	// 500：服务器异常
	public final String ERROR = "500";
	
	// 1:升级
	public final String APP_UPGRADE_1 = "1";
	// 2:升级
	public final String APP_UPGRADE_2 = "2";
}
