package de.obvara.security.virtualkeystore.db;

import de.obvara.security.virtualkeystore.IResolver;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Top-level resolver: "db:" URIs go to DBResolver, anything else is treated as a file URI with an
 * optional query of options.
 */
public class URIResolver extends DelegatingResolver {

	private IResolver resolver;

	/**
	 * @see {@link CommonResolver}
	 */
	public URIResolver() {
		super();
	}

	/**
	 * @see {@link CommonResolver}
	 */
	public URIResolver(ILocator locator) {
		super(locator);
	}

	/**
	 * @see {@link CommonResolver}
	 */
	public URIResolver(String path) {
		super(path);
	}

	/**
	 * @return the appropriate delegate resolver, according to the stored path.
	 */
	@Override
	protected IResolver createDelegateResolver() {
		String path = getPath();
		URI uri;
		try {
			uri = new URI(path);
			if (DBResolver.supports(uri)) {
				// Strips the scheme and the colon, so "db:key:7" becomes "key:7".
				return new DBResolver(
						uri.toString().substring(uri.getScheme().length() + 1));
			} else {
				// the query holds the resolver options, the rest names the file
				String rawQuery = uri.getRawQuery();
				String f = path;
				// The query is cut off before building the File, because File(URI) rejects URIs
				// that have a query component.
				if(f.indexOf('?')!=-1){
					f = f.substring(0,f.indexOf('?'));
				}
				uri = new URI(f);
				File file2 = new File(uri);
				return ResolverFactory.create(new FileLocator(file2),rawQuery);
			}
		} catch (URISyntaxException e) {
			// Malformed paths surface as IllegalArgumentException; non-file URIs also fail in the
			// File constructor.
			throw new IllegalArgumentException("uri: " + e); //$NON-NLS-1$
		}
	}

	/**
	 * @see {@link CommonResolver#toURI()}.
	 */
	@Override
	public String toURI() {
		return getPath();
	}

}
