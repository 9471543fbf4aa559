package com.soltevo.autozapi.server;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.APIResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jetty.continuation.Continuation;
import org.springframework.core.GenericTypeResolver;

/**
 * Hands each API request to the {@link APIHandler} registered for its type. The request is kept as a
 * continuation attribute, so that a handler that suspends is called again with it on the resumed or
 * expired pass.
 */
public class ApiDispatcher
{
	private static final String REQUEST_ATTRIBUTE = ApiDispatcher.class.getName() + ".request";

	@Inject private Continuation continuation;
	@Inject private List<APIHandler<?, ?>> handlers;

	/**
	 * @param apiRequest The request read on the first pass.
	 * @return The handler's answer.
	 * @throws ApiExecutionException When no handler takes the request's type, or from the handler.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public APIResponse<?> invokeHandler(final APIRequest<?> apiRequest)
	{
		this.continuation.setAttribute(REQUEST_ATTRIBUTE, apiRequest);
		for (final APIHandler handler : this.handlers)
		{
			final Collection<?> types = handler instanceof MultiAPIHandler
				? ((MultiAPIHandler) handler).getHandledAPIRequestTypes()
				: Collections.singleton(GenericTypeResolver.resolveTypeArguments(handler.getClass(), APIHandler.class)[0]);
			if (types != null && types.contains(apiRequest.getClass()))
			{
				return handler.handleRequest(apiRequest);
			}
		}
		throw new ApiExecutionException("No API handler for request type " + apiRequest.getClass().getName(), null);
	}

	/**
	 * Calls the handler again with the request kept on the first pass.
	 *
	 * @return The handler's answer.
	 */
	public APIResponse<?> resumeHandler()
	{
		return this.invokeHandler((APIRequest<?>) this.continuation.getAttribute(REQUEST_ATTRIBUTE));
	}
}
