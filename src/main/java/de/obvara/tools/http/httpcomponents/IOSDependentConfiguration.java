package de.obvara.tools.http.httpcomponents;

import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Operating system specific setup of HTTP clients (for example native NTLM on Windows), found
 * through {@link java.util.ServiceLoader}; used only where {@link #isSupported()}.
 */
public interface IOSDependentConfiguration {

	/**
	 * Called for every new builder, but only on configurations whose isSupported() was true when
	 * the factory was created.
	 */
	public void configureClientBuilder(StandardHttpClientBuilder builder);

	public void configureHttpClient(HttpClientBuilder builder);

	/**
	 * Asked once per configuration, when the factory is created.
	 */
	public boolean isSupported();
}
