/*
 * Checked exception with a message and code, made by J_ClientApi for a non-success HTTP status
 * (the code is the status) or for a reply whose rc is 500.
 */
package com.sd.exception;

public class J_ServerErrorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public String causeMsg = null;
	public int causeCode = 0;

	public J_ServerErrorException(String error)
	{
		super(error);
		causeMsg = error;
	}

	public J_ServerErrorException(String error, int causeCode)
	{
		super(error);
		causeMsg = error;
		this.causeCode = causeCode;
	}

	public String getCauseMsg()
	{
		return causeMsg;
	}

	@Override
	public String getMessage()
	{
		return causeMsg;
	}

	public int getCauseCode()
	{
		return causeCode;
	}

}
