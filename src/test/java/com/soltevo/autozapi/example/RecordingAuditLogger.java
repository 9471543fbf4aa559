/*
 * Records each audit callback as a line of text in a queue, so tests can check which calls the
 * framework made and in what order. The queue is thread-safe, so the request thread can add lines
 * while the test thread polls.
 */
package com.soltevo.autozapi.example;

import com.google.common.io.CharStreams;
import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.server.audit.ApiAuditLogger;
import com.soltevo.common.zapi.annotation.APIRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A caller's own audit logger, for the tests: each call becomes a line in {@link #calls}.
 */
public class RecordingAuditLogger implements ApiAuditLogger
{
	/**
	 * Package-private so that tests in the same package can read it directly.
	 */
	final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

	@Override
	public void logAPIRequest(final APIRequest<?> apiRequest)
	{
		this.calls.add("request " + apiRequest.getClass().getSimpleName());
	}

	@Override
	public void logUnknownAPIRequest(final InputStream apiRequest) throws IOException
	{
		// Reads the rest of the given stream as UTF-8 into one line, for example "unknown
		// <shop/>".
		this.calls.add("unknown " + CharStreams.toString(new InputStreamReader(apiRequest, StandardCharsets.UTF_8)));
	}

	@Override
	public void logAPIException(final ApiExecutionException apiException)
	{
		this.calls.add("exception " + apiException.getMessage());
	}

	@Override
	public void putContext(final String key, final String value)
	{
		this.calls.add(key + "=" + value);
	}

	@Override
	public void removeContext(final String key)
	{
		this.calls.add("remove " + key);
	}
}
