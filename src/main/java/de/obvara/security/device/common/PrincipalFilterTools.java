/*
 * Builds a principal filter from a configuration value: null or an empty string give no filter,
 * and any other non-string value fails.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

public class PrincipalFilterTools {

	static public IPrincipalFilter createFilter(final Object value)
			throws ObjectCreationException {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			String filter = (String) value;
			if (StringTools.isEmpty(filter)) {
				return null;
			}
			// A string containing "principal." anywhere, such as "principal.isQualified()", is
			// taken as a ready JavaScript query; any other string is treated as a certificate
			// selector and converted.
			if (filter.indexOf("principal.") >= 0) {
				return PrincipalJSQuery.create(filter);
			}
			X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
			try {
				String converted = serializer.toJavaScript(filter);
				// A selector that converts to an empty script yields no filter instead of a query
				// that matches nothing.
				if (StringTools.isEmpty(converted)) {
					return null;
				}
				return PrincipalJSQuery.create(converted);
			} catch (IOException e) {
				throw new ObjectCreationException(
						"can't create IPrincipalFilter from " + value + "("
								+ e.getMessage() + ")");
			}
		}
		throw new ObjectCreationException(
				"can't create IPrincipalFilter from " + value);
	}

}
