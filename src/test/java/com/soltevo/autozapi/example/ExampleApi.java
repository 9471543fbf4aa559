/*
 * Declares the request and response pairs the example server speaks: a start, next and end trio
 * for iterating over string records, and a wait call. Each request names its response as a type
 * argument, which binds the pair together for the handlers and the dispatcher. The iterator
 * classes get their tag, maximum and record-count fields from the shared base classes, so the
 * subclasses here add only that binding.
 */
package com.soltevo.autozapi.example;

import com.soltevo.common.zapi.annotation.APIRequest;
import com.soltevo.common.zapi.annotation.APIResponse;
import com.soltevo.common.zapi.annotation.IterEndAPIRequest;
import com.soltevo.common.zapi.annotation.IterEndAPIResponse;
import com.soltevo.common.zapi.annotation.IterNextAPIRequest;
import com.soltevo.common.zapi.annotation.IterNextAPIResponse;
import com.soltevo.common.zapi.annotation.IterStartAPIRequest;
import com.soltevo.common.zapi.annotation.IterStartAPIResponse;

/**
 * The example's API calls: an iterator over the words of a text, and a wait that answers once its
 * timeout expires.
 */
public final class ExampleApi
{
	private ExampleApi()
	{
	}

	/**
	 * The text is split into words by ItemsStartHandler, and the String type argument makes those
	 * words the iteration's records.
	 */
	public static class ItemsStart implements IterStartAPIRequest<ItemsStartResponse, String>
	{
		private final String text;

		public ItemsStart(final String text)
		{
			this.text = text;
		}

		public String getText()
		{
			return this.text;
		}
	}

	public static class ItemsStartResponse extends IterStartAPIResponse<ItemsStart>
	{
	}

	public static class ItemsNext extends IterNextAPIRequest<ItemsNextResponse>
	{
	}

	public static class ItemsNextResponse extends IterNextAPIResponse<ItemsNext, String>
	{
	}

	public static class ItemsEnd extends IterEndAPIRequest<ItemsEndResponse>
	{
	}

	public static class ItemsEndResponse implements IterEndAPIResponse<ItemsEnd>
	{
	}

	public static class Wait implements APIRequest<WaitResponse>
	{
		private final long millis;

		/**
		 * The millis value becomes the continuation timeout on WaitHandler's first pass.
		 */
		public Wait(final long millis)
		{
			this.millis = millis;
		}

		public long getMillis()
		{
			return this.millis;
		}
	}

	public static class WaitResponse implements APIResponse<Wait>
	{
		private final boolean expired;

		public WaitResponse(final boolean expired)
		{
			this.expired = expired;
		}

		public boolean isExpired()
		{
			return this.expired;
		}
	}
}
