package com.soltevo.autozapi.server.iter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of one iteration that are still to be returned, under its tag.
 *
 * @param <E> The record type
 */
public class ApiIteration<E extends Serializable>
{
	private final String tag;
	private final List<E> results;

	/**
	 * @param tag     The iteration's tag.
	 * @param results The records, copied so that they can be removed as they are returned.
	 */
	public ApiIteration(final String tag, final List<E> results)
	{
		this.tag = tag;
		this.results = new ArrayList<>(results);
	}

	public String getTag()
	{
		return this.tag;
	}

	/**
	 * @return The remaining records; removing from this list removes them from the iteration.
	 */
	public List<E> getResults()
	{
		return this.results;
	}
}
