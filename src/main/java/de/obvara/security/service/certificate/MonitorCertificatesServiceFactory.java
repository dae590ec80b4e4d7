/*
 * Factory for MonitorCertificatesService: each instance it creates ignores the supplied arguments
 * and receives this factory, and the reported result type is that service class.
 */
package de.obvara.security.service.certificate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class MonitorCertificatesServiceFactory extends
		ScriptedServiceFactory {

	@Override
	protected ScriptedService basicCreateInstance(IArgs args) {
		return new MonitorCertificatesService(this);
	}

	public Class getResultType() {
		return MonitorCertificatesService.class;
	}

}
