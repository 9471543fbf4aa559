package com.soltevo.autozapi.server.iter;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.server.MultiAPIHandler;
import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.IterEndAPIRequest;
import com.soltevo.common.zapi.annotation.IterEndAPIResponse;

import java.util.Collection;

import javax.inject.Inject;

import org.springframework.core.GenericTypeResolver;

/**
 * @param <T> The Iter End API Request Type
 * @param <S> The Iter End API Response Type
 */
public class IterEndAPIHandler<T extends IterEndAPIRequest<S>, S extends IterEndAPIResponse<T>>
	implements MultiAPIHandler<T, S>
{
	@Inject private IteratorAPIHandlerSupport iteratorAPIHandlerSupport;

	private Collection<Class<? extends APIRequest<?>>> handledAPIRequestTypes;

	@SuppressWarnings("unchecked")
	@Override
	public S handleRequest(final T request)
	{
		// The iteration is removed first. An unknown, ended or expired tag throws here, so no
		// response object is built.
		this.iteratorAPIHandlerSupport.end(request.getTag());

		// The response class is the first type argument that the concrete request class binds on
		// APIRequest. The request class must declare it concretely for this to resolve.
		final Class<?> apiResponseClass = GenericTypeResolver
			.resolveTypeArguments(request.getClass(), APIRequest.class)[0];

		try
		{
			// This needs an accessible no-arg constructor. Reflection failures are wrapped in
			// ApiExecutionException.
			return (S) apiResponseClass.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new ApiExecutionException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new ApiExecutionException(e);
		}
	}

	/**
	 * Set the API Request types handled by this handler.
	 *
	 * @param handledAPIRequestTypes Set the handledAPIRequestTypes.  A null value will clear the previous setting.
	 */
	public void setHandledAPIRequestTypes(
		final Collection<Class<? extends APIRequest<?>>> handledAPIRequestTypes)
	{
		this.handledAPIRequestTypes = handledAPIRequestTypes;
	}

	@Override
	public Collection<Class<? extends APIRequest<?>>> getHandledAPIRequestTypes()
	{
		return this.handledAPIRequestTypes;
	}
}
