/*
 * Wraps an API token capability so it can be shown in the UI. The label comes from the message
 * bundle, description and tip reuse the label, and there is no icon.
 */
package de.obvara.security.device.signme.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

public class TokenCapability implements IPresentationSupport {
    private static final IMessageBundle Msg = PACKAGE.Messages;

    public static TokenCapability of(de.bdr.signme.api.v2.gen.TokenCapability tokenCapability) {
        return new TokenCapability(tokenCapability);
    }

    private de.bdr.signme.api.v2.gen.TokenCapability tokenCapability;

    public TokenCapability(de.bdr.signme.api.v2.gen.TokenCapability tokenCapability) {
        this.tokenCapability = tokenCapability;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TokenCapability) {
            TokenCapability other = (TokenCapability) obj;
            // Two wrappers are equal when the capabilities they wrap are equal.
            return other.getTokenCapability().equals(this.getTokenCapability());
        }
        return false;
    }

    @Override
    public String getDescription() {
        return getLabel();
    }

    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public String getLabel() {
        // Looks up a key built from the constant name; for example, SIGNATURE_QUALIFIED uses
        // "TokenCapability.SIGNATURE_QUALIFIED.label".
        return Msg.getString("TokenCapability." + getTokenCapability().name() + ".label");
    }

    @Override
    public String getTip() {
        return getDescription();
    }

    public de.bdr.signme.api.v2.gen.TokenCapability getTokenCapability() {
        return tokenCapability;
    }

}
