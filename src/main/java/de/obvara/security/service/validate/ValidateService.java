/*
 * Scripted service that validates documents with a named validation processor. Each wrapped
 * request first acquires the document declaration. Arguments nested under model.args are then
 * flattened into the request arguments. releaseWrappedRequest releases the declaration after the
 * base release. The processor name is kept as the default value of the processor declaration.
 */
package de.obvara.security.service.validate;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A service using a validation processor to validate its documents.
 * 
 */
public class ValidateService extends ScriptedService {

	private static final ILogger Log = PACKAGE.Log;

	public ValidateService() {
		super();
	}

	public ValidateService(IFactory factory) {
		super(factory);
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		IServiceRequest wrapped = super.createWrappedRequest(request);
		/*
		 * Ensure that the document is properly set in the declaration block
		 */
		ServiceDocumentTools.applyDocumentDeclarationAcquire(wrapped);
		/*
		 * Nested model args are copied to the request args.
		 */
		IArgs requestArgs = wrapped.getArgs();
		// Entries nested under model.args are copied into the top level of the request arguments;
		// requests without them pass through unchanged.
		IArgs modelArgs = ArgTools.getArgs(requestArgs, "model.args", null); //$NON-NLS-1$
		if (modelArgs != null) {
			ArgTools.putAll(requestArgs, modelArgs);
		}
		return wrapped;
	}

	public String getValidator() {
		// Reads the default value of the processor declaration, the same declaration that
		// setValidator writes.
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "processor", Args.create()); //$NON-NLS-1$
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		// Counterpart of the acquire step in createWrappedRequest, run after the base class has
		// released the wrapped request.
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setValidator(String validationProcessor) {
		try {
			declare("processor", null, //$NON-NLS-1$
					checkNotEmpty(validationProcessor), String.class);
		} catch (DeclarationException e) {
			// must not happen
		}
	}
}
