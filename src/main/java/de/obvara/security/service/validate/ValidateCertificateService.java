package de.obvara.security.service.validate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;

/**
 * The service to validate a certificate
 * 
 */
public class ValidateCertificateService extends ScriptedService {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Behavior comes entirely from ScriptedService.
	 */
	public ValidateCertificateService() {
		super();
	}

	/**
	 * Construct the functor from factory.
	 * 
	 * @param factory
	 */
	public ValidateCertificateService(IFactory factory) {
		super(factory);
	}

}
