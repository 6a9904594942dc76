/*
 * Checked exception holding a message and an integer code that stays 0 unless the two-argument
 * constructor sets it; getMessage and getCauseMsg both return the public causeMsg field.
 */
package com.sd.exception;

public class J_NoPermissionException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public String causeMsg = null;
	public int causeCode = 0;
	
	public J_NoPermissionException(String error)
	{
		super(error);
		causeMsg = error;
	}
	
	public J_NoPermissionException(String error, int causeCode)
	{
		super(error);
		causeMsg = error;
		this.causeCode = causeCode;
	}
	
	public String getCauseMsg()
	{
		return causeMsg;
	}
	
	public String getMessage()
	{
		return causeMsg;
	}
	
	public int getCauseCode()
	{
		return causeCode;
	}
	
}
