/*
 * Represents a way of verifying identity by its name, with five predefined instances kept in a
 * static registry map. create returns the registered instance for a known name and otherwise a new
 * unregistered one, so unknown names from outside are still accepted. Equality and hashing go only
 * by name, so any instance with a registered name equals the predefined one.
 */
package de.obvara.security.device.signme.common;

import de.obvara.tools.lang.LangTools;

import java.util.HashMap;
import java.util.Map;

public class IdentityVerificationType {
    /**
     * Declared before the constants so the map exists when the static block below fills it.
     */
    private static Map<String, IdentityVerificationType> official = new HashMap<>();

    public static final IdentityVerificationType VIDEO_4EYE = new IdentityVerificationType("VIDEO_4EYE");

    public static final IdentityVerificationType WEB_FT_IDENT_4EYE = new IdentityVerificationType(
            "WEB_FT_IDENT_4EYE");

    public static final IdentityVerificationType POS_FT_IDENT_4EYE = new IdentityVerificationType(
            "POS_FT_IDENT_4EYE");

    public static final IdentityVerificationType E_ID = new IdentityVerificationType("E_ID");

    public static final IdentityVerificationType FT_E_ID = new IdentityVerificationType("FT_E_ID");

    static {
        official.put(VIDEO_4EYE.getName(), VIDEO_4EYE);
        official.put(WEB_FT_IDENT_4EYE.getName(), WEB_FT_IDENT_4EYE);
        official.put(POS_FT_IDENT_4EYE.getName(), POS_FT_IDENT_4EYE);
        official.put(E_ID.getName(), E_ID);
        official.put(FT_E_ID.getName(), FT_E_ID);
    }

    /**
     * Known names return the shared registered instance; any other name yields a fresh instance,
     * for which isOfficial is false.
     */
    public static IdentityVerificationType create(String name) {
        IdentityVerificationType result = official.get(name);
        if (result != null) {
            return result;
        }
        return new IdentityVerificationType(name);
    }

    private final String name;

    protected IdentityVerificationType(String name) {
        super();
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IdentityVerificationType) {
            return LangTools.equals(getName(), ((IdentityVerificationType) obj).getName());
        }
        // Any object that is not of this type falls back to identity, which cannot match, so the
        // result is false.
        return super.equals(obj);
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Checks the name, not the instance, so a subclass instance that carries a registered name
     * also counts as official.
     */
    public boolean isOfficial() {
        return official.containsKey(getName());
    }

    @Override
    public String toString() {
        return getName();
    }

}
