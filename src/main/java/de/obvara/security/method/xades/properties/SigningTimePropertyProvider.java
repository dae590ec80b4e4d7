/*
 * Writes SigningTime as the current clock time shifted by an optional offset held in the sign
 * context. The value is formatted as an XML Schema dateTime in UTC.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.tools.dom.DOMTools;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the XAdES SigningTime (now, moved by the builder's signature time
 * offset).
 */
public class SigningTimePropertyProvider extends CommonQualifyingPropertyProvider {

	public SigningTimePropertyProvider() {
		super(true, true);
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		// The offset is in milliseconds because it is added to currentTimeMillis. Any Number is
		// accepted, and a missing value or other type means 0; for example, -60000 backdates the
		// time by one minute.
		long offset = 0;
		Object value = context.get(XMLSignatureContainerBuilder.OBJ_SIGNATURE_TIME_OFFSET);
		if (value instanceof Number) {
			offset = ((Number) value).longValue();
		}
		// The UTC calendar makes the lexical form carry offset zero ("Z") instead of the local
		// zone.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		calendar.setTime(new Date(System.currentTimeMillis() + offset));
		try {
			Element element = DOMTools.createChild(context, parent.get(), XMLNS_132, "SigningTime"); //$NON-NLS-1$
			element.setTextContent(DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar)
					.toXMLFormat());
		} catch (DatatypeConfigurationException e) {
			throw new MarshalException(e);
		}
	}

}
