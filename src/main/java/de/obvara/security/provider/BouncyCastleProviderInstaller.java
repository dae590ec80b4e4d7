/*
 * Registers Bouncy Castle as the first-preference JCA provider when a container calls the
 * @PostConstruct method.
 */
package de.obvara.security.provider;

import de.obvara.tools.yalf.api.ILogger;

import java.security.Security;

import javax.annotation.PostConstruct;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BouncyCastleProviderInstaller {

	static private final ILogger Log = PACKAGE.Log;
	
	@PostConstruct	 
	public void install() {
	   try {
		   // insertProviderAt ignores a name that is already installed, so the old instance is
		   // removed first.
		   Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
		   Security.insertProviderAt(new BouncyCastleProvider(), 1);
		   Log.debug("install {} success", getClass());
	   } catch(Exception e) {
		   Log.debug("install {} failed", getClass());
	   }
	}
	
}
