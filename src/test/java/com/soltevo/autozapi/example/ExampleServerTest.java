/*
 * Runs the example server on a free port and talks to it over HTTP. It checks the iterator
 * lifecycle, the error answers, a suspended call that expires, the Connection header switch, the
 * handler's running state and the calls a caller's own audit logger receives. The class shares one
 * server. Tests that need a different Spring context, or that must stop a server, start their own
 * and stop it themselves. Requests are POSTs of an XML body to /api, and answers are read back
 * whole as UTF-8 text.
 */
package com.soltevo.autozapi.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.io.CharStreams;
import com.soltevo.autozapi.server.zapi.ZapiRequestHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class ExampleServerTest
{
	/**
	 * Shared by all tests, so any state changed on its handler must be put back, as the Connection
	 * test does in its finally block.
	 */
	private static Server server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = ExampleServer.start(0, "classpath:example.xml");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	@Test
	public void iteratorStartNextEnd() throws Exception
	{
		// Three words give records="3". The tag is chosen by the server, so the pattern captures
		// it instead of comparing it.
		final HttpURLConnection start = post(server, "<itemsStart intent=\"browse\" app=\"curl\">apple pear plum</itemsStart>");
		final Matcher started = Pattern.compile("<response tag=\"(.+)\" records=\"3\"></response>").matcher(answer(start));
		assertTrue(started.matches());
		assertEquals("application/xml", start.getContentType());
		final String tag = started.group(1);

		// A maximum of 2 takes apple and pear and removes them, which leaves only plum.
		assertEquals("<response records=\"2\"><record>apple</record><record>pear</record></response>",
			call(server, "<itemsNext tag=\"" + tag + "\" maximum=\"2\"/>"));
		// A maximum of 0 returns no records and leaves plum in place.
		assertEquals("<response records=\"0\"></response>", call(server, "<itemsNext tag=\"" + tag + "\" maximum=\"0\"/>"));
		// With no maximum, every remaining record is returned.
		assertEquals("<response records=\"1\"><record>plum</record></response>", call(server, "<itemsNext tag=\"" + tag + "\"/>"));
		assertEquals("<response></response>", call(server, "<itemsEnd tag=\"" + tag + "\"/>"));
		// After end the tag is gone, so a second end fails with the invalid-tag error and code
		// 13001.
		assertEquals("<error code=\"13001\" name=\"EAPIERROR\">Invalid iterator tag: " + tag + "</error>",
			call(server, "<itemsEnd tag=\"" + tag + "\"/>"));
	}

	@Test
	public void badTagIsAnsweredWithInvalidTagError() throws Exception
	{
		assertEquals("<error code=\"13001\" name=\"EAPIERROR\">Invalid iterator tag: nope</error>",
			call(server, "<itemsNext tag=\"nope\"/>"));
	}

	@Test
	public void unreadableRequestIsAnsweredWithOneLineError() throws Exception
	{
		// Both a parse error and an unknown root element reach the answer without an error code,
		// so the error element has no attributes.
		assertEquals("<error>ParseError at [row,col]:[1,12] Message: "
			+ "XML document structures must start and end within the same entity.</error>", call(server, "<itemsStart"));
		assertEquals("<error>Unknown API request shop</error>", call(server, "<shop/>"));
	}

	@Test
	public void suspendedCallIsAnsweredWhenItExpires() throws Exception
	{
		final long started = System.nanoTime();
		// The wait suspends for 300 ms and is answered on the expired pass with expired="true".
		assertEquals("<response expired=\"true\"></response>", call(server, "<wait millis=\"300\"/>"));
		// The elapsed time shows that the answer came only after the timeout.
		assertTrue(System.nanoTime() - started >= TimeUnit.MILLISECONDS.toNanos(300));
	}

	@Test
	public void connectionCloseWithoutPersistentConnections() throws Exception
	{
		final ZapiRequestHandler handler = springContext(server).getBean("/api", ZapiRequestHandler.class);
		// With persistent connections on, the answer sets no Connection header.
		assertNull(post(server, "<shop/>").getHeaderField("Connection"));
		handler.setUseHttpPersistentConnections(false);
		try
		{
			assertEquals("close", post(server, "<shop/>").getHeaderField("Connection"));
		}
		finally
		{
			// Restores the default so that later tests on the shared server see it unchanged.
			handler.setUseHttpPersistentConnections(true);
		}
	}

	@Test(timeout = 20000)
	public void handlerRunsWhileItsContextIsUp() throws Exception
	{
		// A separate server, since stopping the shared one would break the other tests.
		final Server own = ExampleServer.start(0, "classpath:example.xml");
		final ZapiRequestHandler handler = springContext(own).getBean("/api", ZapiRequestHandler.class);
		assertTrue(handler.isRunning());
		own.stop();
		assertFalse(handler.isRunning());
	}

	@Test
	public void callersAuditLoggerReceivesTheCalls() throws Exception
	{
		// This context holds a RecordingAuditLogger bean, and the assertions below read its queue.
		final Server own = ExampleServer.start(0, "classpath:recording-audit.xml");
		try
		{
			final RecordingAuditLogger logger = springContext(own).getBean(RecordingAuditLogger.class);
			call(own, "<itemsStart intent=\"browse\" app=\"curl\">apple</itemsStart>");
			assertCalls(logger, "intent=browse", "app=curl", "request ItemsStart", "remove intent", "remove app");
			call(own, "<itemsNext tag=\"nope\"/>");
			// A request without intent or app still produces both context puts, each with an empty
			// value.
			assertCalls(logger, "intent=", "app=", "request ItemsNext", "exception Invalid iterator tag: nope",
				"remove intent", "remove app");
			call(own, "<wait millis=\"10\"/>");
			// The suspended first pass removes the context as well as the expired pass that answers.
			assertCalls(logger, "intent=", "app=", "request Wait", "remove intent", "remove app", "remove intent", "remove app");
			call(own, "<shop/>");
			// An unreadable body is logged as its raw text. No context puts come before it,
			// because intent and app were never read.
			assertCalls(logger, "unknown <shop/>", "exception Unknown API request shop", "remove intent", "remove app");
		}
		finally
		{
			own.stop();
		}
	}

	private static void assertCalls(final RecordingAuditLogger logger, final String... expected) throws InterruptedException
	{
		for (final String call : expected)
		{
			// Each expected line must arrive within five seconds. poll returns null on timeout,
			// which fails the comparison, and any extra lines stay queued and would fail the next
			// check.
			assertEquals(call, logger.calls.poll(5, TimeUnit.SECONDS));
		}
	}

	private static ApplicationContext springContext(final Server server) throws ServletException
	{
		// The first servlet of the context is the DispatcherServlet that ExampleServer.start
		// added, and its web application context holds the handler beans.
		return ((DispatcherServlet) ((ServletContextHandler) server.getHandler()).getServletHandler().getServlets()[0]
			.getServlet()).getWebApplicationContext();
	}

	private static HttpURLConnection post(final Server server, final String body) throws IOException
	{
		final HttpURLConnection connection = (HttpURLConnection) new URL(
			"http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api").openConnection();
		connection.setDoOutput(true);
		// Setting doOutput makes this a POST. The answer is fetched only when a header or the
		// input stream is asked for.
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return connection;
	}

	private static String answer(final HttpURLConnection connection) throws IOException
	{
		return CharStreams.toString(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
	}

	private static String call(final Server server, final String body) throws IOException
	{
		return answer(post(server, body));
	}
}
