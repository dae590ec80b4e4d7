/*
 * Signature service for a remote signing server. configure reads host, port, user and password
 * from the configuration element and declares each under digestSigner.args, then lets the
 * superclass declare the signer. The getters read the same keys back through DeclarationTools,
 * evaluating their default values with empty Args.
 */
package de.obvara.security.service.sign;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * A signature service that signs documents using a MultiSign server.
 */
public class MultisignService extends SignatureService {

	public MultisignService() {

	}

	public MultisignService(IFactory factory) {
		super(factory);
	}

	@Override
    public void configure(IElement element) throws ConfigurationException {
		setHost(element.attributeValue("host", null)); //$NON-NLS-1$
		// A missing port attribute gives 0, which setPort passes to checkNotZero, just as missing
		// string attributes give null for checkNotEmpty.
		setPort(ElementTools.getInt(element, "port", 0)); //$NON-NLS-1$
		setUser(element.attributeValue("user", null)); //$NON-NLS-1$
		setPassword(element.attributeValue("password", null)); //$NON-NLS-1$
		super.configure(element);
	}

	public String getHost() {
        return DeclarationTools.getDeclarationDefaultValueAsString(
                getDeclarationBlock(), "digestSigner.args.host", Args.create()); //$NON-NLS-1$
	}

	public String getPassword() {
        return DeclarationTools.getDeclarationDefaultValueAsString(
                getDeclarationBlock(), "digestSigner.args.password", //$NON-NLS-1$
                Args.create());
	}

	/**
	 * The port is declared with Integer.class, so it is read back with the int variant of the
	 * lookup.
	 */
	public int getPort() {
        return DeclarationTools.getDeclarationDefaultValueAsInt(
                getDeclarationBlock(), "digestSigner.args.port", Args.create());//$NON-NLS-1$
	}

	public String getUser() {
        return DeclarationTools.getDeclarationDefaultValueAsString(
                getDeclarationBlock(), "digestSigner.args.user", Args.create());//$NON-NLS-1$
	}

	public void setHost(String host) {
		// A DeclarationException is caught and dropped here and in the other setters, so one
		// rejected value does not stop configure from setting the rest.
		try {
            declare("digestSigner.args.host", null, checkNotEmpty(host), //$NON-NLS-1$
                    String.class);
		} catch (DeclarationException e) {
		}
	}

	public void setPassword(String password) {
		try {
            declare("digestSigner.args.password", null, checkNotEmpty(password), //$NON-NLS-1$
                    String.class);
		} catch (DeclarationException e) {
		}
	}

	public void setPort(int port) {
		try {
			// The int is boxed because the declaration takes an object value along with its class,
			// here Integer.class.
			declare("digestSigner.args.port", null, checkNotZero(Integer //$NON-NLS-1$
                    .valueOf(port)), Integer.class);
		} catch (DeclarationException e) {
		}
	}

	public void setUser(String user) {
		try {
            declare("digestSigner.args.user", null, checkNotEmpty(user), //$NON-NLS-1$
                    String.class);
		} catch (DeclarationException e) {
		}
	}
}
