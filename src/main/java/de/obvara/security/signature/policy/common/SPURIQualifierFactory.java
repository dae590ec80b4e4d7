/*
 * Builds SPURIQualifier instances from named arguments, reading only the "uri" entry.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.CommonQualifierFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SPURIQualifierFactory extends CommonQualifierFactory<SPURIQualifier> {

    public static final String ARG_URI = "uri";

    @Override
    protected String getOID() {
        return "1.2.840.113549.1.9.16.5.1";
    }

    public Class<SPURIQualifier> getResultType() {
        return SPURIQualifier.class;
    }

    @Override
    protected SPURIQualifier basicCreateInstance(IArgs args) throws ObjectCreationException {
        // A missing "uri" argument gives null, which is passed to the qualifier as is rather than
        // rejected.
        String uri = ArgTools.getString(args, ARG_URI, null);
        return new SPURIQualifier(uri);
    }

}
