/*
 * Checked exception with a message and code, passed to onFailed with code 100 by J_ClientApi;
 * getMessage is inherited and returns the constructor's text.
 */
package com.sd.exception;

/**
 * 处理session超时异常
 */
public class J_SessionTimeoutException extends Exception
{
	private static final long serialVersionUID = 1L;

	public String causeMsg = null;
	public int causeCode = 0;

	public J_SessionTimeoutException(String msg)
	{
		super(msg);
		this.causeMsg = msg;
	}

	public J_SessionTimeoutException(String msg, int causeCode)
	{
		super(msg);
		causeMsg = msg;
		this.causeCode = causeCode;
	}

	public String getCauseMsg()
	{
		return causeMsg;
	}

	public int getCauseCode()
	{
		return causeCode;
	}

}
