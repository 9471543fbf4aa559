// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

import java.util.List;

/**
 * @param <T> The request class.
 * @param <U> The record type.
 */
public abstract class IterNextAPIResponse<T, U> implements APIResponse<T>
{
	private List<U> recordList;
	private int records;

	public List<U> getRecordList()
	{
		return this.recordList;
	}

	public void setRecordList(final List<U> recordList)
	{
		this.recordList = recordList;
	}

	public int getRecords()
	{
		return this.records;
	}

	public void setRecords(final int records)
	{
		this.records = records;
	}
}
