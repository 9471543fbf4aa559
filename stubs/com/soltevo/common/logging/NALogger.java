// Stand-in for the maker's common library (com.soltevo.common), which can't be had: logs through java.util.logging.
package com.soltevo.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class NALogger
{
	private final Logger logger;

	private NALogger(final Logger logger)
	{
		this.logger = logger;
	}

	public static NALogger getLogger(final Class<?> type)
	{
		return new NALogger(Logger.getLogger(type.getName()));
	}

	public void debug(final String message)
	{
		this.logger.fine(message);
	}

	public void debug(final String message, final Throwable thrown)
	{
		this.logger.log(Level.FINE, message, thrown);
	}

	/** Formats with {@link String#format} only when the finest level is logged. */
	public void internalTrace(final String format, final Object... args)
	{
		if (this.logger.isLoggable(Level.FINEST))
		{
			this.logger.finest(String.format(format, args));
		}
	}
}
