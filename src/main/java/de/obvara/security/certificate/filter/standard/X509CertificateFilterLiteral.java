/*
 * A filter whose verdict ignores the certificate and returns a fixed boolean. ACCEPT and REJECT
 * are shared constants. An instance built through the factory constructor keeps the verdict false
 * until configure reads the "accept" attribute, and serialize writes that attribute back with
 * either the factory id or the class name.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.StringTools;

/**
 * An {@link IX509CertificateFilter} for literal values.
 * 
 */
public class X509CertificateFilterLiteral extends CommonX509CertificateFilter
		implements IElementSerializable, IElementConfigurable {

	public static final IX509CertificateFilter ACCEPT = new X509CertificateFilterLiteral(
			true);

	public static final IX509CertificateFilter REJECT = new X509CertificateFilterLiteral(
			false);

	private boolean result;

	/**
	 * Delegates to the factory constructor with a null factory, so serialize records the class
	 * name for these instances.
	 */
	protected X509CertificateFilterLiteral(boolean result) {
		this((IFactory) null);
		this.result = result;
	}

	protected X509CertificateFilterLiteral(IFactory factory) {
		super(factory);
	}

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		return result;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute defaults to "true". Boolean.valueOf yields true only for "true" in
		// any letter case, so other text such as "yes" makes the filter reject. When
		// StringTools.isEmpty reports the value empty, result keeps its current value.
		String exclude = element.attributeValue("accept", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!StringTools.isEmpty(exclude)) {
			result = Boolean.valueOf(exclude);
		}
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId()); //$NON-NLS-1$
		} else {
			element.setAttributeValue("class", getClass().getName()); //$NON-NLS-1$
		}
		// Writes the verdict as "true" or "false", which configure reads back into the same value.
		element.setAttributeValue("accept", String.valueOf(this.result)); //$NON-NLS-1$
	}
}
