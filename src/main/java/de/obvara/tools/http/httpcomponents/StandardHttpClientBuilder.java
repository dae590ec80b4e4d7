/*
 * Collects optional settings through chainable setters and turns them into a CloseableHttpClient
 * in build(). Each build starts from useSystemProperties and applies only what was set here, so
 * unset fields keep the library defaults. Because build reads the current fields, one builder can
 * make several clients.
 */
package de.obvara.tools.http.httpcomponents;

import javax.net.ssl.SSLContext;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Lookup;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

import de.obvara.tools.authenticate.CredentialProvider;

/**
 * Builds HttpClient 4.5 clients the way this program uses them: system properties (proxy,
 * SSL), the program's credential provider and timeouts. Settings made here win over the
 * defaults.
 */
public class StandardHttpClientBuilder {

	private Lookup<AuthSchemeProvider> authSchemeRegistry;

	private CredentialsProvider credentialsProvider;

	private SSLContext sslContext;

	/**
	 * Milliseconds: 30000 is 30 seconds, used both to open a connection and to lease one from the
	 * pool.
	 */
	private int connectTimeout = 30000;

	/**
	 * Milliseconds: 120000 is two minutes of waiting for data on an open connection.
	 */
	private int socketTimeout = 120000;

	public CloseableHttpClient build() {
		HttpClientBuilder builder = HttpClients.custom().useSystemProperties();
		// Left null, the auth schemes and SSL context stay as HttpClients.custom() and the system
		// properties give them.
		if (authSchemeRegistry != null) {
			builder.setDefaultAuthSchemeRegistry(authSchemeRegistry);
		}
		// A credentials provider is always set: without one set here, each build wraps
		// CredentialProvider.get() in a new adapter.
		builder.setDefaultCredentialsProvider(credentialsProvider != null ? credentialsProvider
				: new CredentialCredentialsProvider(CredentialProvider.get()));
		if (sslContext != null) {
			builder.setSSLContext(sslContext);
		}
		builder.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(connectTimeout)
				.setConnectionRequestTimeout(connectTimeout).setSocketTimeout(socketTimeout)
				.build());
		return builder.build();
	}

	public StandardHttpClientBuilder setAuthSchemeRegistry(
			Lookup<AuthSchemeProvider> authSchemeRegistry) {
		this.authSchemeRegistry = authSchemeRegistry;
		return this;
	}

	/**
	 * In RequestConfig a timeout of 0 means wait without limit and a negative one means the system
	 * default.
	 */
	public StandardHttpClientBuilder setConnectTimeout(int millis) {
		this.connectTimeout = millis;
		return this;
	}

	public StandardHttpClientBuilder setCredentialsProvider(CredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
		return this;
	}

	public StandardHttpClientBuilder setSocketTimeout(int millis) {
		this.socketTimeout = millis;
		return this;
	}

	public StandardHttpClientBuilder setSSLContext(SSLContext sslContext) {
		this.sslContext = sslContext;
		return this;
	}
}
