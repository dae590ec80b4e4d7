/*
 * Turns a certificate into a canonical string by building a selector from it and serializing that
 * selector, and rethrows an IOException from the serializer as a ConversionException. The
 * constructor registers the new instance with the global converter registry, so creating one makes
 * the conversion available there.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;

public class CanonicalFromIX509CertificateConverter implements IConverter<IX509Certificate, String> {

	public CanonicalFromIX509CertificateConverter() {
		super();
		ConverterRegistry.get().registerConverter(this);
	}

	@Override
	public String convert(IX509Certificate source) throws ConversionException {
		X509CertificateSelector selector = X509CertificateSelector.createFrom(source);
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
		try {
			return serializer.serialize(selector);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<IX509Certificate> getSourceType() {
		return IX509Certificate.class;
	}

	/**
	 * The reported target is the Canonical marker type, not the String that convert actually
	 * returns.
	 */
	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}

}
