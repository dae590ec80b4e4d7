package de.obvara.nativec.api;

/**
 * The native function pointer for an {@link ICallback}. It is valid as long as this object is
 * reachable, so keep a reference while native code may call it.
 */
public interface INativeCallback {

	/**
	 * The Java callback this function pointer calls.
	 */
	public ICallback getCallback();

}
