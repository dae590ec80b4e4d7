package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.method.ades.AdESSignerTools;

/**
 * A tool class with static helper methods.
 */
public class CMSSignerTools extends AdESSignerTools {
}
