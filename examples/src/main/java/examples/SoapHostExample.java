package examples;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.api.webservice.CallService;
import com.rentatix.api.webservice.impl.GenericAPIServiceImpl;
import com.rentatix.claptz.stage.main.CommonStage;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Does the web service container's part for the SOAP service: starts the stage headless
 * (with the instruments of the class path and of the base directory, e.g. the API's methods),
 * then CXF publishes {@link GenericAPIServiceImpl} (generic API "SOAP") as {@link CallService} at
 * <code>http://127.0.0.1:&lt;port&gt;/soap/call</code> until the process is stopped. Usage:
 * <code>&lt;port&gt;</code>.
 */
public class SoapHostExample {

	public static void main(String[] args) throws Exception {
		// The stage is launched headless before Jetty, and the service is published only after it
		// is up.
		ContainerBuilder.create().setContainerClass(CommonStage.class).setInstrumentStrictLoading(false)
				.selectLaunchHeadless().launch();
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Binds the loopback interface only.
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.parseInt(args[0]));
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		CXFNonSpringServlet cxf = new CXFNonSpringServlet();
		context.addServlet(new ServletHolder(cxf), "/soap/*");
		server.setHandler(context);
		// Started before publishing; the factory below uses the servlet's bus.
		server.start();

		GenericAPIServiceImpl service = new GenericAPIServiceImpl();
		// "SOAP" is the generic API id the service runs under.
		service.setId("SOAP");
		service.start();
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(cxf.getBus());
		factory.setServiceClass(CallService.class);
		factory.setServiceBean(service);
		factory.setAddress("/call");
		factory.create();
		// getLocalPort reports the bound port, which is the system-chosen one when the argument is
		// 0.
		System.out.println("published http://127.0.0.1:" + connector.getLocalPort() + "/soap/call?wsdl");
		// Blocks until the server stops; the process otherwise runs indefinitely.
		server.join();
	}

}
