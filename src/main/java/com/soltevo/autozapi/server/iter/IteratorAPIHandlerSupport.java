package com.soltevo.autozapi.server.iter;

import com.google.common.base.Objects;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.server.MsgKey;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.zapi.annotation.ErrorCode;

import java.io.Serializable;
import java.rmi.dgc.VMID;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.ThreadSafe;

/**
 * Iterator API Support
 * This class provides the functionality to manage iteration through
 * a set of API responses.
 */
@ThreadSafe
public class IteratorAPIHandlerSupport
{
	private static final NALogger logger = NALogger.getLogger(IteratorAPIHandlerSupport.class);

	/** The iterator map. Use a concurrent map to allow multiple client threads to dereference this. */
	private ConcurrentMap<String, ApiIteration<?>> iteratorMap = CacheBuilder.newBuilder()
		.expireAfterWrite(30, TimeUnit.MINUTES)
		.<String, ApiIteration<?>>build()
		.asMap();

	/**
	 * This is the default code for unknown or expired tags. It matches by number alone, so
	 * isCode(13001) is true whatever the name.
	 */
	private ErrorCode invalidTagErrorCode = new ErrorCode()
	{
		private static final int CODE = 13001;

		@Override
		public boolean isCode(int code)
		{
			return CODE == code;
		}

		@Override
		public String getName()
		{
			return "EAPIERROR";
		}

		@Override
		public int getCode()
		{
			return CODE;
		}
	};

	/**
	 * Configure the {@link ErrorCode} to use when an invalid iterator
	 * tag is passed in to {@link #end(String)} or {@link #next(String, Integer)}.
	 * If not specified, an EAPIERROR code (13001) is used.
	 *
	 * @param invalidTagErrorCode The invalidTagErrorCode.
	 */
	public void setInvalidTagErrorCode(final ErrorCode invalidTagErrorCode)
	{
		// Takes effect for every later end or next call on this instance.
		this.invalidTagErrorCode = invalidTagErrorCode;
	}

	/**
	 * Add the entries of the given map to the {@link #iteratorMap}. Typically, this is done
	 * in unit tests.
	 *
	 * @param iteratorMap The iterator map.
	 */
	public void setIteratorMap(final ConcurrentMap<String, ApiIteration<?>> iteratorMap)
	{
		// Adds to the existing cache instead of replacing it. Added entries also expire 30 minutes
		// after being written.
		this.iteratorMap.putAll(iteratorMap);
	}

	/**
	 * Get the iteratorMap.
	 * There should be normally no reason to call this from
	 * outside this class.
	 *
	 * @return The iterator map.
	 */
	protected ConcurrentMap<String, ApiIteration<?>> getIteratorMap()
	{
		return this.iteratorMap;
	}

	/**
	 * Call this for each iteration request. Contained within the start method is the
	 * logic to create a unique tag for the iteration request and store it within
	 * a cache table, which expires the ApiIteration object 30 minutes after its last
	 * update. Use the {@link ApiIteration#getResults()} to obtain the information
	 * remaining to be iterated through.
	 *
	 * @param results The result set that will be iterated through.
	 * @param <E>     The type of result from the API call that needs to be managed by the Iterator API.
	 * @return A unique iteration tag
	 */
	public <E extends Serializable> String start(final List<E> results)
	{
		// A fresh VMID string serves as the tag, so each start gets its own key even for equal
		// result lists.
		final ApiIteration<E> apiIteration = new ApiIteration<>(new VMID().toString(), results);
		this.iteratorMap.put(apiIteration.getTag(), apiIteration);
		logger.internalTrace("Added iterator tag %s with %d records to iterator map.",
			apiIteration.getTag(), apiIteration.getResults().size());

		return apiIteration.getTag();
	}

	/**
	 * Call this method to iterate to the next set of records.
	 *
	 * @param tag        The tag of the current iteration
	 * @param maxRecords The maximum number of records to return, or null for no limit.
	 * @param <E>        The type of result from the API call that needs to be managed by the Iterator API.
	 * @return The next set of records, whose size is &le; <code>maxRecords</code> (inclusive of zero).  Call the
	 * {@link #end(String)} method to destroy the iteration.
	 */
	public <E extends Serializable> List<E> next(final String tag, final Integer maxRecords)
	{
		// Throws with the invalid-tag code if the tag was never issued, was ended, or has expired.
		final ApiIteration<E> apiIteration = this.lookupIterator(tag);

		// Locking on the iteration keeps two concurrent next calls on one tag from taking the same
		// records.
		synchronized (apiIteration)
		{
			final List<E> remainingResults = apiIteration.getResults();
			// Example: with 25 remaining and maxRecords 10, records 0-9 are taken and 15 are left.
			// Null takes all 25, and 0 takes none. Clearing the view removes these records from
			// the list getResults returned.
			final List<E> subList = remainingResults.subList(0,
				Math.min(remainingResults.size(), Objects.firstNonNull(maxRecords, Integer.MAX_VALUE)));

			// Return a copy of the results
			final List<E> itemsToReturn = ImmutableList.copyOf(subList);

			// Remove items from the source list that are returned.  Effectively, we
			// want to update the list in place.
			subList.clear();

			// Make sure this is updated in the cache in case the apiIteration has been destroyed
			// after it had been obtained.
			this.iteratorMap.put(tag, apiIteration);

			// The re-put also restarts the 30-minute write expiry, so an iteration read at least
			// every 30 minutes stays alive.
			return itemsToReturn;
		}
	}

	/**
	 * Call this method to destroy the iteration.
	 *
	 * @param tag The tag of the current iteration
	 */
	public void end(final String tag)
	{
		// Removal and lookup happen in one step, so a second end for the same tag throws.
		final ApiIteration<?> it = this.iteratorMap.remove(tag);
		if (it == null)
		{
			throw new ApiExecutionException(this.invalidTagErrorCode, MsgKey.ITER_INVALID_TAG.localize(tag));
		}
		logger.internalTrace("Destroyed iterator with %d unread records for tag %s",
			it.getResults().size(), tag);
	}

	@SuppressWarnings("unchecked")
	private <E extends Serializable> ApiIteration<E> lookupIterator(final String tag)
	{
		// Unchecked cast: the element type is not verified, so a mismatched E shows up as a
		// ClassCastException where the records are used.
		final ApiIteration<E> it = (ApiIteration<E>) this.iteratorMap.get(tag);
		if (it == null)
		{
			throw new ApiExecutionException(this.invalidTagErrorCode, MsgKey.ITER_INVALID_TAG.localize(tag));
		}
		logger.internalTrace("Found iterator with %d records for tag %s", it.getResults().size(), tag);

		return it;
	}
}
