package com.soltevo.autozapi.server.zapi;

import com.google.common.base.Strings;
import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.server.ApiDispatcher;
import com.soltevo.autozapi.server.audit.ApiAuditLogger;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.APIResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationThrowable;
import org.springframework.context.SmartLifecycle;
import org.springframework.util.Assert;
import org.springframework.web.HttpRequestHandler;

/**
 * Subclasses supply parsing, response writing and the content type. This class drives the
 * continuation passes, auditing and the per-thread audit context.
 */
public abstract class ZapiRequestHandler implements HttpRequestHandler, SmartLifecycle
{
	private static final NALogger logger = NALogger.getLogger(ZapiRequestHandler.class);

	/**
	 * True by default. When false, every response carries Connection: close.
	 */
	private boolean useHttpPersistentConnections = true;

	/** Size of buffer for log if the request content cannot be unmarshalled to an API type. */
	private int apiLoggingBufferSize;

	@Inject private Continuation continuation;
	@Inject private ApiDispatcher dispatcher;
	@Inject private ApiAuditLogger auditLogger;

	private boolean running;

	/**
	 * Holds the parsed request plus the intent and application name that go into the audit
	 * context.
	 */
	protected static class Request
	{
		final String intent;
		final String applicationName;
		final APIRequest<?> apiRequest;

		public Request(String intent, String applicationName, APIRequest<?> apiRequest)
		{
			this.intent = intent;
			this.applicationName = applicationName;
			this.apiRequest = apiRequest;
		}
	}

	/*
	 * Uses a Jetty Continuation to handle requests asynchronously:
	 * 1.  On the initial pass the request is read and the handler invoked.  If the handler suspends
	 * the continuation, this method exits without writing a response.
	 * 2.  On a resumed or expired pass the handler is resumed.
	 * Whenever the handler returns, the result is written immediately.
	 */
	@Override
	public void handleRequest(final HttpServletRequest servletRequest, final HttpServletResponse servletResponse)
		throws ServletException, IOException
	{
		APIResponse<?> apiResponse = null;
		ApiExecutionException apiException = null;

		/*
		 * The continuation state is only queried inside the try/catch which listens for ContinuationThrowables.
		 */
		try
		{
			if (this.continuation.isInitial())
			{
				// Create the input stream and mark it before the XML parser can get to it so that it can be untouched
				// for logging.  Keep a reference to the input stream so that it can be read back afterwards.
				InputStream requestContent = null;

				try
				{
					requestContent = new BufferedInputStream(servletRequest.getInputStream());
					// Reset can replay at most apiLoggingBufferSize bytes, which is 0 unless set.
					// If the parser reads further, the mark is invalid and the request is not replayed.
					requestContent.mark(this.apiLoggingBufferSize);
					final Request request = this.readZAPIRequest(requestContent, servletRequest);
					// The context is set before logAPIRequest so that entry already carries intent
					// and app. A null value is stored as an empty string.
					this.auditLogger.putContext(ApiAuditLogger.KEY_INTENT, Strings.nullToEmpty(request.intent));
					this.auditLogger.putContext(ApiAuditLogger.KEY_APP, Strings.nullToEmpty(request.applicationName));
					// Log the results of unmarshalling the request.  This is only done for the first pass
					// through this method, even if there are multiple passes to execute an APIRequest.
					this.auditLogger.logAPIRequest(request.apiRequest);
					// A suspend inside the handler surfaces as ContinuationThrowable, which the
					// outer catch turns into an early return without a response.
					apiResponse = this.dispatcher.invokeHandler(request.apiRequest);
				}
				catch (ApiExecutionException e)
				{
					apiException = e;
				}
				catch (Exception e)
				{
					// Reset the stream to the mark and then log it since it's not been parsed. If the parser read
					// past the mark's limit, the content cannot be replayed and only the error is answered.
					try
					{
						requestContent.reset();
						this.auditLogger.logUnknownAPIRequest(requestContent);
					}
					catch (IOException notReplayable)
					{
						// Not replayable: the error below is still answered.
					}
					// Newlines become spaces so the message stays on one line. A null message
					// becomes "Internal error".
					apiException = new ApiExecutionException(e.getLocalizedMessage() == null
						? "Internal error" : e.getLocalizedMessage().replace('\n', ' '), e);
					logger.debug("Exception unmarshalling request.", e);
				}
			}
			else
			{
				// A non-initial pass must be resumed or expired. Otherwise Assert.state throws
				// IllegalStateException.
				Assert.state(this.continuation.isResumed() || this.continuation.isExpired());
				try
				{
					apiResponse = this.dispatcher.resumeHandler();
				}
				catch (ApiExecutionException e)
				{
					apiException = e;
				}
			}
		}
		catch (final ContinuationThrowable c)
		{
			// Thrown when the handler suspends the continuation; the response is written on a later pass.
			// The context is removed so that this thread's next request is not audited with it.
			this.auditLogger.removeContext(ApiAuditLogger.KEY_INTENT);
			this.auditLogger.removeContext(ApiAuditLogger.KEY_APP);
			return;
		}

		// Performed even if there was an exception unmarshalling the request.  This means the thread completed
		// the current request.
		try
		{
			// The content type and Connection header are set before the body is written, because
			// headers cannot change once the response is committed.
			servletResponse.setContentType(this.getResponseContentType());
			if (!this.useHttpPersistentConnections)
			{
				servletResponse.setHeader("Connection", "close");
			}
			// The exception is audited only after the response is written, so a write failure
			// skips that audit entry.
			this.writeZAPIResponse(servletResponse.getOutputStream(), apiResponse, apiException);
			if (apiException != null)
			{
				this.auditLogger.logAPIException(apiException);
			}
		}
		catch (XMLStreamException e)
		{
			// Wrapped because this method may only throw ServletException or IOException.
			throw new IOException(e);
		}
		finally
		{
			// Remove values from the context for this thread
			this.auditLogger.removeContext(ApiAuditLogger.KEY_INTENT);
			this.auditLogger.removeContext(ApiAuditLogger.KEY_APP);
		}
	}

	protected abstract String getResponseContentType();

	protected abstract Request readZAPIRequest(InputStream requestContent, HttpServletRequest servletRequest)
		throws IOException, XMLStreamException;

	protected abstract void writeZAPIResponse(OutputStream outputStream, APIResponse<?> apiResponse,
		ApiExecutionException apiException) throws IOException, XMLStreamException;

	@Override
	public boolean isAutoStartup()
	{
		return true;
	}

	public void stop(final Runnable callback)
	{
		this.stop();
		// Spring waits for this callback during shutdown, so it must run after stopping.
		callback.run();
	}

	@Override
	public boolean isRunning()
	{
		return this.running;
	}

	@Override
	public void start()
	{
		logger.debug("start");
		this.running = true;
	}

	@Override
	public void stop()
	{
		logger.debug("stop");
		this.running = false;
	}

	public int getPhase()
	{
		// Highest phase: Spring starts this bean after all others and stops it before them.
		return Integer.MAX_VALUE;
	}

	/**
	 * @param useHttpPersistentConnections The {@link #useHttpPersistentConnections}.
	 */
	public void setUseHttpPersistentConnections(final boolean useHttpPersistentConnections)
	{
		this.useHttpPersistentConnections = useHttpPersistentConnections;
	}

	/**
	 * @param apiLoggingBufferSize The apiLoggingBufferSize.
	 */
	public void setApiLoggingBufferSize(final int apiLoggingBufferSize)
	{
		this.apiLoggingBufferSize = apiLoggingBufferSize;
	}
}
