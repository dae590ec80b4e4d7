/*
 * Builds a MultisignSigner from a set of named arguments. When the JVM's default proxy selector
 * routes the server through a proxy, it also gives the signer the proxy host, port and
 * credentials. Host, port, user, password and cafilename are all required, and the first missing
 * one aborts creation with ObjectCreationException. The proxy is found by asking ProxySelector
 * about an http URL built from server and port. Its credentials come from the CredentialProvider
 * for a scope keyed by the proxy address.
 */
package de.obvara.security.device.multisign;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.common.ServerBasedSigner;
import de.obvara.security.device.multisign.device.MultisignDevice;
import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.http.httpcomponents.HttpClientFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * The factory for multisign signers
 * 
 */
public class MultisignSignerFactory extends
		CommonSecurityApplicationFactory<MultisignDevice, MultisignSigner> {

	@Override
	protected MultisignSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		String server = ServerBasedSigner.getServer(args);
		if (StringTools.isEmpty(server)) {
			throw new ObjectCreationException("argument host is required");
		}
		// -1 is the sentinel for an absent port argument.
		int port = ServerBasedSigner.getPort(args, -1);
		if (port == -1) {
			throw new ObjectCreationException("argument port is required");
		}
		String user = getUser(args);
		if (StringTools.isEmpty(user)) {
			throw new ObjectCreationException("argument user is required");
		}
		Secret password = ArgTools.getSecretHide(args,
				MultisignSigner.ARG_PASSWORD, Secret.EMPTY);
		// Secret.EMPTY is the default, so an absent password argument fails this emptiness check.
		if (CryptoTools.isEmpty(password)) {
			throw new ObjectCreationException("argument password is required");
		}
		String caFileName = ArgTools.getString(args,
				MultisignSigner.ARG_CAFILENAME, null);
		if (StringTools.isEmpty(caFileName)) {
			throw new ObjectCreationException("argument cafilename is required");
		}
		MultisignSigner signer = new MultisignSigner(getDevice(), server, port,
				user, password, caFileName);
		signer.setSignatureLabel(ArgTools.getString(args,
				"signatureLabel", ""));
		String httpUrl = "http://" + server + ":" + port;
		InetSocketAddress proxyAddress = getProxyAddress(httpUrl);
		if (proxyAddress != null) {
			signer.setProxyServer(proxyAddress.getHostName());
			signer.setProxyPort(proxyAddress.getPort());
			ICredentialScope scope = createScope(httpUrl);
			// issue a request so that the proxy credentials get registered
			// before they are looked up
			issueDummyRequest();
			ICredential credential = CredentialProvider.get().getCredential(
					scope);
			if (credential != null) {
				// Only a UserPasswordCredential is accepted, and any other credential type fails
				// this cast with ClassCastException. When no credential is found, the proxy is
				// used without a user name or password.
				UserPasswordCredential userPasswordCredential = (UserPasswordCredential) credential;
				signer.setProxyUserName(userPasswordCredential.getUser());
				signer.setProxyPassword(userPasswordCredential.getSecret());
			}
		}
		return signer;
	}

	protected ICredentialScope createScope(String httpUrl) {
		InetSocketAddress proxyAddress = getProxyAddress(httpUrl);
		if (proxyAddress == null) {
			return null;
		}
		String realm = null;
		String proxyAddressGiven;
		// An unresolved proxy address has no InetAddress, so the scope falls back to the host
		// name; otherwise the numeric address is used. For example, an unresolved proxy:3128
		// yields the scope proxy, 3128.
		if (proxyAddress.getAddress() == null) {
			proxyAddressGiven = proxyAddress.getHostName();
		} else {
			proxyAddressGiven = proxyAddress.getAddress().getHostAddress();
		}

		return new HttpCredentialScope(proxyAddressGiven, proxyAddress.getPort());
	}

	public InetSocketAddress getProxyAddress(String httpUrl) {
		List<Proxy> proxyList;
		try {
			ProxySelector selector = ProxySelector.getDefault();
			URI uri = new URI(httpUrl);
			// The default selector returns a list whose first entry is Proxy.NO_PROXY when no
			// proxy applies. Its address() is null, so a direct route also yields null here.
			proxyList = selector.select(uri);
		} catch (URISyntaxException e) {
			// we cannot select a proxy.
			return null;
		}

		if (proxyList.isEmpty()) {
			return null;
		}
		// Only the first proxy in the list is considered.
		return (InetSocketAddress) proxyList.get(0).address();
	}

	public Class<MultisignSigner> getResultType() {
		return MultisignSigner.class;
	}

	protected String getUser(IArgs args) {
		return ArgTools.getString(args, MultisignSigner.ARG_USER, null);
	}

	/**
	 * Sends a HEAD request through the default HTTP client.
	 */
	protected void issueDummyRequest() {
		HttpHead post = new HttpHead("http://www.proxy-check.example");
		HttpClient client = HttpClientFactory.get().createHttpClient();
		try {
			client.execute(post);
		} catch (IOException e) {
			// Wrapped in an unchecked exception so that basicCreateApp need not declare
			// IOException.
			throw new TunnelingException(e);
		}
	}

}
