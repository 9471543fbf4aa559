// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

public abstract class IterNextAPIRequest<S> implements APIRequest<S>
{
	private String tag;
	/** Null for all remaining records. */
	private Integer maximum;

	public String getTag()
	{
		return this.tag;
	}

	public void setTag(final String tag)
	{
		this.tag = tag;
	}

	public Integer getMaximum()
	{
		return this.maximum;
	}

	public void setMaximum(final Integer maximum)
	{
		this.maximum = maximum;
	}
}
