/*
 * Resolves a database path such as "key:7" or "certificate:7" to its stored row and answers the
 * keystore queries from that row directly, without a delegate. getCertificate and getPrivateKey
 * both go through lookupEntityInDB, which runs the static lookupEntity inside an action of the
 * certificate database and turns its conversion errors into IOException. Each call looks the row
 * up again, and nothing is kept between calls.
 */
package de.obvara.security.virtualkeystore.db;

import com.rentatix.security.certstore.storage.db.CertificateDBEnvironment;

import de.obvara.jpa.common.IdObject;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * Resolves a row of the certificate database by "key:&lt;id&gt;" (a stored private key) or
 * "certificate:&lt;id&gt;" (a stored certificate).
 */
public class DBBasicResolver extends DelegatingResolver {

	public static final String PREFIX_CERTIFICATE = "certificate:"; //$NON-NLS-1$

	public static final String PREFIX_KEY = "key:"; //$NON-NLS-1$

	/**
	 * The row named by <code>spec</code> ("key:7", "certificate:7"); null if there is none.
	 */
	public static IdObject lookupEntity(String spec) throws ConversionException {
		if (spec == null) {
			return null;
		}
		// A non-numeric id, e.g. "key:abc", fails parseInt and is reported as an invalid id;
		// blanks around the id, as in "key: 7", are trimmed first.
		try {
			if (spec.startsWith(PREFIX_KEY)) {
				return Key.META.lookup(Integer.valueOf(Integer.parseInt(spec.substring(PREFIX_KEY.length()).trim())));
			}
			if (spec.startsWith(PREFIX_CERTIFICATE)) {
				return Certificate.META.lookup(Integer.valueOf(Integer.parseInt(spec.substring(
						PREFIX_CERTIFICATE.length()).trim())));
			}
		} catch (NumberFormatException e) {
			throw new ConversionException("invalid id in '" + spec + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reached for any other prefix, e.g. "file:x", which this resolver does not handle.
		throw new ConversionException("unsupported entity '" + spec + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DBBasicResolver() {
		super();
	}

	public DBBasicResolver(String path) {
		super(path);
	}

	@Override
	protected de.obvara.security.virtualkeystore.IResolver createDelegateResolver() {
		// No delegate is built; the two overrides below read the row themselves.
		return null;
	}

	@Override
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		IdObject entity = lookupEntityInDB();
		if (entity instanceof Certificate) {
			try {
				return CertificateDBTools.getX509Certificate((Certificate) entity);
			} catch (ConversionException e) {
				throw new GeneralSecurityException(e);
			}
		}
		// A path naming a key, or naming no row, yields no certificate.
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(Secret secret) throws IOException, GeneralSecurityException {
		IdObject entity = lookupEntityInDB();
		if (entity instanceof Key) {
			return CertificateDBTools.getPrivateKey((Key) entity, secret);
		}
		// Likewise null for a certificate path; the secret is only passed on when the row is a
		// Key.
		return null;
	}

	protected IdObject lookupEntityInDB() throws IOException {
		try {
			return CertificateDBEnvironment.get().getCertificateDB()
					.performActionEx(new IFunctor<IdObject>() {
						@Override
						public IdObject perform(IFunctorCall call) throws FunctorException {
							try {
								return lookupEntity(getPath());
							} catch (ConversionException e) {
								throw new FunctorException(e);
							}
						}
					});
		} catch (FunctorException e) {
			// Callers see an IOException for a malformed or unsupported path, with the conversion
			// error kept in the cause chain.
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public String toURI() {
		// With path "key:7" the URI is the scheme, a colon, then "key:7".
		return DBResolver.SCHEME + ":" + getPath(); //$NON-NLS-1$
	}
}
