// Stand-in for the maker's common library (com.soltevo.common), which can't be had.
package com.soltevo.common.zapi.annotation;

public abstract class IterEndAPIRequest<S> implements APIRequest<S>
{
	private String tag;

	public String getTag()
	{
		return this.tag;
	}

	public void setTag(final String tag)
	{
		this.tag = tag;
	}
}
