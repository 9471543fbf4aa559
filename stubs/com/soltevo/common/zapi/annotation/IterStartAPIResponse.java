// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

public abstract class IterStartAPIResponse<T> implements APIResponse<T>
{
	private String tag;
	private int records;

	public String getTag()
	{
		return this.tag;
	}

	public void setTag(final String tag)
	{
		this.tag = tag;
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
