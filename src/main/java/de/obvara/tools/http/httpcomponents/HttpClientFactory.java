/*
 * Keeps one lazily created factory that, when first built, uses ServiceLoader to find
 * IOSDependentConfiguration providers and keeps only those reporting themselves supported. Each
 * builder it hands out starts as a plain StandardHttpClientBuilder and then passes through every
 * kept configuration, and createHttpClient simply builds from such a builder.
 */
package de.obvara.tools.http.httpcomponents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

/**
 * Creates the HTTP clients of the program through {@link StandardHttpClientBuilder}, applying
 * the operating system specific configurations found with {@link ServiceLoader} that support
 * this system.
 */
public class HttpClientFactory {

	private static final Logger LOG = Logger.getLogger(HttpClientFactory.class.getName());

	private static HttpClientFactory instance;

	private final List<IOSDependentConfiguration> configurations = new ArrayList<>();

	protected HttpClientFactory() {
		Iterator<IOSDependentConfiguration> it = ServiceLoader
				.load(IOSDependentConfiguration.class, HttpClientFactory.class.getClassLoader())
				.iterator();
		// Both hasNext and next sit inside the try because a broken provider entry can throw from
		// either; catching per step logs that provider at FINE and goes on with the rest instead
		// of ending discovery.
		while (true) {
			try {
				if (!it.hasNext()) {
					break;
				}
				IOSDependentConfiguration configuration = it.next();
				if (configuration.isSupported()) {
					configurations.add(configuration);
				}
			} catch (ServiceConfigurationError | LinkageError e) {
				LOG.log(Level.FINE, "HTTP client configuration skipped", e);
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the provider scan
	 * therefore runs once.
	 */
	public static synchronized HttpClientFactory get() {
		if (instance == null) {
			instance = new HttpClientFactory();
		}
		return instance;
	}

	public StandardHttpClientBuilder createBuilder() {
		StandardHttpClientBuilder builder = new StandardHttpClientBuilder();
		// Configurations run in discovery order, so a later one overwrites a builder setting an
		// earlier one made.
		for (IOSDependentConfiguration configuration : configurations) {
			configuration.configureClientBuilder(builder);
		}
		return builder;
	}

	public HttpClient createHttpClient() {
		return createBuilder().build();
	}
}
