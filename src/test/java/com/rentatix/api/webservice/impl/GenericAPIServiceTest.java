package com.rentatix.api.webservice.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rentatix.api.webservice.CallService;

import de.obvara.web.service.api.ServiceException;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/**
 * Job 30 (SOAP): the generic API service published through CXF in Jetty; a SOAP client's call
 * reaches the generic API and comes back as the service's fault (the licence refusal).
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
		CXFNonSpringServlet cxf = new CXFNonSpringServlet();
		context.addServlet(new ServletHolder(cxf), "/soap/*");
		server.setHandler(context);
		server.start();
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
			// the service's declared fault (the message of the licence refusal is not carried back)
			assertThrows(ServiceException.class, () -> proxy.call("hello"));
		} finally {
			service.stop();
			server.stop();
		}
	}

}
