package com.soltevo.autozapi;

import com.soltevo.common.zapi.annotation.ErrorCode;

/**
 * Thrown when an API call fails. The error code, where there is one, goes into the error answer.
 */
public class ApiExecutionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public ApiExecutionException(final String message, final Throwable cause)
	{
		super(message, cause);
		this.errorCode = null;
	}

	public ApiExecutionException(final Throwable cause)
	{
		super(cause);
		this.errorCode = null;
	}

	public ApiExecutionException(final ErrorCode errorCode, final String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * @return The error code, or null when none was given.
	 */
	public ErrorCode getErrorCode()
	{
		return this.errorCode;
	}
}
