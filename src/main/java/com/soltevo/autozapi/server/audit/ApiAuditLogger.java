package com.soltevo.autozapi.server.audit;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.common.zapi.annotation.APIRequest;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

/**
 * Interface to log API requests and their failures.
 */
public interface ApiAuditLogger
{
	/** Standard MDC key for intended operations. */
	String KEY_INTENT = "intent";
	/** Standard MDC key for calling applications. */
	String KEY_APP = "app";

	/**
	 * Log the information for a successfully unmarshalled API request.
	 * @param apiRequest A complete API request object.
	 * @throws XMLStreamException If the request cannot be marshalled to XML for logging
	 */
	void logAPIRequest(final APIRequest<?> apiRequest) throws XMLStreamException;

	/**
	 * Log the information for an API request that failed to unmarshall from the raw data.
	 * @param apiRequest The BufferedInputStream to obtain data from.
	 * @throws IOException If the source data hasn't been buffered properly
	 */
	void logUnknownAPIRequest(final InputStream apiRequest) throws IOException;

	/**
	 * Log an exception reported by an API handler.
	 * @param apiException Exception to log.
	 */
	void logAPIException(final ApiExecutionException apiException);

	/**
	 * Store the named information in the calling thread that will be logged for all operations in the same thread.
	 * @param key Name of the context information to store.
	 * @param value Context information to store.
	 */
	void putContext(String key, String value);

	/**
	 * Remove the named information from the current thread.
	 * @param key Name of the context information to store.
	 */
	void removeContext(String key);
}
