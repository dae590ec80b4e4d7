package de.obvara.security.method.xml.signing;

/**
 * An {@link ITransformation} describes a signature transformation, optionally
 * using some parameters.
 * 
 * 
 */
public interface ITransformation {

	/**
	 * Returns the transform algorithm URI.
	 */
	public String getAlgorithm();
}
