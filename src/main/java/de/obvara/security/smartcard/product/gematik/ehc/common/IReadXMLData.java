package de.obvara.security.smartcard.product.gematik.ehc.common;

/**
 * TODO.
 */
public interface IReadXMLData extends de.obvara.security.smartcard.model.ICardApplication {
}
