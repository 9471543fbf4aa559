/*
 * Tests the tag bookkeeping of IteratorAPIHandlerSupport directly, without a server. Records come
 * out in order and are removed as they are taken. An unknown or ended tag fails with an
 * ApiExecutionException that carries the invalid-tag code and message.
 */
package com.soltevo.autozapi.server.iter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.common.zapi.annotation.ErrorCode;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class IteratorAPIHandlerSupportTest
{
	/**
	 * JUnit creates a new instance for each test method, so every test starts with an empty
	 * support.
	 */
	private final IteratorAPIHandlerSupport support = new IteratorAPIHandlerSupport();

	@Test
	public void nextTakesRecordsInOrderAndRemovesThem()
	{
		final String tag = this.support.start(Arrays.asList("a", "b", "c", "d"));
		assertEquals(Arrays.asList("a", "b"), this.support.next(tag, 2));
		// A maximum of zero takes nothing and leaves c and d in place.
		assertEquals(Collections.emptyList(), this.support.next(tag, 0));
		assertEquals(Arrays.asList("c", "d"), this.support.next(tag, null));
		// Once the records are used up, the tag still answers with an empty list until it is
		// ended.
		assertEquals(Collections.emptyList(), this.support.next(tag, null));
	}

	@Test
	public void unknownOrEndedTagFailsWithInvalidTagCode()
	{
		final String tag = this.support.start(Collections.singletonList("a"));
		this.support.end(tag);
		assertInvalidTag(tag, 13001, () -> this.support.next(tag, null));
		assertInvalidTag(tag, 13001, () -> this.support.end(tag));

		// Replacing the error code changes only the code reported. The message stays "Invalid
		// iterator tag: " followed by the tag.
		this.support.setInvalidTagErrorCode(new ErrorCode()
		{
			@Override
			public boolean isCode(final int code)
			{
				return code == 42;
			}

			@Override
			public String getName()
			{
				return "EOTHER";
			}

			@Override
			public int getCode()
			{
				return 42;
			}
		});
		// A tag that was never started fails the same way as one that was ended.
		assertInvalidTag("never", 42, () -> this.support.next("never", 1));
	}

	private static void assertInvalidTag(final String tag, final int code, final ThrowingRunnable call)
	{
		final ApiExecutionException e = assertThrows(ApiExecutionException.class, call);
		assertEquals(code, e.getErrorCode().getCode());
		assertEquals("Invalid iterator tag: " + tag, e.getMessage());
	}
}
