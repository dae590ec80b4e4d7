package de.obvara.swt.context;

/**
 * Makes the embedded display providers of a platform (class
 * <code>de.obvara.swt.&lt;platform&gt;.EmbeddedDisplayProviderFactory</code>).
 */
public interface IEmbeddedDisplayProviderFactory {

	/**
	 * setToEmbeddedOrSpawned calls this only after isSupported() returned true.
	 */
	public IEmbeddedDisplayProvider createEmbeddedDisplayProvider();

	/**
	 * True if the host supports embedding here.
	 */
	public boolean isSupported();

}
