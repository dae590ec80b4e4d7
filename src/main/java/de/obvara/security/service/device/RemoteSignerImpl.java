/*
 * Signer wrapper for remote access. Each ISigner method is forwarded to the wrapped signer, and
 * basicInvoke turns signer request names into those calls, converting the arguments and results
 * that do not travel as plain values. Names it does not know fall through to
 * RemoteSecurityApplicationImpl, which handles the authentication, batch mode and restriction
 * calls.
 */
package de.obvara.security.service.device;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

public class RemoteSignerImpl extends RemoteSecurityApplicationImpl<ISigner>
		implements ISigner {

	protected RemoteSignerImpl(RemoteDeviceImpl device, ISigner wrapped) {
		super(device, wrapped);
	}

	@Override
	public Object basicInvoke(String name, Object... args)
			throws MethodException {
		// As in the base class, args[0] must be the request's IArgs.
		IArgs _args = (IArgs) args[0];
		try {
			if ("buildCertificatePath".equals(name)) {
				buildCertificatePath();
				return null;
			}
			if ("getAlgorithmParameterSpec".equals(name)) {
				// The parameter spec is returned as an argument set built by AlgorithmTools rather
				// than as the spec object.
				return AlgorithmTools
						.toArgs(getAlgorithmParameterSpec());
			}
			if ("getApproximatedContainerSize".equals(name)) {
				return getApproximatedContainerSize();
			}
			if ("getCertificatePath".equals(name)) {
				return getCertificatePath();
			}
			if ("getPrincipal".equals(name)) {
				return getPrincipal();
			}
			if ("getEncryptionAlgorithmName".equals(name)) {
				return getEncryptionAlgorithmName();
			}
			if ("getHashAlgorithmName".equals(name)) {
				return getHashAlgorithmName();
			}
			if ("getPreferredHashAlgorithmName".equals(name)) {
				return getPreferredHashAlgorithmName();
			}
			if ("getSupportedHashAlgorithmNames".equals(name)) {
				return getSupportedHashAlgorithmNames();
			}
			if ("isBasic".equals(name)) {
				return isBasic();
			}

			if ("setHashAlgorithmName".equals(name)) {
				// A missing "value" passes null to the wrapped signer.
				setHashAlgorithmName(ArgTools.getString(_args, "value", null));
				return null;
			}
			if ("sign".equals(name)) {
				// The "message" argument is turned into bytes by ByteArrayTools, and the signature
				// bytes come back unchanged from the wrapped signer.
				return sign(ByteArrayTools.createBytes(_args.get("message")));
			}
		} catch (Exception e) {
			// Only failures of the signer methods matched above are wrapped here. The superclass
			// call below is outside the try and throws its own exceptions.
			throw new MethodExecutionException(this.getClass(), name, "", e);
		}
		// move on to method execution at superclass
		return super.basicInvoke(name, args);
	}

	/**
	 * @see ISigner#buildCertificatePath()
	 */
	@Override
	@Deprecated
	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	public AdESFamily getAdESFamily() {
		// Reports no AdES family; setAdESFamily below accepts a value and ignores it.
		return null;
	}

	/**
	 * @see ISigner#getAlgorithmParameterSpec()
	 */
	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getWrapped().getAlgorithmParameterSpec();
	}

	/**
	 * @see ISigner#getApproximatedContainerSize()
	 */
	@Override
	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	/**
	 * @see ISigner#getCertificatePath()
	 */
	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	/**
	 * @see ISigner#getEncryptionAlgorithmName()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	/**
	 * @see ISigner#getHashAlgorithmName()
	 */
	@Override
	public String getHashAlgorithmName() {
		return getWrapped().getHashAlgorithmName();
	}

	/**
	 * @see ISigner#getPreferredHashAlgorithmName()
	 */
	@Override
	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	/**
	 * @see ISigner#getPrincipal()
	 */
	@Override
	public IPrincipal getPrincipal() {
		// Returns the wrapped signer's principal as it is, not a RemotePrincipalImpl.
		return getWrapped().getPrincipal();
	}

	/**
	 * @see ISigner#getSupportedHashAlgorithmNames()
	 */
	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	@Override
	public ISigner getWrapped() {
		// The constructor passes an ISigner as the wrapped object, and this cast relies on that.
		return (ISigner) super.getWrapped();
	}

	/**
	 * @see ISigner#isBasic()
	 */
	@Override
	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	public void setAdESFamily(AdESFamily adESFamily) {
	}

	/**
	 * @see ISigner#setHashAlgorithmName(String)
	 */
	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		getWrapped().setHashAlgorithmName(hashAlgorithmName);
	}

	/**
	 * @see ISigner#sign(byte[])
	 */
	@Override
	public byte[] sign(byte[] message) throws SecurityApplicationException {
		// When called through basicInvoke, a SecurityApplicationException from the wrapped signer
		// is wrapped there in MethodExecutionException.
		return getWrapped().sign(message);
	}

}
