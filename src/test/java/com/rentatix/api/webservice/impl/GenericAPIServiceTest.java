package com.rentatix.api.webservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rentatix.api.GenericAPI;

import com.rentatix.api.webservice.CallService;

import de.obvara.tools.infoset.ElementTools;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.server.converter.SoapResult;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/**
 * The generic API service (SOAP) published through CXF in Jetty; a SOAP client's call
 * reaches the generic API: a declared method answers, a counted call comes back as the service's
 * fault (the licence refusal).
 */
class GenericAPIServiceTest {

	@Test
	void soapCallReachesGenericAPI() throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// The servlet's bus exists only once Jetty has initialized the servlet, so cxf.getBus() is
		// read only after server.start.
		CXFNonSpringServlet cxf = new CXFNonSpringServlet();
		context.addServlet(new ServletHolder(cxf), "/soap/*");
		server.setHandler(context);
		server.start();
		// the API's declared method, as the stage configures a declared API bean
		new GenericAPI().configure(ElementTools.parseElement("<object id='test.soap'>"
				+ "<method name='_OnHello'>'hello ' + name</method></object>"));
		GenericAPIServiceImpl service = new GenericAPIServiceImpl();
		service.setId("test.soap");
		service.start();
		try {
			JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
			factory.setBus(cxf.getBus());
			factory.setServiceClass(CallService.class);
			factory.setServiceBean(service);
			factory.setAddress("/call");
			factory.create();

			JaxWsProxyFactoryBean client = new JaxWsProxyFactoryBean();
			client.setServiceClass(CallService.class);
			client.setAddress("http://127.0.0.1:" + connector.getLocalPort() + "/soap/call");
			CallService proxy = (CallService) client.create();
			// the method's answer travels as a SOAP result
			Map args = new Map();
			args.put("name", "soap");
			assertEquals("hello soap", ((SoapResult) proxy.callArgs("_OnHello", args)).getValue());
			// the service's declared fault (the message of the licence refusal is not carried back)
			assertThrows(ServiceException.class, () -> proxy.call("hello"));
		} finally {
			// The service stops before the server that carries it.
			service.stop();
			server.stop();
		}
	}

}
