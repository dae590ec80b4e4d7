/*
 * Picks signing certificates for a pool and hands out keystore-device signers for them in turn.
 * listCertificates queries the global certificate provider with the filter and keeps those with a
 * private key provider. createSigner runs that query on every request and advances the shared
 * cursor under the object's lock. It then asks the keystore device for a signer bound to the
 * chosen certificate. configure and serialize map the id, the thread count and the filter to and
 * from an element. Together they flatten an OR chain of filters into sibling "filter" children and
 * rebuild it.
 */
package de.obvara.security.device.pool.keystore;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterTools;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.device.pool.device.CommonPool;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pool of keystore signers: the certificates with an accessible private key
 * that the certificate filter accepts. Requests are spread round robin over
 * them. As a bean declaration it keeps its id, its thread count and the operands of its filter
 * (the OR chain the pool pages build), each as a "filter" child element.
 */
public class KeystoreSignerPool extends CommonPool implements IElementConfigurable, IElementSerializable {

	/**
	 * While this is null, listCertificates returns an empty list, so createSigner fails for every
	 * request.
	 */
	private IX509CertificateFilter certificateFilter;

	/**
	 * In the code shown it is only stored, configured and serialized; no code here reads it to
	 * limit threads.
	 */
	private int maxThreadsPerDevice = 1;

	/**
	 * The round-robin cursor, read and advanced only inside synchronized (this) in createSigner.
	 */
	private int next = 0;

	public KeystoreSignerPool() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute keeps the current id, and the thread count below likewise keeps its
		// current value.
		setId(element.attributeValue("id", getId())); //$NON-NLS-1$
		// A value that is not numeric makes Integer.parseInt throw NumberFormatException, which is
		// not wrapped in a ConfigurationException.
		setMaxThreadsPerDevice(Integer.parseInt(element.attributeValue("maxThreadsPerDevice", //$NON-NLS-1$
				String.valueOf(maxThreadsPerDevice))));
		List<IX509CertificateFilter> filters = new ArrayList<IX509CertificateFilter>();
		for (Iterator<IElement> it = element.elementIterator("filter"); it.hasNext();) { //$NON-NLS-1$
			IElement child = it.next();
			// a filter made by a factory names it (see its serialize), else its class
			String factory = child.attributeValue("factory", null); //$NON-NLS-1$
			try {
				if (factory == null) {
					// A child without a factory attribute is built from the element itself as an
					// IX509CertificateFilter.
					filters.add(ElementTools.createObject(child, IX509CertificateFilter.class, null, Args.create()));
				} else {
					IX509CertificateFilter filter = (IX509CertificateFilter) FactoryTools.createInstance(factory,
							Args.create());
					// A filter made by a factory is configured from the same child element only if
					// it accepts element configuration.
					if (filter instanceof IElementConfigurable) {
						((IElementConfigurable) filter).configure(child);
					}
					filters.add(filter);
				}
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
		// A configuration with no "filter" children leaves any earlier filter in place instead of
		// clearing it.
		if (!filters.isEmpty()) {
			setCertificateFilter(X509CertificateFilterTools.or(filters.toArray(new IX509CertificateFilter[0])));
		}
	}

	@Override
	public ISigner createSigner(IArgs args) throws ObjectCreationException {
		List<IX509PublicKeyCertificate> certificates = listCertificates();
		// Fails here, before the cursor is touched, so an empty pool does not advance the round
		// robin.
		if (certificates.isEmpty()) {
			throw new ObjectCreationException("pool " + getId() + " has no certificate"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IX509PublicKeyCertificate certificate;
		synchronized (this) {
			// The list is fetched outside the lock and may change size between calls, so the
			// cursor is reduced again on read. For example, with 3 certificates the cursor runs 0,
			// 1, 2, 0; if the list then shrinks to 2 while the cursor is at 2, index 2 % 2 = 0 is
			// used.
			certificate = certificates.get(next % certificates.size());
			next = (next + 1) % certificates.size();
		}
		IArgs signerArgs = args == null ? Args.create() : args.copy();
		// The chosen certificate is stored under the signer-identifier key, and that entry tells
		// the keystore device which certificate to create the signer for.
		ArgTools.putPath(signerArgs, ISigner.ARG_SIGNER_IDENTIFIER, certificate);
		// Each call resolves the keystore device again; an ObjectCreationException from this
		// lookup is passed to the caller.
		IDevice device = DeviceTools.toDevice(KeystoreDeviceProvider.class, null);
		return (ISigner) device.createApplication(ISigner.class.getName(), signerArgs);
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public int getMaxThreadsPerDevice() {
		return maxThreadsPerDevice;
	}

	/**
	 * The certificates of the pool.
	 */
	public List<IX509PublicKeyCertificate> listCertificates() {
		// A new list on every call: an empty list when no certificate provider or no filter is
		// set.
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		ICertificateProvider provider = CertificateProvider.get();
		if (provider == null || certificateFilter == null) {
			return result;
		}
		for (Iterator<IX509Certificate> it = provider.lookupCertificates(certificateFilter); it
				.hasNext();) {
			IX509Certificate certificate = it.next();
			// Certificates without a public key, or whose private key provider cannot be found,
			// are skipped, so only certificates the keystore device can sign with are returned.
			if (certificate instanceof IX509PublicKeyCertificate
					&& PrivateKeyProviderTools.getKeyProvider(
							(IX509PublicKeyCertificate) certificate) != null) {
				result.add((IX509PublicKeyCertificate) certificate);
			}
		}
		return result;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("id", getId()); //$NON-NLS-1$
		element.setAttributeValue("maxThreadsPerDevice", String.valueOf(maxThreadsPerDevice)); //$NON-NLS-1$
		// The filter is written as flat "filter" children, which configure reads back and joins
		// with OR again.
		serializeFilter(element, certificateFilter);
	}

	protected void serializeFilter(IElement element, IX509CertificateFilter filter) throws ElementSerializationException {
		// Recursion descends both operands of each OR, so a nested chain such as or(or(A, B), C)
		// writes A, B and C as three sibling elements.
		if (filter instanceof X509CertificateFilterOr) {
			serializeFilter(element, ((X509CertificateFilterOr) filter).getOp1());
			serializeFilter(element, ((X509CertificateFilterOr) filter).getOp2());
		} else if (filter instanceof IElementSerializable) {
			((IElementSerializable) filter).serialize(element.newElement("filter")); //$NON-NLS-1$
		}
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setMaxThreadsPerDevice(int maxThreadsPerDevice) {
		this.maxThreadsPerDevice = maxThreadsPerDevice;
	}

}
