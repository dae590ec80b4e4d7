package de.obvara.security.service.timestamp;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;

/**
 * Scripted service whose document declarations are acquired for each wrapped request and released
 * after it.
 */
public class RFC3161TimestampService extends ScriptedService {

	public RFC3161TimestampService() {
	}

	public RFC3161TimestampService(IFactory factory) {
		super(factory);
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		IServiceRequest r = super.createWrappedRequest(request);
		// Acquire runs after the superclass has built the wrapped request, so it acts on the final
		// request object.
		ServiceDocumentTools.applyDocumentDeclarationAcquire(r);
		return r;
	}

	public String getServiceName() {
		// Reads the declared default; a fresh empty Args means no caller values take part.
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "timestampServiceName", Args.create());
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		// Release follows the superclass release, reversing the order of acquisition.
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setServiceName(String serviceName) {
		try {
			// Declaration errors are swallowed, so a failed set leaves the earlier value in place.
			declare("timestampServiceName", null, checkNotEmpty(serviceName),
					String.class);
		} catch (DeclarationException e) {
			// ignored
		}
	}
}
