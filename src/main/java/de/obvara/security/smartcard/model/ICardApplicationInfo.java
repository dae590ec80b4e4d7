package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.infoset.IElement;

import java.util.List;

/**
 * Describes a card application of a card product: its type, implementation, configuration and
 * the certificates bound to it.
 */
public interface ICardApplicationInfo {

	/**
	 * A new, initialized application instance for <code>connection</code>.
	 */
	public ICardApplication createCardApplication(ICardProduct product, ICardConnection connection)
			throws CardApplicationException;

	/**
	 * Each binding names a card holder certificate info. CardApplicationAdapter builds
	 * certificates from the bindings and skips the ones the product rejects.
	 */
	public List<CardApplicationBinding> getBindings();

	/**
	 * The application type (interface) the info is registered for.
	 */
	public Class<? extends ICardApplication> getCardApplicationType();

	/**
	 * This may be null; AbstractCardApplication then substitutes an empty "application" element.
	 */
	public IElement getConfiguration();
}
