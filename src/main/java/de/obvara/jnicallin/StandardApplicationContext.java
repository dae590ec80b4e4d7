/*
 * Concrete application context that adds nothing to what CommonApplicationContext already
 * provides.
 */
package de.obvara.jnicallin;

public class StandardApplicationContext extends CommonApplicationContext {

	public StandardApplicationContext() {
		super();
	}

}
