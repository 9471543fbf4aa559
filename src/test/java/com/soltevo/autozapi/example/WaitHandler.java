package com.soltevo.autozapi.example;

import com.soltevo.autozapi.example.ExampleApi.Wait;
import com.soltevo.autozapi.example.ExampleApi.WaitResponse;
import com.soltevo.autozapi.server.APIHandler;

import javax.inject.Inject;

import org.eclipse.jetty.continuation.Continuation;

/**
 * Suspends the call on its first pass and answers once the continuation's timeout has expired.
 */
public class WaitHandler implements APIHandler<Wait, WaitResponse>
{
	@Inject private Continuation continuation;

	@Override
	public WaitResponse handleRequest(final Wait request)
	{
		if (this.continuation.isInitial())
		{
			this.continuation.setTimeout(request.getMillis());
			this.continuation.suspend();
			this.continuation.undispatch();
		}
		return new WaitResponse(this.continuation.isExpired());
	}
}
