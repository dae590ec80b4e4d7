package com.rentatix.security.digester;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Computes the digest of data (arg <code>locator</code>, an {@link ILocator}, or
 * <code>data</code>, bytes) with the hash algorithm of arg <code>digester</code> (an
 * {@link IDigester} or an algorithm name, SHA256 by default). The result is the {@link IDigest}.
 */
public class DigesterFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor computing one digest.
	 */
	public static class Digester extends CommonSecurityProcessor {

		public Digester(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			// An IDigester arg is used as given; any other value is read as an algorithm name,
			// with SHA256 when it is unset.
			Object digesterArg = getArgs().get(ARG_DIGESTER);
			IDigester digester = digesterArg instanceof IDigester ? (IDigester) digesterArg
					: DigestTools.createDigester(ArgTools.getString(getArgs(), ARG_DIGESTER, "SHA256")); //$NON-NLS-1$
			InputStream in;
			Object locator = getArgs().get(ARG_LOCATOR);
			// A locator wins over data when both are given.
			if (locator instanceof ILocator) {
				in = ((ILocator) locator).getInputStream();
			} else if (getArgs().get(ARG_DATA) instanceof byte[]) {
				in = new ByteArrayInputStream((byte[]) getArgs().get(ARG_DATA));
			} else {
				// Reached only when there is no locator and the data arg is not a byte array; an
				// empty byte array still gets a digest.
				throw new IllegalArgumentException("nothing to digest"); //$NON-NLS-1$
			}
			try {
				// A digester passed in by the caller may hold state from earlier use, so it is
				// reset before hashing.
				digester.reset();
				setResult(DigestTools.digest(digester, in));
			} finally {
				// The stream is closed even when hashing fails.
				StreamTools.close(in);
			}
			ok();
		}
	}

	public static final String ARG_DATA = "data"; //$NON-NLS-1$

	public static final String ARG_DIGESTER = "digester"; //$NON-NLS-1$

	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	public static final String ID = DigesterFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new Digester(this);
	}

	@Override
	public Class getResultType() {
		return IDigest.class;
	}
}
