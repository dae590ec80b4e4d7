/*
 * Presents the entries of a virtual key store as certificates and serves private keys for identity
 * entries. lookupCertificates makes up to three filtered passes over the store: trusted entries,
 * untrusted entries that are not identities, and identity entries. It skips any pass that the
 * selector's private-key or trusted flags rule out. Each returned certificate is tagged with its
 * entry's alias, which getPrivateKey and hasPrivateKey later use to find the entry again. Change
 * events from the store are forwarded as provider change notifications.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirtualKeyStoreCertificateProvider extends
		CommonCertificateProvider implements IPresentationSupport,
		IPrivateKeyProvider, IPasswordProtectionSupport {

	/**
	 * The attribute key under which each returned certificate carries the alias of its entry.
	 */
	private static final Attribute ATTR_ALIAS = new Attribute("alias");

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IVirtualKeyStore keyStore;

	/**
	 * Kept in a field so that one fixed listener instance is the one registered with the store.
	 */
	private final INotificationListener listenVirtualKeyStoreChanged = new INotificationListener() {

		public void handleEvent(Event event) {
			triggerChanged();
		}

	};

	public VirtualKeyStoreCertificateProvider(IVirtualKeyStore keyStore) {
		super();
		this.keyStore = keyStore;
		addListeners();
	}

	/**
	 * Identity entries are skipped when the selector asks for certificates without a private key,
	 * or for trusted ones. A filter that is not a selector accepts all three passes.
	 */
	protected boolean acceptIds(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector s = (IX509CertificateSelector) filter;
		if (s.hasPrivateKey() != null && s.hasPrivateKey() == false) {
			return false;
		}
		if (s.isTrusted() != null && s.isTrusted() == true) {
			return false;
		}
		return true;
	}

	protected boolean acceptTrusted(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector s = (IX509CertificateSelector) filter;
		if (s.hasPrivateKey() != null && s.hasPrivateKey() == true) {
			return false;
		}
		// A trusted request naming qualified signature or timestamp applications skips the trusted
		// pass, so such certificates never come from this provider.
		if (s.isTrusted() != null) {
			if (s.isTrusted() == false)
				return false;

			String filterApplication = s.getTrustedApplication();
			if ("qualifieddigitalsignature".equals(filterApplication)
					|| "qualifiedtimestamp".equals(filterApplication)) {
				return false;
			}
		}
		return true;
	}

	protected boolean acceptUntrusted(IX509CertificateFilter filter) {
		if (!(filter instanceof IX509CertificateSelector)) {
			return true;
		}
		IX509CertificateSelector s = (IX509CertificateSelector) filter;
		if (s.hasPrivateKey() != null && s.hasPrivateKey() == true) {
			return false;
		}
		if (s.isTrusted() != null && s.isTrusted() == true) {
			return false;
		}
		return true;
	}

	protected void addListeners() {
		if (this.keyStore instanceof INotificationSupport) {
			((INotificationSupport) this.keyStore).addNotificationListener(
					AttributeChangedEvent.ID, this.listenVirtualKeyStoreChanged);
		}
	}

	/**
	 * Each pass filters its own snapshot from the store, and NestedIterator yields them in the
	 * order trusted, untrusted, identity. Example: a selector with hasPrivateKey TRUE and
	 * isTrusted null disables the trusted and untrusted passes and leaves only identity entries.
	 */
	protected Iterator<IVirtualKeyStoreEntry> entryIterator(
			IX509CertificateFilter filter) {
		List<Iterator<IVirtualKeyStoreEntry>> iterators = new ArrayList();
		if (acceptTrusted(filter)) {
			iterators.add(new FilterIterator(this.keyStore.entryIterator()) {

				@Override
				protected boolean accept(Object object) {
					IVirtualKeyStoreEntry candidate = (IVirtualKeyStoreEntry) object;
					return candidate.isTrusted();
				}
			});
		}

		if (acceptUntrusted(filter)) {
			iterators.add(new FilterIterator(this.keyStore.entryIterator()) {

				@Override
				protected boolean accept(Object object) {
					IVirtualKeyStoreEntry candidate = (IVirtualKeyStoreEntry) object;
					// Identity entries are left out here because the identity pass reports them.
					return !candidate.isTrusted() && !(candidate instanceof IVirtualKeyStoreIDEntry);
				}
			});
		}

		if (acceptIds(filter)) {
			iterators.add(new FilterIterator(this.keyStore.entryIterator()) {

				@Override
				protected boolean accept(Object object) {
					IVirtualKeyStoreEntry candidate = (IVirtualKeyStoreEntry) object;
					return candidate instanceof IVirtualKeyStoreIDEntry;
				}
			});
		}

		return new NestedIterator(iterators);
	}

	/**
	 * A null alias, as on a certificate without the attribute, returns null before the store's
	 * equals call.
	 */
	protected IVirtualKeyStoreEntry getEntry(String alias) {
		if (alias == null) {
			return null;
		}
		return this.keyStore.getEntry(alias);
	}

	@Override
	public String getLabel() {
		return Msg.getString("VirtualKeyStoreCertificateProvider.Label");
	}

	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		// The certificate must be one this provider returned for an identity entry, because its
		// alias attribute is what locates the entry.
		IVirtualKeyStoreIDEntry entry = (IVirtualKeyStoreIDEntry) getEntry((String) certificate
				.getAttribute(ATTR_ALIAS));
		try {
			return entry.getPrivateKey(passwordProvider.getPassword());
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			UnrecoverableKeyException uke = new UnrecoverableKeyException(
					e.getMessage());
			uke.initCause(e);
			throw uke;
		}
	}

	@Override
	public String getProviderName() {
		return "BC";
	}

	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		// Certificates without attribute support cannot carry the alias, so they are reported as
		// having no key.
		if (!(certificate instanceof IAttributeSupport)) {
			return false;
		}
		String alias = (String) certificate.getAttribute(ATTR_ALIAS);
		if (getEntry(alias) instanceof IVirtualKeyStoreIDEntry) {
			return true;
		}
		return false;
	}

	/**
	 * Every certificate is reported as password protected, so callers always supply a password.
	 */
	public boolean isPrivateKeyPasswordProtected(
			IX509PublicKeyCertificate certificate) {
		return true;
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		ConversionIterator<IVirtualKeyStoreEntry, IX509Certificate> result = new ConversionIterator<IVirtualKeyStoreEntry, IX509Certificate>(
				entryIterator(filter)) {
			@Override
			protected IX509Certificate createTargetObject(IVirtualKeyStoreEntry candidate) {
				// A failure on one entry is logged and turned into null, so one unreadable entry
				// does not end the whole lookup.
				try {
					IX509Certificate certificate = candidate
							.getCertificate();
					if (certificate != null) {
						// Links the certificate back to this provider, alongside the alias
						// attribute set below.
						if (certificate instanceof CommonX509Certificate) {
							((CommonX509Certificate) certificate)
									.setCertificateProvider(VirtualKeyStoreCertificateProvider.this);
						}
						certificate.setAttribute(ATTR_ALIAS,
								candidate.getAlias());
					}
					return certificate;
				} catch (Exception e) {
					// we ignore such an entry...
					Log.log(Level.INFO, e.getMessage());
					Log.log(Level.TRACE, e.getMessage(), e);
				}
				return null;
			}
		};
		// Nulls from failed or empty entries are dropped, and only then is the caller's filter
		// applied to the rest.
		Iterator<IX509Certificate> nonNullResult = new NullFilterIterator(result);
		return new CertificateFilterIterator<IX509Certificate>(nonNullResult, filter);
	}

}
