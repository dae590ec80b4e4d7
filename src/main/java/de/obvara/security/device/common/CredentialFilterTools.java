/*
 * Turns a configuration value into a credential filter: null or an empty string yields no filter,
 * any other string becomes a CredentialJSQuery expression, and any other type is rejected with
 * ObjectCreationException.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

public class CredentialFilterTools {

    public static ICredentialFilter createFilter(Object value)
            throws ObjectCreationException {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            if (StringTools.isEmpty((String) value)) {
                return null;
            }
            return CredentialJSQuery.create((String) value);
        }
        throw new ObjectCreationException("can't create ICredentialFilter from " //$NON-NLS-1$
                + value);
    }

}
