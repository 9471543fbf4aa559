package com.soltevo.autozapi.server.iter;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.server.MultiAPIHandler;
import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.IterNextAPIRequest;
import com.soltevo.common.zapi.annotation.IterNextAPIResponse;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.springframework.core.GenericTypeResolver;

/**
 * Generic implementation for ITER NEXT API calls.
 *
 * @param <T> The Iter Next API Request
 * @param <S> The Iter Next API Response
 * @param <U> The Iter Record Type
 */
public class IterNextAPIHandler<T extends IterNextAPIRequest<S>, S extends IterNextAPIResponse<T, U>,
	U extends Serializable>
	implements MultiAPIHandler<T, S>
{
	@Inject private IteratorAPIHandlerSupport iteratorAPIHandlerSupport;

	private Collection<Class<? extends APIRequest<?>>> handledAPIRequestTypes;

	@SuppressWarnings("unchecked")
	@Override
	public S handleRequest(final T request)
	{
		// A null maximum returns every remaining record. The returned records are removed from the
		// iteration before the response is built.
		final List<U> records = this.iteratorAPIHandlerSupport.next(request.getTag(), request.getMaximum());
		// The response class is the first type argument that the concrete request class binds on
		// APIRequest.
		final Class<?> apiResponseClass = GenericTypeResolver
			.resolveTypeArguments(request.getClass(), APIRequest.class)[0];

		try
		{
			// Usage of instantiations in following lines is safe as the class hierarchies enforce
			// the correct generic type.
			final S response = (S) apiResponseClass.newInstance();
			response.setRecordList(records);
			// The count equals the list size, e.g. 10 when 10 of 25 remaining records were taken,
			// and 0 once the iteration is drained.
			response.setRecords(records.size());
			return response;
		}
		catch (InstantiationException e)
		{
			// If instantiation fails here, the records taken above are already gone from the
			// iteration.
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
