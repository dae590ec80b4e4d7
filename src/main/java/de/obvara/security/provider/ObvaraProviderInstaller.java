/*
 * On @PostConstruct, replaces any registered obvara provider with a new instance added at lowest
 * JCA preference. Failures are only logged at debug level.
 */
package de.obvara.security.provider;

import de.obvara.tools.yalf.api.ILogger;

import java.security.Security;

import javax.annotation.PostConstruct;

public class ObvaraProviderInstaller {

	static private final ILogger Log = PACKAGE.Log;
	
	@PostConstruct	 
	public void install() {
	   try {
		   Security.removeProvider(ObvaraProvider.NAME);
		   Security.addProvider(new ObvaraProvider());
		   Log.debug("install {} success", getClass());
	   } catch(Exception e) {
		   Log.debug("install {} failed", getClass());
	   }
	}
	
}
