package de.obvara.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A builder to create complex {@link X509TrustManager}s.
 * <p>
 */
public class TrustManagerBuilder {

	/**
	 * build returns this same chain, so adding after build changes managers that are already in
	 * use.
	 */
	private TrustManagerChain instance = new TrustManagerChain();

	public static TrustManagerBuilder get() {
		return new TrustManagerBuilder();
	}

	protected TrustManagerBuilder() {
		super();
	}

	/**
	 * Add a {@link X509TrustManager} to the chain.
	 * 
	 * @param trustManager
	 * @return {@code this}
	 */
	public TrustManagerBuilder add(X509TrustManager trustManager) {
		instance.addTrustManager(trustManager);
		return this;
	}

	/**
	 * Add the default trust manager (from system cacerts).
	 * 
	 * @return {@code this}
	 * @throws GeneralSecurityException
	 *             if an error occurs.
	 */
	public TrustManagerBuilder addDefault() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform default trust store.
		tmf.init((KeyStore) null);
		Stream.of(tmf.getTrustManagers())
				.filter(t -> t instanceof X509TrustManager)
				.map(t -> (X509TrustManager) t)
				.forEach(t -> {
					add(t);
				});
		return this;
	}

	public X509TrustManager build() {
		return instance;
	}
}
