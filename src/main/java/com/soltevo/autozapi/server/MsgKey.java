package com.soltevo.autozapi.server;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Keys of the messages in com/soltevo/autozapi/server/messages.properties.
 */
public enum MsgKey
{
	ITER_INVALID_TAG;

	/**
	 * @param args The values of the message's {0}, {1}, ... placeholders.
	 * @return The message text with the arguments filled in.
	 */
	public String localize(final Object... args)
	{
		return MessageFormat.format(ResourceBundle.getBundle("com.soltevo.autozapi.server.messages").getString(this.name()),
			args);
	}
}
