/*
 * Chooses a resolver for a located key store or certificate file by its format, taking an optional
 * alias from the format attribute string.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.virtualkeystore.CERResolver;
import de.obvara.security.virtualkeystore.IResolver;
import de.obvara.security.virtualkeystore.JKSResolver;
import de.obvara.security.virtualkeystore.PEMResolver;
import de.obvara.security.virtualkeystore.PKCS12Resolver;
import de.obvara.security.virtualkeystore.PKCS7Resolver;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.Converter;
import de.obvara.tools.url.URLEncodingTools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ResolverFactory {
	public static IResolver create(ILocator locator, String format) {
		String alias = null;
		try {
			// A null format leaves alias null; otherwise Converter.asMap reads the attributes, and
			// only a present "alias" value is URL-decoded, so a missing one also stays null.
			if (format != null) {
				Map<?,?> attributes = format==null? 
						new HashMap<Object, Object>() : Converter.asMap(format);
				alias = (String) attributes.get("alias"); //$NON-NLS-1$
				if(alias!=null){
					alias = URLEncodingTools.decode(alias, null);
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// The format checks run in this order and the first match wins; only the JKS, PKCS12 and
		// PKCS7 resolvers receive the alias, PKCS12 through setAlias.
		if (KeyStoreFacade.isJKS(locator))
			return new JKSResolver(locator, alias);
		if (KeyStoreFacade.isPKCS12(locator)){
			PKCS12Resolver r = new PKCS12Resolver(locator);
			r.setAlias(alias);
			return r;
		}
		if (KeyStoreFacade.isCER(locator))
			return new CERResolver(locator);
		// ATZ files are read with the same resolver as CER files.
		if (CommonKeyStore.isATZ(locator))
			return new CERResolver(locator);
		if (KeyStoreFacade.isPEM(locator))
			return new PEMResolver(locator);
		if (KeyStoreFacade.isPKCS7(locator)) {
			return new PKCS7Resolver(locator, alias);
		}
		// No known format matched the locator.
		return null;
	}
}
