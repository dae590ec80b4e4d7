/*
 * Turns one X509CertificateSelector into its canonical string by passing it to a new
 * X509CertificateSelectorSerializer and wrapping any IOException in a ConversionException. Each
 * instance registers itself with the shared ConverterRegistry.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;

public class CanonicalFromX509CertificateSelectorConverter implements
		IConverter<X509CertificateSelector, String> {

	public CanonicalFromX509CertificateSelectorConverter() {
		super();
		// Registration happens in the constructor, so creating an instance with new is enough to
		// make it reachable through ConverterRegistry.get().
		ConverterRegistry.get().registerConverter(this);
	}

	@Override
	public String convert(X509CertificateSelector source)
			throws ConversionException {
		X509CertificateSelectorSerializer ser = new X509CertificateSelectorSerializer();
		try {
			return ser.serialize(source);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<X509CertificateSelector> getSourceType() {
		return X509CertificateSelector.class;
	}

	/**
	 * The reported target type is the Canonical marker class, although convert returns a String.
	 */
	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}
}
