/*
 * Signing composite that builds its own member set at initialization, one qualified and one
 * advanced signing application created through the card product for the current connection, and
 * then forwards calls to the selected member. Without a selection, the algorithm-name queries
 * combine all members, the restriction count is the smallest positive member count, and the
 * encryption algorithm defaults to RSA. Until a member is selected, setHashAlgorithmName does
 * nothing and sign throws. initialize must run before use, because the members exist only after
 * it.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.yalf.api.ILogger;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.PostConstruct;

/**
 * This {@link ISignApplication} is a composite of other {@link ISignApplication}
 * which can be switched into by using
 * {@link #selectCardHolderApplication(String)}.
 * 
 */
public class CompositeSignApp extends AbstractCompositeCardHolderApplication
		implements IQSignApplication, IAdvSignApplication {

	private static final ILogger Log = PACKAGE.Log;

	public CompositeSignApp() {
		super();
	}

	/**
	 * Asks the card product for an IAdvSignApplication on the given connection; the cast assumes
	 * the product returns that type.
	 */
	private IAdvSignApplication createAdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return (IAdvSignApplication) cardProduct.createCardApplication(cardConnection, 
				IAdvSignApplication.class);
	}

	private IQSignApplication createQSignApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return (IQSignApplication) cardProduct.createCardApplication(cardConnection,
				IQSignApplication.class);
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication())
					.getAlgorithmParameterSpec();
		}
		// Null without a selection, since no member's parameters apply yet.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ISignApplication.class;
	}

	public String getEncryptionAlgorithmName() {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication()).getEncryptionAlgorithmName();
		}
		// RSA is reported without a selection, whichever members exist.
		return "RSA";
	}

	public String getHashAlgorithmName() {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication())
					.getHashAlgorithmName();
		}
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "SignApp";
	}

	public int getRestrictionCount() {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// -1 if no member reports a positive count, otherwise the smallest positive count; members
		// with counts 4, 0 and 2 give 2.
		int count = -1;
		for (ICardHolderApplication application : getCardHolderApplications()) {
			if (((ISignApplication) application).getRestrictionCount() > 0) {
				if (count == -1
						|| count > ((ISignApplication) application)
								.getRestrictionCount()) {
					count = ((ISignApplication) application)
							.getRestrictionCount();
				}
			}
		}
		return count;
	}

	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// compose the result as the intersection of all apps
		Set result = new HashSet();
		// basically, we support everything... ;-)
		result.addAll(AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_ALL);
		// Starting from the full algorithm set and intersecting with each member keeps only the
		// names every member supports; with no members the full set is returned unchanged.
		for (Iterator iter = getCardHolderApplications().iterator(); iter
				.hasNext();) {
			ICardHolderApplication cardHolderApplication = (ICardHolderApplication) iter
					.next();
			result.retainAll(((ISignApplication) cardHolderApplication)
					.getSupportedEncryptionAlgorithmNames());
		}
		return result;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		// compose the result as the intersection of all apps
		Set result = new HashSet();
		// basically, we support everything... ;-)
		result.addAll(AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL);
		for (Iterator iter = getCardHolderApplications().iterator(); iter
				.hasNext();) {
			ICardHolderApplication cardHolderApplication = (ICardHolderApplication) iter
					.next();
			// Example: members reporting {A, B} and {B} leave {B}; a member that returns an empty
			// collection empties the result.
			result.retainAll(((ISignApplication) cardHolderApplication)
					.getSupportedHashAlgorithmNames());
		}
		return result;
	}

	/**
	 * The initialization hook gives the possibility to prepare down the
	 * inheritance chain.
	 * <p>
	 * If overridden, subclasses are responsible to call
	 * {@link CompositeSignApp#initialize()} at some safe point.
	 * 
	 * @throws CardApplicationException
	 */
	@PostConstruct
	public void initialize() throws CardApplicationException {
		IQSignApplication qSigApp = null;
		IAdvSignApplication advSigApp = null;
		CardApplicationException ex = null;
		// Each creation is tried on its own, so a failure for one application does not stop the
		// other from being registered.
		try {
			qSigApp = createQSignApp(getCardProduct(), getCardConnection());
			addCardHolderApplication(qSigApp);
		} catch (CardApplicationCardReset e) {
			// A card reset aborts initialization at once instead of being remembered, so the other
			// application is not attempted.
			throw e;
		} catch (CardApplicationException e) {
			// Only the first failure is kept; later failures are dropped.
			ex = ex == null ? e : ex;
		}
		try {
			advSigApp = createAdvSignApp(getCardProduct(), getCardConnection());
			addCardHolderApplication(advSigApp);
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (CardApplicationException e) {
			ex = ex == null ? e : ex;
		}
		// Initialization fails only when neither application was created; one success is enough.
		if (qSigApp == null && advSigApp == null) {
			if (ex != null) {
				// we try to retain the type of exception
				throw ex;
			} else {
				// Reached when both creations returned null without throwing.
				throw new CardApplicationNotSupported(ISignApplication.class);
			}
		}
		// The superclass initialization runs last, after the members have been added.
		super.initialize();
	}

	public void setHashAlgorithmName(String digestAlgorithmName)
			throws CardApplicationException {
		// Without a selection the name is dropped silently; nothing is stored for a later
		// selection.
		if (getSelectedApplication() != null) {
			((ISignApplication) getSelectedApplication())
					.setHashAlgorithmName(digestAlgorithmName);
		}
	}

	public byte[] sign(byte[] message) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication()).sign(message);
		}
		// The unchecked IllegalStateException signals a missing selection, which keeps it apart
		// from card failures.
		throw new IllegalStateException("no application selected");
	}

}
