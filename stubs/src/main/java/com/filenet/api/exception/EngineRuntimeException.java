// Stand-in for the content engine's com.filenet.api.exception.EngineRuntimeException (outside code that cannot be had here).
package com.filenet.api.exception;

public class EngineRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	private final ExceptionCode code;

	public EngineRuntimeException(ExceptionCode code, Object... args)
	{
		super(code.message(args));
		this.code = code;
	}

	public ExceptionCode getExceptionCode()
	{
		return code;
	}
}
