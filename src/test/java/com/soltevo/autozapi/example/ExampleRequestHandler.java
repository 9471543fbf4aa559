/*
 * Turns the example's XML request bodies into API request objects and writes answers or failures
 * back as XML, as the codec under ZapiRequestHandler. Reading looks only at the root element. Its
 * name picks the request class, its intent and app attributes go into the Request wrapper, and any
 * other root name fails with an XMLStreamException. Writing emits a single element, error or
 * response, whose attributes depend on the type of response that came back.
 */
package com.soltevo.autozapi.example;

import com.soltevo.autozapi.ApiExecutionException;
import com.soltevo.autozapi.example.ExampleApi.ItemsEnd;
import com.soltevo.autozapi.example.ExampleApi.ItemsNext;
import com.soltevo.autozapi.example.ExampleApi.ItemsStart;
import com.soltevo.autozapi.example.ExampleApi.Wait;
import com.soltevo.autozapi.example.ExampleApi.WaitResponse;
import com.soltevo.autozapi.server.zapi.ZapiRequestHandler;
import com.soltevo.common.zapi.annotation.APIResponse;
import com.soltevo.common.zapi.annotation.IterNextAPIResponse;
import com.soltevo.common.zapi.annotation.IterStartAPIResponse;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Reads calls such as {@code <itemsNext intent="browse" app="curl" tag="..." maximum="2"/>} and answers
 * {@code <response ...>}, or {@code <error code="..." name="...">message</error>}.
 */
public class ExampleRequestHandler extends ZapiRequestHandler
{
	/**
	 * The factories are shared by all requests, and each call makes its own reader or writer from
	 * them.
	 */
	private static final XMLInputFactory INPUT_FACTORY = XMLInputFactory.newInstance();
	private static final XMLOutputFactory OUTPUT_FACTORY = XMLOutputFactory.newInstance();

	@Override
	protected String getResponseContentType()
	{
		return "application/xml";
	}

	@Override
	protected Request readZAPIRequest(final InputStream requestContent, final HttpServletRequest servletRequest)
		throws XMLStreamException
	{
		// The parser closes its input on a syntax error, but the framework then replays it for the audit.
		final XMLStreamReader reader = INPUT_FACTORY.createXMLStreamReader(new FilterInputStream(requestContent)
		{
			@Override
			public void close()
			{
				// Left open
			}
		});
		// nextTag moves to the root element and throws XMLStreamException on malformed input, for
		// example a body cut off after "<itemsStart".
		reader.nextTag();
		// A missing intent or app attribute comes back as null from getAttributeValue.
		final String intent = reader.getAttributeValue(null, "intent");
		final String app = reader.getAttributeValue(null, "app");
		switch (reader.getLocalName())
		{
			case "itemsStart":
				// getElementText reads all the text up to the end tag, so "apple pear plum"
				// arrives as one string.
				return new Request(intent, app, new ItemsStart(reader.getElementText()));
			case "itemsNext":
				final ItemsNext next = new ItemsNext();
				next.setTag(reader.getAttributeValue(null, "tag"));
				final String maximum = reader.getAttributeValue(null, "maximum");
				// An absent maximum stays null, which means all remaining records. A non-numeric
				// value makes Integer.valueOf throw NumberFormatException.
				next.setMaximum(maximum == null ? null : Integer.valueOf(maximum));
				return new Request(intent, app, next);
			case "itemsEnd":
				final ItemsEnd end = new ItemsEnd();
				end.setTag(reader.getAttributeValue(null, "tag"));
				return new Request(intent, app, end);
			case "wait":
				// A missing or non-numeric millis makes parseLong throw NumberFormatException.
				return new Request(intent, app, new Wait(Long.parseLong(reader.getAttributeValue(null, "millis"))));
			default:
				// The message names the element, so <shop/> is answered with "Unknown API request
				// shop".
				throw new XMLStreamException("Unknown API request " + reader.getLocalName());
		}
	}

	@Override
	protected void writeZAPIResponse(final OutputStream outputStream, final APIResponse<?> apiResponse,
		final ApiExecutionException apiException) throws XMLStreamException
	{
		final XMLStreamWriter writer = OUTPUT_FACTORY.createXMLStreamWriter(outputStream, "UTF-8");
		// A failure takes precedence: when an exception is given, the response is not written at
		// all.
		if (apiException != null)
		{
			writer.writeStartElement("error");
			// Without an error code only the message text is written, which gives the bare error
			// elements seen for parse errors.
			if (apiException.getErrorCode() != null)
			{
				writer.writeAttribute("code", String.valueOf(apiException.getErrorCode().getCode()));
				writer.writeAttribute("name", apiException.getErrorCode().getName());
			}
			writer.writeCharacters(apiException.getMessage());
		}
		else
		{
			writer.writeStartElement("response");
			// Start answers carry the new tag and the record count. Next answers carry the count
			// and one record element per record. Wait answers carry the expired flag. Any other
			// response, such as an end answer, is an empty response element.
			if (apiResponse instanceof IterStartAPIResponse)
			{
				writer.writeAttribute("tag", ((IterStartAPIResponse<?>) apiResponse).getTag());
				writer.writeAttribute("records", String.valueOf(((IterStartAPIResponse<?>) apiResponse).getRecords()));
			}
			else if (apiResponse instanceof IterNextAPIResponse)
			{
				final IterNextAPIResponse<?, ?> next = (IterNextAPIResponse<?, ?>) apiResponse;
				writer.writeAttribute("records", String.valueOf(next.getRecords()));
				for (final Object record : next.getRecordList())
				{
					writer.writeStartElement("record");
					// Records are written with String.valueOf, so a null record becomes the text
					// null.
					writer.writeCharacters(String.valueOf(record));
					writer.writeEndElement();
				}
			}
			else if (apiResponse instanceof WaitResponse)
			{
				writer.writeAttribute("expired", String.valueOf(((WaitResponse) apiResponse).isExpired()));
			}
		}
		// Closes whichever of error or response was opened above.
		writer.writeEndElement();
		writer.close();
	}
}
