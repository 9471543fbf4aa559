package com.soltevo.autozapi.server.audit;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.common.zapi.annotation.APIRequest;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

/**
 * Audit logger that discards all entries.
 * Every method keeps no state and throws nothing, so this can be injected wherever an
 * ApiAuditLogger is required but no audit output is wanted.
 */
class NoOpApiAuditLogger implements ApiAuditLogger
{
	@Override
	public void logAPIRequest(final APIRequest<?> apiRequest) throws XMLStreamException
	{
		// Empty body
	}

	@Override
	public void logUnknownAPIRequest(final InputStream apiRequest) throws IOException
	{
		// Empty body
	}

	@Override
	public void logAPIException(final ApiExecutionException apiException)
	{
		// Empty body
	}

	@Override
	public void putContext(final String key, final String value)
	{
		// Empty body
	}

	@Override
	public void removeContext(final String key)
	{
		// Empty body
	}
}
