package de.obvara.tools.message;

/**
 * An object offering its own message bundle.
 */
public interface IMessageBundleSupport {

	/**
	 * The bundle in which this object's texts are looked up.
	 */
	public IMessageBundle getMessageBundle();

}
