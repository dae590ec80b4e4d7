/*
 * Loads a keystore file's bytes from the database file system and hands them to ResolverFactory,
 * whose resolver becomes the delegate. The path may carry a "file:" prefix and a query after the
 * first '?', which is passed on to the factory without being parsed here.
 */
package de.obvara.security.virtualkeystore.db;

import com.rentatix.security.certstore.storage.db.CertificateDBEnvironment;

import de.obvara.model.common.file.DBFileSystem;
import de.obvara.model.common.file.IDBFile;
import de.obvara.model.common.file.IDBNode;
import de.obvara.security.virtualkeystore.IResolver;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Resolves a keystore file kept in the database file system, "file:/keystores/name.p12", with
 * an optional query naming the entry ("?alias=...").
 */
public class DBFileResolver extends DelegatingResolver {

	public static final String PREFIX_FILE = "file:"; //$NON-NLS-1$

	public DBFileResolver() {
		super();
	}

	public DBFileResolver(String path) {
		super(path);
	}

	@Override
	protected IResolver createDelegateResolver() throws IOException, GeneralSecurityException {
		String spec = getPath();
		if (spec.startsWith(PREFIX_FILE)) {
			spec = spec.substring(PREFIX_FILE.length());
		}
		String query = null;
		// Example: "file:/keystores/a.p12?alias=x" gives dbPath "/keystores/a.p12" and query
		// "alias=x"; without a '?' the query stays null.
		int q = spec.indexOf('?');
		if (q >= 0) {
			query = spec.substring(q + 1);
			spec = spec.substring(0, q);
		}
		final String dbPath = spec;
		byte[] content;
		try {
			content = CertificateDBEnvironment.get().getCertificateDB()
					.performActionEx(new IFunctor<byte[]>() {
						@Override
						public byte[] perform(IFunctorCall call) throws FunctorException {
							IDBNode node = DBFileSystem.get().selectByPath(dbPath);
							if (!(node instanceof IDBFile)) {
								// A folder and a missing path both end here and are reported below
								// as a missing file.
								return null;
							}
							return ((IDBFile) node).getContent();
						}
					});
		} catch (FunctorException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (content == null) {
			throw new IOException("no file '" + dbPath + "' in the certificate database"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The last path segment, e.g. "a.p12", names the content for the factory; with no '/'
		// lastIndexOf gives -1 and the whole path is used.
		String name = dbPath.substring(dbPath.lastIndexOf('/') + 1);
		IResolver result = ResolverFactory.create(new ByteArrayLocator(content, name), query);
		if (result == null) {
			throw new IOException("unsupported keystore '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The delegate gets this resolver's parent, so it reports to the same parent as this
		// resolver.
		result.setParent(getParent());
		return result;
	}

	@Override
	public String toURI() {
		return DBResolver.SCHEME + ":" + getPath(); //$NON-NLS-1$
	}
}
