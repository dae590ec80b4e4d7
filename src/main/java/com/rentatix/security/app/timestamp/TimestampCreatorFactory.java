/*
 * Builds processors that each obtain one timestamp. basicRun first turns the args into a digest,
 * then asks the device in the timestampDevice arg for a creator, sends a plain request with that
 * digest and the optional nonce, and stores the response's timestamp as the result. The factory
 * keeps only constant keys, and each processor reads its inputs through getArgs() when it runs, so
 * the args must be set before running.
 */
package com.rentatix.security.app.timestamp;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.math.BigInteger;

/**
 * Gets an RFC 3161 timestamp for data (arg <code>data</code>, bytes, or <code>digest</code>, an
 * {@link IDigest}) from the timestamp device of arg <code>timestampDevice</code>; arg
 * <code>digester</code> names the hash algorithm (SHA256 by default), optional arg <code>nonce</code>
 * the request's nonce. The result is the
 * {@link ITimestamp}.
 */
public class TimestampCreatorFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor getting one timestamp.
	 */
	public static class TimestampCreator extends CommonSecurityProcessor {

		public TimestampCreator(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			// The digest is built before the device is looked up, so missing data fails with "no
			// data to timestamp" even when no device is given either.
			IDigest digest = createDigest();
			ITimestampCreator creator = TimestampTools.createTimestampCreator(getArgs().get(ARG_TIMESTAMPDEVICE));
			// A null creator means the arg gave no usable device; failing here keeps a null from
			// reaching createTimestamp.
			if (creator == null) {
				throw new IllegalArgumentException("no timestamp device"); //$NON-NLS-1$
			}
			// The nonce arg is cast directly, so it must be a BigInteger or absent; any other type
			// throws ClassCastException.
			ITimestampResponse response = creator.createTimestamp(
					new PlainTimestampRequest(digest, (BigInteger) getArgs().get(ARG_NONCE)));
			// A null response gives a null result, but ok() is still called, so callers have to
			// check the result and not only the status.
			setResult(response == null ? null : response.getTimestamp());
			ok();
		}

		/**
		 * A ready IDigest in the digest arg wins and data is then ignored; otherwise data must be
		 * a byte array, hashed with the digester arg's algorithm, e.g. data {1, 2, 3} with no
		 * digester arg yields its SHA256 digest.
		 */
		protected IDigest createDigest() throws Exception {
			Object digest = getArgs().get(ARG_DIGEST);
			if (digest instanceof IDigest) {
				return (IDigest) digest;
			}
			Object data = getArgs().get(ARG_DATA);
			if (!(data instanceof byte[])) {
				throw new IllegalArgumentException("no data to timestamp"); //$NON-NLS-1$
			}
			String algorithm = ArgTools.getString(getArgs(), ARG_DIGESTER, "SHA256"); //$NON-NLS-1$
			return DigestTools.createDigester(algorithm).digest((byte[]) data);
		}
	}

	public static final String ARG_DATA = "data"; //$NON-NLS-1$

	public static final String ARG_DIGEST = "digest"; //$NON-NLS-1$

	public static final String ARG_DIGESTER = "digester"; //$NON-NLS-1$

	public static final String ARG_NONCE = "nonce"; //$NON-NLS-1$

	public static final String ARG_TIMESTAMPDEVICE = "timestampDevice"; //$NON-NLS-1$

	public static final String ID = TimestampCreatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		// The creation args are not handed to the processor here; it reads the ARG_* values
		// through getArgs() at run time.
		return new TimestampCreator(this);
	}

	@Override
	public Class getResultType() {
		// Declares ITimestamp as the result type, though basicRun may set a null result.
		return ITimestamp.class;
	}
}
