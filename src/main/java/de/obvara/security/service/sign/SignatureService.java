/*
 * Base class for the signature services. It stores the signer as the processor declaration and
 * pairs each wrapped request with the document declaration acquire and release calls from
 * ServiceDocumentTools. Subclasses make their own declarations in configure, then call this
 * configure, which declares the signer before the ScriptedService configuration.
 */
package de.obvara.security.service.sign;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.IElement;

/**
 * A signature service that signs documents.
 */
public abstract class SignatureService extends ScriptedService {

	public SignatureService() {
	}

	public SignatureService(IFactory factory) {
		super(factory);
	}

	@Override
    public void configure(IElement element) throws ConfigurationException {
		// The current signer is the default, so an element without a signer attribute declares the
		// existing value again instead of clearing it.
		setSigner(element.attributeValue("signer", getSigner())); //$NON-NLS-1$
		super.configure(element);
	}

	@Override
    protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		// Acquire is applied after the superclass builds the wrapped request, and
		// releaseWrappedRequest applies the matching release after the superclass release.
		IServiceRequest wrappedRequest = super.createWrappedRequest(request);
		ServiceDocumentTools.applyDocumentDeclarationAcquire(wrappedRequest);
		return wrappedRequest;
	}

	public String getSigner() {
        return DeclarationTools.getDeclarationDefaultValueAsString(
                getDeclarationBlock(), "processor", Args.create()); //$NON-NLS-1$
	}

	@Override
    protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setSigner(String signer) {
		try {
			// The signer is declared under the key processor, which getSigner reads back; a
			// DeclarationException is dropped, so configure continues.
			declare("processor", null, checkNotEmpty(signer), String.class); //$NON-NLS-1$
		} catch (DeclarationException e) {
		}
	}

}
