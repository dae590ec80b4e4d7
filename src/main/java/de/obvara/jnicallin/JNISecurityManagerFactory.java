/*
 * Supplies a new permit-everything NullSecurityManager on each call.
 */
package de.obvara.jnicallin;

public class JNISecurityManagerFactory {

	static public SecurityManager createSecurityManager(SecurityManager delegate) {
		return new NullSecurityManager();
	}

}
