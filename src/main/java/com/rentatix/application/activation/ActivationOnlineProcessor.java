/*
 * Runs one online license activation. It builds a JAX-WS client proxy for the OnlineActivation
 * service with Apache CXF, sends the product key and the optional e-mail from the processor
 * arguments, and imports the returned bytes as a license. The endpoint comes from
 * getServiceAddress, which is read again each time it is called. ActivationProcessor.basicRun
 * calls performActivation, so any exception raised here leaves through that run.
 */
package com.rentatix.application.activation;

import de.obvara.biz.ws.server.onlineactivation.OnlineActivation;
import de.obvara.biz.ws.server.onlineactivation.OnlineActivationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.net.SSLEnvironment;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.common.Args;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;

public class ActivationOnlineProcessor extends ActivationProcessor {
	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_SERVICEADDRESS = "serviceAddress";

	@SuppressWarnings("nls")
	protected static String DEFAULT_SERVICEADDRESS = "https://service.activation.example/webservice/license/OnlineActivation";

	/**
	 * Create a new instance
	 */
	public ActivationOnlineProcessor(ActivationOnlineProcessorFactory factory) {
		super(factory);
	}

	/**
	 * The "serviceAddress" argument overrides the endpoint; without it the preference
	 * "activation/serviceAddress" is used, else the built-in address.
	 */
	public String getServiceAddress() {
		// Lookup order: the processor argument wins, then the preference with the same key, then
		// the built-in default. The preference lookup runs even when the argument is present,
		// because it is evaluated as the default parameter.
		return ArgTools.getString(getArgs(), ARG_SERVICEADDRESS,
				ActivationEnvironment.get().getPreferences().get(ARG_SERVICEADDRESS, DEFAULT_SERVICEADDRESS));
	}

	@Override
	protected ActivationOnlineProcessorFactory myFactory() {
		return (ActivationOnlineProcessorFactory) getFactory();
	}

	@SuppressWarnings({ "nls" })
	@Override
	protected void performActivation() throws OnlineActivationException {
		Log.info("{} request activation, server {}", this,
				getServiceAddress());

		JaxWsProxyFactoryBean bean = new JaxWsProxyFactoryBean();
		// The logging interceptors are added to the factory bean before create() builds the proxy,
		// so they apply to that proxy, and only when DEBUG is enabled.
		if (Log.isLoggable(Level.DEBUG)) {
			bean.getInInterceptors().add(new LoggingInInterceptor());
			bean.getOutInterceptors().add(new LoggingOutInterceptor());
		}
		bean.setServiceClass(OnlineActivation.class);
		bean.setAddress(getServiceAddress());
		OnlineActivation activation = (OnlineActivation) bean.create();

		Args args = new Args();
		// A null e-mail leaves the key out of the request map entirely.
		if (getEMail() != null) {
			args.put("email", getEMail());
		}

		// Disable chunking.
		HTTPConduit http = (HTTPConduit) ClientProxy.getClient(activation)
				.getConduit();
		// Requests are sent with a fixed length instead of chunked transfer encoding.
		http.getClient().setAllowChunking(false);

		// Set SSLContext
		TLSClientParameters tlsParams = http.getTlsClientParameters();
		// TLS parameters already on the conduit are reused. A new set is created and attached only
		// when none exist, so the socket factory below always has a target.
		if (tlsParams == null) {
			tlsParams = new TLSClientParameters();
			http.setTlsClientParameters(tlsParams);
		}

		SSLContext sslContext;
		try {
			sslContext = SSLEnvironment.get().createSslContext();
		} catch (GeneralSecurityException e) {
			// Security setup failures are wrapped with error code 0, so they leave through the
			// single exception type the method declares.
			throw new OnlineActivationException(0, e.getMessage(), e);
		}
		tlsParams.setSSLSocketFactory(sslContext
				.getSocketFactory());

		byte[] bytes = activation.activate(getProductKey(), args);
		// The returned bytes are wrapped in an in-memory locator named online_activation with
		// extension lic and handed to the license environment for import.
		ByteArrayLocator locator = new ByteArrayLocator(bytes,
				"online_activation", "lic"); //$NON-NLS-1$ //$NON-NLS-2$
		LicenseEnvironment.get().importLicense(locator);
	}
}
