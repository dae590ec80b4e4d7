package com.rentatix.api.embedded.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.GenericAPI;
import com.rentatix.api.GenericAPIRegistry;
import com.rentatix.api.http.CodeExitServlet;
import com.rentatix.api.http.GenericAPIServlet;
import com.rentatix.uls.servlet.application.DocumentUploadServlet;

import de.obvara.tools.bean.BeanContainer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Embeds the stage in Jetty as a web application would: StageInitializer starts the stage headless,
 * the generic API servlet and the XML-RPC servlet reach the API the stage's instrument declares,
 * and the upload servlet runs its JavaScript code exit. Service calls end in the licence refusal (no licence here).
 */
class EmbeddedStageServletTest {

	/**
	 * A webapp class loader the initializer can extend (like the container's own).
	 */
	static class WebappLoader extends URLClassLoader {
		WebappLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		@Override
		public void addURL(URL url) {
			super.addURL(url);
		}
	}

	private static String[] request(String url, String method, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
		}
		int status = con.getResponseCode();
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(text);
		}
		return new String[] { String.valueOf(status), text.toString(StandardCharsets.UTF_8) };
	}

	@Test
	void stageServesRequestsInJetty(@TempDir Path dir) throws Exception {
		Path web = Files.createDirectories(dir.resolve("web"));
		Path instrument = Files.createDirectories(web.resolve("instruments/test.api"));
		Files.writeString(instrument.resolve("instrument.xml"),
				"<instrument id='test.api'><extension point='de.obvara.claptz.beans'>"
						+ "<object bean-id='testApi' class='" + GenericAPI.class.getName() + "' id='test.http'>"
						+ "<method name='_OnHello'>'hello ' + name</method></object>"
						+ "</extension></instrument>");
		Files.createDirectories(web.resolve("lib"));

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.setResourceBase(web.toString());
		context.setClassLoader(new WebappLoader(getClass().getClassLoader()));
		context.setInitParameter("de.obvara.claptz.basedir", web.toString());
		context.setInitParameter("de.obvara.claptz.stage-profiledir", dir.resolve("profile").toString());
		context.setInitParameter("de.obvara.claptz.stage-instrument-strict-loading", "false");
		context.addEventListener(new StageInitializer());

		ServletHolder api = context.addServlet(GenericAPIServlet.class, "/api/*");
		api.setInitParameter(GenericAPIServlet.INITPARAM_ID, "test.http");
		api.setInitOrder(1);
		ServletHolder xmlrpc = context.addServlet(com.rentatix.api.xmlrpc.GenericAPIServlet.class, "/xmlrpc");
		xmlrpc.setInitParameter(com.rentatix.api.xmlrpc.GenericAPIServlet.INITPARAM_ID, "test.http");
		xmlrpc.setInitOrder(1);
		ServletHolder upload = context.addServlet(DocumentUploadServlet.class, "/upload/*");
		upload.setInitParameter("tempdir", dir.toString());
		upload.setInitParameter("errorFunctor", "<exit type='javascript'><![CDATA["
				+ "'refused: ' + _exception.getMessage()]]></exit>");
		upload.setInitOrder(2);
		server.setHandler(context);
		server.start();
		try {
			String base = "http://127.0.0.1:" + connector.getLocalPort();
			// the stage was started by the listener and installed the webapp's instrument
			GenericAPI declared = BeanContainer.get().lookupBean("testApi", GenericAPI.class);
			assertNotNull(declared);
			assertEquals(declared, GenericAPIRegistry.get().lookupGenericAPI("test.http"));

			// a declared method: its code exit answers ("_On" methods are not counted)
			String[] answer = request(base + "/api/_OnHello?name=jetty", "GET", null);
			assertEquals("200", answer[0], answer[1]);
			assertEquals("hello jetty", answer[1].trim());
			answer = request(base + "/xmlrpc", "POST", ("<?xml version='1.0'?><methodCall><methodName>callArgs</methodName>"
					+ "<params><param><value>_OnHello</value></param><param><value><struct><member><name>name</name>"
					+ "<value>rpc</value></member></struct></value></param></params></methodCall>").getBytes(StandardCharsets.UTF_8));
			assertTrue(answer[1].contains("<string>hello rpc</string>"), answer[1]);

			// a call is counted against the licence: refused here
			answer = request(base + "/api/hello?name=jetty", "GET", null);
			assertEquals("500", answer[0]);
			assertTrue(answer[1].contains("licen"), answer[1]);

			// the same API over XML-RPC: the refusal comes back as a fault
			answer = request(base + "/xmlrpc", "POST", ("<?xml version='1.0'?><methodCall><methodName>call</methodName>"
					+ "<params><param><value><string>hello</string></value></param></params></methodCall>")
							.getBytes(StandardCharsets.UTF_8));
			assertEquals("200", answer[0], answer[1]);
			assertTrue(answer[1].contains("<fault>") && answer[1].contains("licen"), answer[1]);

			// the upload servlet hands the refusal to its error code exit, which answers
			answer = request(base + "/upload/note.txt", "POST", "some text".getBytes(StandardCharsets.UTF_8));
			assertEquals("200", answer[0], answer[1]);
			assertTrue(answer[1].startsWith("refused: "), answer[1]);
		} finally {
			server.stop();
		}
	}

	/**
	 * The init code exit of a code exit servlet runs when Jetty initializes it: what it leaves in
	 * the servlet context is there for the first request.
	 */
	@Test
	void codeExitServletRunsItsInitCodeExit() throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		ServletHolder exit = context.addServlet(CodeExitServlet.class, "/exit/*");
		exit.setInitParameter(CodeExitServlet.INITPARAM_INITFUNCTOR, "<exit type='javascript'><![CDATA["
				+ "_servlet.getServletContext().setAttribute('greeting', 'hello')]]></exit>");
		exit.setInitParameter(CodeExitServlet.INITPARAM_SERVICEFUNCTOR, "<exit type='javascript'><![CDATA["
				+ "'' + _servlet.getServletContext().getAttribute('greeting')]]></exit>");
		exit.setInitOrder(1);
		server.setHandler(context);
		server.start();
		try {
			String[] answer = request("http://127.0.0.1:" + connector.getLocalPort() + "/exit/x", "GET", null);
			assertEquals("200", answer[0], answer[1]);
			assertEquals("hello", answer[1].trim());
		} finally {
			server.stop();
		}
	}

}
