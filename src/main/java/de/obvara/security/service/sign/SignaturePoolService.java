/*
 * Signature service that names a signer pool. configure reads the pool attribute, declares it as a
 * String under digestSigner.args.pool, then runs the superclass configuration. getPool reads that
 * declaration's default value back with empty Args.
 */
package de.obvara.security.service.sign;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.IElement;

/**
 * A signature service that signs documents with a signer from a pool.
 */
public class SignaturePoolService extends SignatureService {

	public SignaturePoolService() {

	}

	public SignaturePoolService(IFactory factory) {
		super(factory);
	}

	@Override
    public void configure(IElement element) throws ConfigurationException {
		setPool(element.attributeValue("pool", null)); //$NON-NLS-1$
		super.configure(element);
	}

	public String getPool() {
        return DeclarationTools.getDeclarationDefaultValueAsString(
                getDeclarationBlock(), "digestSigner.args.pool", Args.create());//$NON-NLS-1$
	}

	public void setPool(String pool) {
		try {
            // A DeclarationException is caught and dropped, so a rejected pool name does not stop
            // configure.
            declare("digestSigner.args.pool", null, checkNotEmpty(pool), //$NON-NLS-1$
                    String.class);
		} catch (DeclarationException e) {
		}
	}

}
