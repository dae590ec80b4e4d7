/*
 * Merges the certificates, CRLs and OCSP responses of several IExtendedValidationData instances
 * into one view. Each getter walks the elements in the order they were added and concatenates
 * their arrays, keeping duplicates, so two elements holding 2 and 3 certificates yield an array of
 * 5.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.collection.ArrayTools;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IExtendedValidationData} implementation using multiple elements of
 * that type to build up a union of data.
 *
 */
public class CompositeValidationData implements IExtendedValidationData {

	/**
	 * Backing list that every getter reads on each call, so elements added later show up in the
	 * next result.
	 */
	private final List<IExtendedValidationData> elements = new ArrayList<IExtendedValidationData>();

	public void addElement(IExtendedValidationData data) {
		elements.add(data);
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificates() {
		List<IX509PublicKeyCertificate> list = new ArrayList<IX509PublicKeyCertificate>();
		for (IExtendedValidationData data : getElements()) {
			IX509PublicKeyCertificate[] certificates = data.getCertificates();
			for (IX509PublicKeyCertificate certificate : certificates) {
				list.add(certificate);
			}
		}
		// The class argument sets the element type of the built array, and this cast depends on
		// it.
		return (IX509PublicKeyCertificate[]) ArrayTools.toArray(IX509PublicKeyCertificate.class, list);
	}

	@Override
	public IX509CRL[] getCRLs() {
		List<IX509CRL> list = new ArrayList<IX509CRL>();
		for (IExtendedValidationData data : getElements()) {
			IX509CRL[] crLs = data.getCRLs();
			for (IX509CRL crl : crLs) {
				list.add(crl);
			}
		}
		return (IX509CRL[]) ArrayTools.toArray(IX509CRL.class, list);
	}

	/**
	 * Returns the live backing list, not a copy, so changes made through it affect the merged
	 * results.
	 */
	public List<IExtendedValidationData> getElements() {
		return elements;
	}

	@Override
	public IOCSPResponse[] getOCSPResponses() {
		List<IOCSPResponse> list = new ArrayList<IOCSPResponse>();
		for (IExtendedValidationData data : getElements()) {
			IOCSPResponse[] ocspResponses = data.getOCSPResponses();
			for (IOCSPResponse response : ocspResponses) {
				list.add(response);
			}
		}
		return (IOCSPResponse[]) ArrayTools.toArray(IOCSPResponse.class, list);
	}
}
