package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CanonicalFromX509CertificateSelectorArrayConverter
		implements IConverter<IX509CertificateSelector[], String> {

	@Override
	public String convert(IX509CertificateSelector[] source)
			throws ConversionException {
		X509CertificateSelectorSerializer ser = new X509CertificateSelectorSerializer();
		try {
			// The whole array is serialized as one list, so the canonical form is a single string
			// for all selectors. The array may be typed as the interface; its elements are the
			// concrete selectors the serializer writes.
			return ser.serialize((List) Arrays.asList(source));
		} catch (IOException e) {
			// IOException from the serializer surfaces as the converter's ConversionException.
			throw new ConversionException(e);
		}
	}

	public Class<IX509CertificateSelector[]> getSourceType() {
		return IX509CertificateSelector[].class;
	}

	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}
}
