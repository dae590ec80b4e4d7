/*
 * Converts a certificate to its encoded bytes and adds itself to the shared ConverterRegistry when
 * constructed, declaring IX509Certificate as its source type and IPCObject as its target type.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCObject;

public class IPCObjectFromIX509CertificateConverter implements
		IConverter<IX509Certificate, byte[]> {

	public IPCObjectFromIX509CertificateConverter() {
		super();
		ConverterRegistry.get().registerConverter(this);
	}

	public byte[] convert(IX509Certificate source) throws ConversionException {
		try {
			// Any failure here is wrapped in ConversionException, including the
			// NullPointerException from a null source.
			return source.getEncoded();
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	public Class<?> getSourceType() {
		return IX509Certificate.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}
}
