/*
 * Reports that no data was provided for a reference, with a message taken from the package message
 * bundle.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.tools.message.IMessageBundle;

public class NoReferenceDataProvidedException extends Exception {
    private final static IMessageBundle Msg = PACKAGE.Messages;

    private static final long serialVersionUID = 1L;

    /*
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Looked up on every call, so the text follows the bundle's current locale.
        return Msg.getString("NoReferenceDataProvidedException.message");
    }
}
