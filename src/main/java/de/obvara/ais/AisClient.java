/*
 * Wraps a CXF JAX-WS proxy for the signature service and adjusts its transport. The constructor
 * first builds the proxy. It then configures client-certificate TLS from the given key store,
 * sends the target URL's host name through SNI, and asks for each connection to be closed after
 * use. sign and pending forward to the proxy and rewrap WebServiceException as the unchecked
 * AisClientException.
 */
package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.SignatureObjectsType;

import com.dorvovex.ais.service.IDigitalSignatureService;
import com.dorvovex.ais.service.Pending;
import com.dorvovex.ais.service.PendingResponse;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.net.SSLEnvironment;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.xml.ws.WebServiceException;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.ConnectionType;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

public class AisClient implements IDigitalSignatureService {

	private final IDigitalSignatureService service;

	/**
	 * @param Store
	 *            the key store with the certificate + key to be used
	 */
	public AisClient(String targetUrl, KeyStore Store, Secret password) {
		//
		// Create a JAX-WS client proxy for the service
		//
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(IDigitalSignatureService.class);
		factory.setAddress(targetUrl);
		JAXBDataBinding dataBinding = new JAXBDataBinding();
		// Registers the Dorvovex signature objects type so that JAXB can bind it when it appears
		// inside xs:any content. Without it, those elements would not bind to that class.
		dataBinding.setExtraClass(new Class[] { SignatureObjectsType.class });
		factory.setDataBinding(dataBinding);
		//
		service = (IDigitalSignatureService) factory.create();
		//
		// Now the service proxy is set up we can customize its connection parameters
		//
		try {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
					.getDefaultAlgorithm());
			// Every key in the store is unlocked with this one password. A wrong password raises a
			// GeneralSecurityException, which the catch below only logs.
			keyManagerFactory.init(Store, CryptoTools.getChars(password));
			KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
			SSLContext context = SSLEnvironment.get().createSslContext(keyManagers);
			Client cxfClient = ClientProxy.getClient(service);
			// Boolean.getBoolean reads a JVM system property. This debug branch therefore runs
			// only when that property equals true, and then only for plain http targets.
			if (Boolean
					.getBoolean("de.obvara.debug.aisSetAirlockCookie")) {
				Map<String, List<String>> requestHeaders = null;
				URL url;
				try {
					url = new URL(targetUrl);
					if ("http".equals(url.getProtocol())) {
						StringWriter writer = new StringWriter();
						JcaPEMWriter w = new JcaPEMWriter(writer);
						Enumeration<String> aliases = Store.aliases();
						// Only the certificate under the first alias the store enumerates is
						// written.
						w.writeObject(Store.getCertificate(aliases.nextElement()));
						w.close();
						requestHeaders = new HashMap<String, List<String>>();
						// The PEM text is URL-encoded as UTF-8 and stored as a Cookie protocol
						// header in the client's request context.
						requestHeaders.put("Cookie", Arrays.asList("AL_ENV_SSL_CLIENT_CERT="
								+ URLEncoder.encode(writer.toString(), "UTF-8")));
						cxfClient.getRequestContext().put(Message.PROTOCOL_HEADERS, requestHeaders);
					}
				} catch (IOException e) {
				}
			}
			HTTPConduit conduit = (HTTPConduit) cxfClient.getConduit();
			// CLOSE sends Connection: close, so each call opens a fresh connection instead of
			// reusing a kept-alive one.
			conduit.getClient().setConnection(ConnectionType.CLOSE);
			TLSClientParameters clientParameters = new TLSClientParameters();
			URL url = new URL(targetUrl);
			SSLParameters sslParameters = new SSLParameters();
			List<SNIServerName> serverNames = new ArrayList<SNIServerName>(1);
			// SNI carries the target's host name in the TLS handshake. Servers that host several
			// names use it to choose which certificate to present.
			serverNames.add(new SNIHostName(url.getHost()));
			sslParameters.setServerNames(serverNames);
			// SSLSocketFactoryWrapper receives the socket factory of the client-certificate
			// context together with these SNI parameters.
			clientParameters.setSSLSocketFactory(new SSLSocketFactoryWrapper(context.getSocketFactory(), sslParameters));
			conduit.setTlsClientParameters(clientParameters);
		} catch (GeneralSecurityException | MalformedURLException e) {
			// A failure is only logged and the constructor still returns. Steps already applied
			// stay in place, the remaining TLS setup is skipped, and calls use CXF's defaults for
			// those parts.
			PACKAGE.Log.warn(e.getMessage(), e);
		}
	}

	@Override
	public PendingResponse pending(Pending arg0) {
		try {
			return service.pending(arg0);
		} catch (WebServiceException e) {
			// Keeping the original exception as cause lets AisSyncAsyncClient find an IOException
			// in the chain and retry its poll.
			throw new AisClientException(e);
		}
	}

	@Override
	public SignResponse sign(SignRequest signRequest) {
		try {
			return service.sign(signRequest);
		} catch (WebServiceException e) {
			throw new AisClientException(e);
		}
	}

}
