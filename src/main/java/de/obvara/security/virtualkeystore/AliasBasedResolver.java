/*
 * Path-based resolver that adds an optional alias and appends it to the resolver's URI as an alias
 * query parameter.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.url.URLEncodingTools;

import java.io.UnsupportedEncodingException;

import javax.xml.bind.annotation.XmlElement;

public abstract class AliasBasedResolver extends CommonResolver {

	@XmlElement(name = "alias")
	private String alias;

	public AliasBasedResolver() {
		super();
	}

	public AliasBasedResolver(ILocator locator) {
		super(locator);
	}

	public AliasBasedResolver(String path) {
		super(path);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toURI() {
		String uri = super.toURI();
		// With no alias set, the plain URI from the superclass is returned unchanged.
		if (getAlias() != null) {
			try {
				// The result is the file URI, then ?alias=, then the encoded alias.
				uri = super.toURI() + "?alias="
						+ URLEncodingTools.encode(getAlias(), null);
			} catch (UnsupportedEncodingException e) {
				// The checked encoding exception is rethrown unchecked so that toURI keeps its
				// signature.
				throw new IllegalStateException(e);
			}
		}
		return uri;
	}

}
