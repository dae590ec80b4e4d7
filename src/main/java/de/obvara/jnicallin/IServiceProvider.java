/*
 * Returns a service instance looked up by its class, typed as that class.
 */
package de.obvara.jnicallin;

public interface IServiceProvider {

	public <T> T lookupService(Class<T> serviceClass);

}
