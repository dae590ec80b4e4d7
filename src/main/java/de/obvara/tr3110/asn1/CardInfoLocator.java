/*
 * Security info entry that points to a location for card information. Its factory claims one OID
 * prefix, the URL is read as a string from the second child, and the third child is printed
 * unparsed.
 */
package de.obvara.tr3110.asn1;

import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1String;

public class CardInfoLocator extends SecurityInfo {

    static public class Factory extends SecurityInfo.Factory<CardInfoLocator> {

        /**
         * Matching is by prefix, so any OID that extends this one also selects this class. Other
         * OIDs fall back to the parent check, while OIDS stays empty.
         */
        @Override
        public boolean isFactoryFor(String oid) {
            if (oid.startsWith("0.4.0.127.0.7.2.2.6")) {
                return true;
            }
            return super.isFactoryFor(oid);
        }
    }

    public static final Factory FACTORY = new Factory();

    static public final String[] OIDS = new String[] {};

    public CardInfoLocator() {
        super();
    }

    public String getUrl() {
        // A second child that is not an ASN.1 string type makes this cast throw
        // ClassCastException.
        ASN1String url = (ASN1String) getValueHolder().getChild(1)
                .toASN1Primitive();
        return url.getString();
    }

    @Override
    public void toString(PrettyPrinter printer) {
        super.toString(printer);
        printer.appendMember("url", getUrl(), null);
        printer.appendMember("eCardInfo", getValueHolder().getChild(2), null);
    }

}
