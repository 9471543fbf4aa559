package com.soltevo.autozapi.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The caller's part: Jetty with a Spring DispatcherServlet on example.xml, which imports the framework's
 * autozapi-server.xml and maps the example's handler at /api.
 */
public final class ExampleServer
{
	private ExampleServer()
	{
	}

	/**
	 * @param args The port, 8080 when none is given.
	 * @throws Exception When Jetty or the Spring context fails to start.
	 */
	public static void main(final String[] args) throws Exception
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "classpath:example.xml").join();
	}

	/**
	 * @param port                  The port, 0 for a free one.
	 * @param contextConfigLocation The Spring XML of the servlet's context.
	 * @return The started server.
	 * @throws Exception When Jetty or the Spring context fails to start.
	 */
	public static Server start(final int port, final String contextConfigLocation) throws Exception
	{
		final Server server = new Server(port);
		final ServletContextHandler context = new ServletContextHandler();
		final ServletHolder servlet = context.addServlet(DispatcherServlet.class, "/");
		servlet.setInitParameter("contextConfigLocation", contextConfigLocation);
		servlet.setAsyncSupported(true);
		servlet.setInitOrder(1);
		server.setHandler(context);
		server.start();
		return server;
	}
}
