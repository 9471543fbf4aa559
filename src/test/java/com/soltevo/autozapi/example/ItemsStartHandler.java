/*
 * Supplies the records of a new iteration by splitting the request's text into words. Keeping the
 * iteration and answering with its tag and count are left to IterStartAPIHandler.
 */
package com.soltevo.autozapi.example;

import com.soltevo.autozapi.example.ExampleApi.ItemsStart;
import com.soltevo.autozapi.example.ExampleApi.ItemsStartResponse;
import com.soltevo.autozapi.server.iter.IterStartAPIHandler;

import java.util.Arrays;
import java.util.List;

/**
 * Starts an iteration over the words of the request's text.
 */
public class ItemsStartHandler extends IterStartAPIHandler<ItemsStart, ItemsStartResponse, String>
{
	@Override
	protected List<String> getRecordList(final ItemsStart request)
	{
		// Trimming first stops leading spaces from producing an empty first word, so " apple
		// pear" gives [apple, pear]. An empty text still gives one empty word.
		return Arrays.asList(request.getText().trim().split("\\s+"));
	}
}
