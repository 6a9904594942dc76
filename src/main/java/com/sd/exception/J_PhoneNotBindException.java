/*
 * Checked exception with a message and integer code; J_ClientApi.processResponse throws it with
 * code 201 and the reply's des text, and the catch there passes it to onFailed.
 */
package com.sd.exception;

public class J_PhoneNotBindException extends Exception
{
	private static final long serialVersionUID = 1L;

	public String causeMsg = null;
	public int causeCode = 0;

	public J_PhoneNotBindException(String error)
	{
		super(error);
		causeMsg = error;
	}

	public J_PhoneNotBindException(String error, int causeCode)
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
