/*
 * Scripted service that maps its declarations onto the argument names the timestamp creator reads.
 * For each wrapped request it copies timestampServiceName to timestampDevice and content to data,
 * unless those are already defined, and then acquires the document declarations.
 * releaseWrappedRequest releases them after the inherited release. The getters return the
 * declaration default values for digester, timestampServiceName and processor; the setters declare
 * them and swallow declaration errors.
 */
package de.obvara.security.service.timestamp;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.common.DeclarationTools;

public class TimestampService extends ScriptedService {

	public TimestampService() {
	}

	public TimestampService(IFactory factory) {
		super(factory);
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		IServiceRequest r = super.createWrappedRequest(request);
		// the timestamp creator reads the device and the data under its own names
		IArgs args = r.getArgs();
		if (!args.isDefined("timestampDevice")) { //$NON-NLS-1$
			args.put("timestampDevice", args.get("timestampServiceName")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// For example, a request with content set to some bytes and no data gets data pointing to
		// the same bytes; an explicit data argument takes precedence.
		if (!args.isDefined("data")) { //$NON-NLS-1$
			args.put("data", args.get("content")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Paired with the release in releaseWrappedRequest, which runs on the same wrapped
		// request.
		ServiceDocumentTools.applyDocumentDeclarationAcquire(r);
		return r;
	}

	public String getDigester() {
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "digester", Args.create());
	}

	public String getServiceName() {
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "timestampServiceName", Args.create());
	}

	public String getTimestampCreator() {
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "processor", Args.create());
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setDigester(String digester) {
		try {
			// checkNotEmpty is applied before declaring; a DeclarationException is swallowed, so
			// the setter never fails.
			declare("digester", null, checkNotEmpty(digester), String.class);
		} catch (DeclarationException e) {
			// ignored
		}
	}

	public void setServiceName(String serviceName) {
		try {
			declare("timestampServiceName", null, checkNotEmpty(serviceName),
					String.class);
		} catch (DeclarationException e) {
			// ignored
		}
	}

	public void setTimestampCreator(String timestampCreator) {
		try {
			declare("processor", null, checkNotEmpty(timestampCreator),
					String.class);
		} catch (DeclarationException e) {
			// ignored
		}
	}
}
