package de.obvara.security.validation;

/**
 * Knows the {@link IOrigin} of the objects it provides.
 */
public interface IOriginProvider<T> {

	/**
	 * Tells where the given object, such as a CRL or OCSP response, came from.
	 */
	public IOrigin getOrigin(T object);

}
