package com.soltevo.autozapi.server.iter;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.server.APIHandler;
import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.IterStartAPIRequest;
import com.soltevo.common.zapi.annotation.IterStartAPIResponse;

import java.io.Serializable;
import java.util.List;

import javax.inject.Inject;

import org.springframework.core.GenericTypeResolver;

/**
 * All API calls that use the Iterator API need to extend this class.
 *
 * @param <T> The Iter Start API Request Type
 * @param <S> The Iter Start API Response Type
 * @param <U> The Iter Record Type
 */
public abstract class IterStartAPIHandler<T extends IterStartAPIRequest<S, U>, S extends IterStartAPIResponse<T>,
	U extends Serializable>
	implements APIHandler<T, S>
{
	/**
	 * Injected by default. setIteratorAPIHandlerSupport and withIteratorAPIHandlerSupport replace
	 * the injected instance.
	 */
	@Inject private IteratorAPIHandlerSupport iteratorAPIHandlerSupport;

	/**
	 * Set a specific {@link IteratorAPIHandlerSupport}.
	 *
	 * @param iteratorAPIHandlerSupport The {@link IteratorAPIHandlerSupport}.
	 * @see #withIteratorAPIHandlerSupport(IteratorAPIHandlerSupport)
	 */
	public void setIteratorAPIHandlerSupport(final IteratorAPIHandlerSupport iteratorAPIHandlerSupport)
	{
		this.iteratorAPIHandlerSupport = iteratorAPIHandlerSupport;
	}

	/**
	 * Set a specific {@link IteratorAPIHandlerSupport} and return this
	 * object.
	 *
	 * @param iteratorAPIHandlerSupport The {@link IteratorAPIHandlerSupport}.
	 * @return This {@link IterStartAPIHandler} instance.
	 * @see #setIteratorAPIHandlerSupport(IteratorAPIHandlerSupport)
	 */
	public IterStartAPIHandler<T, S, U> withIteratorAPIHandlerSupport(
		final IteratorAPIHandlerSupport iteratorAPIHandlerSupport)
	{
		setIteratorAPIHandlerSupport(iteratorAPIHandlerSupport);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public S handleRequest(final T request)
	{
		// getRecordList runs once per start. The whole list is passed to the support's start, and
		// later next calls take their records from there.
		final List<U> recordList = this.getRecordList(request);
		// The tag is registered from here on. If building the response fails below, the iteration
		// stays in the map until the 30-minute expiry removes it.
		final String tag = this.iteratorAPIHandlerSupport.start(recordList);

		// The response class is the first type argument that the concrete request class binds on
		// APIRequest.
		final Class<?> apiResponseClass = GenericTypeResolver
			.resolveTypeArguments(request.getClass(), APIRequest.class)[0];

		try
		{
			// Usage of instantiations in following lines is safe as the class hierarchies enforce
			// the correct generic type.
			final S response = (S) apiResponseClass.newInstance();
			response.setTag(tag);
			// This reports the total count, e.g. 25, before any next call has consumed records.
			response.setRecords(recordList.size());
			return response;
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
	 * Implement this method to return the iterator's records.  This will only be called
	 * once at the beginning of iteration.  There is no option to
	 * ask for this information again without starting over.
	 *
	 * @param request The request originally issued.
	 * @return The records that will be iterated over.
	 */
	protected abstract List<U> getRecordList(T request);
}
