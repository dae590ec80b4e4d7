/*
 * Serves certificate lookups from a collection through two indexes that are built lazily and
 * together, on the first access through either getter. One index is keyed by subject, the other by
 * a hash of the DER-encoded subject key identifier. Both reflect the collection as it is at that
 * moment, and nothing here rebuilds them later. A lookup narrows the candidates through an index
 * when the filter is a selector carrying a subject or key identifier, and then hands the final
 * matching to the filter. Listeners live in a dispatcher that is created on demand and dropped
 * when the last one is removed.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.DEROctetString;

public class CollectionCertificateProvider implements ICertificateProvider {


	private Collection<? extends IX509Certificate> certificates;
	
	/**
	 * Keys are Arrays.hashCode values, so distinct identifiers can share a key; each set therefore
	 * holds candidates only.
	 */
	private Map<Integer, Set<IX509Certificate>> keyIdentifierToCertificate;

	private Map<Object, Set<IX509Certificate>> subjectToCertificate;	

	private EventDispatcher dispatcher;
	
	public CollectionCertificateProvider(Collection<? extends IX509Certificate> certificates) {
		super();
		this.certificates = certificates;
	}
	
	public void addNotificationListener(EventType type, INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		Set<IX509Certificate> candidates = null;
		Object subjectKey = getSubjectKey(certificate);
		if (subjectKey == null) {
			// A certificate without a subject key falls back to comparing against a copy of the
			// whole collection.
			candidates = new HashSet<IX509Certificate>(this.certificates);
		} else {
			candidates = getSubjectToCertificate().get(subjectKey);
		}
		if (candidates != null && !candidates.isEmpty()) {
			for (IX509Certificate candidate : candidates) {
				if (certificate.equals(candidate)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	protected void createIndices() {
		// Both maps are replaced together, so a call rebuilds the indexes from scratch.
		subjectToCertificate = new HashMap<Object, Set<IX509Certificate>>();
		keyIdentifierToCertificate = new HashMap<Integer, Set<IX509Certificate>>();
		for (IX509Certificate certificate : certificates) {
			createIndices(certificate);
		}
	}
	
	protected void createIndices(IX509Certificate certificate) {
		{
			Object subjectKey = getSubjectKey(certificate);
			if (subjectKey != null) {
				Set<IX509Certificate> list = subjectToCertificate.get(subjectKey);
				if (list == null) {
					list = new HashSet<IX509Certificate>();
					subjectToCertificate.put(subjectKey, list);
				}
				list.add(certificate);
			}
		}
		// A certificate whose key identifier cannot be read or encoded is left out of this index,
		// but it stays in the subject index and the full collection.
		try {
			byte[] subjectKeyIdentifier = CertificateTools.getSubjectKeyIdentifier(certificate);
			if (subjectKeyIdentifier != null) {
				byte[] kiData = ASN1Tools.toByteArray(new DEROctetString(subjectKeyIdentifier));
				Integer index = new Integer(Arrays.hashCode(kiData));
				Set<IX509Certificate> list = keyIdentifierToCertificate.get(index);
				if (list == null) {
					list = new HashSet<IX509Certificate>();
					keyIdentifierToCertificate.put(index, list);
				}
				list.add(certificate);
			}
		} catch (IOException e1) {
			// ignore
		}
	}
					
	protected Map<Integer, Set<IX509Certificate>> getKeyIdentifierToCertificate() {
		if (keyIdentifierToCertificate == null) {
			createIndices();
		}
		return keyIdentifierToCertificate;
	}

	/**
	 * Attribute certificates are keyed by their own subject and all others by the X.500 subject
	 * principal, whose equals and hashCode drive the map lookup.
	 */
	public Object getSubjectKey(IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return ((IX509AttributeCertificate) certificate).getSubject();
		} else {
			return certificate.getSubjectX500Principal();
		}
	}

	public Map<?, Set<IX509Certificate>> getSubjectToCertificate() {
		if (subjectToCertificate == null) {
			createIndices();
		}
		return subjectToCertificate;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		Collection candidates = null;
		// When a selector sets both a key identifier and a subject, the subject index wins because
		// it is assigned last.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.getSubjectKeyIdentifier() != null) {
				// we do not generic tests for ski, we just do simple test using an
				// index
				Integer key = new Integer(Arrays.hashCode(selector.getSubjectKeyIdentifier()));
				candidates = getKeyIdentifierToCertificate().get(key);
			}
			if (selector.getSubject() != null) {
				candidates = getSubjectToCertificate().get(selector.getSubject());
			}
		}
		// A non-selector filter, a selector with neither criterion, or a key with no index entry
		// all lead to searching the whole collection.
		if (candidates == null) {
			candidates = certificates;
		}
		return CertificateTools.selectCertificates(filter, candidates);
	}
	
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(type, listener);
		// Once the dispatcher has no listeners it is discarded, and triggerChanged then does
		// nothing.
		if (dispatcher.isEmpty()) {
			dispatcher = null;
		}
	}

	protected void triggerChanged() {
		if (dispatcher == null) {
			return;
		}
		// Fires a generic change event with an empty attribute name and no old or new value; the
		// indexes are not rebuilt here.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null));
	}

}
