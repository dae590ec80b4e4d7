/*
 * Exposes an X.509 principal that sits behind a remote device: each interface method forwards to
 * the wrapped principal that getPrincipal returns. basicInvoke maps method names that arrive as
 * strings onto those same methods. Parameters for calls made by name arrive as an IArgs in the
 * first argument slot. Any exception raised while handling a recognised name is wrapped in a
 * MethodExecutionException that carries this class and the method name. Names this class does not
 * handle go to the superclass dispatcher, and the issuer is passed through the device's wrap
 * before it is returned.
 */
package de.obvara.security.service.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.string.StringTools;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

public class RemoteX509PrincipalImpl extends RemotePrincipalImpl implements
		IX509Principal {

	protected RemoteX509PrincipalImpl(RemoteDeviceImpl device, IX509Principal x509Owner) {
        super(device, x509Owner);
    }

    @Override
	public Object basicInvoke(String method, Object... arguments) throws MethodException {
		// arguments[0] is cast to IArgs before any name is checked, so every call, including those
		// passed on to the superclass, needs at least one argument. An empty array throws
		// ArrayIndexOutOfBoundsException here, outside the try block.
		IArgs args = (IArgs) arguments[0];

		try {
            // getPrincipalProperty is the only name that reads args: the 'property' entry must be
            // non-empty, and the principal must also implement IAccessSupport or the cast fails.
            if ("getPrincipalProperty".equals(method)) {
                String property = ArgTools.getString(args, "property", null);
                // A missing or empty property raises IllegalArgumentException, which the catch
                // below turns into a MethodExecutionException.
                if (StringTools.isEmpty(property)) {
                    throw new IllegalArgumentException(
                            "argument 'property' missing");
                }
                return ((IAccessSupport) getPrincipal()).getValue(property);
            } else if ("getAttributeLabels".equals(method)) {
				return getAttributeLabels();
			} else if ("getCertificateUsageLabel".equals(method)) {
				return getCertificateUsageLabel();
			} else if ("getEncodedCertificate".equals(method)) {
				return getEncodedCertificate();
			} else if ("getIssuer".equals(method)) {
				return getIssuer();
			} else if ("getIssuerLabel".equals(method)) {
				return getIssuerLabel();
			} else if ("getJavaCertificate".equals(method)) {
				return getJavaCertificate();
			} else if ("getMonetaryLimit".equals(method)) {
				return getMonetaryLimit();
			} else if ("getSerialNumber".equals(method)) {
				return getSerialNumber();
			} else if ("getSubjectLabel".equals(method)) {
				return getSubjectLabel();
			} else if ("isKeyOwner".equals(method)) {
				return isKeyOwner();
			}
		} catch (Exception e) {
			throw new MethodExecutionException(getClass(), method, e);
		}
		// Reached only when the name matched none of the branches above, so other names go to the
		// superclass with the unchanged arguments.
		return super.basicInvoke(method, arguments);
	}

	@Override
	public Map<String, String> getAttributeLabels() {
		return getPrincipal().getAttributeLabels();
	}

	@Override
	public String getCertificateUsageLabel() {
		return getPrincipal().getCertificateUsageLabel();
	}

	@Override
	public byte[] getEncodedCertificate()
			throws CertificateEncodingException {
		return getPrincipal().getEncodedCertificate();
	}

	@Override
	public IX509Principal getIssuer() {
		// The issuer goes through the device's wrap, and whatever wrap returns is cast to
		// IX509Principal; the cast fails if wrap returns another type.
		return (IX509Principal) getDevice().wrap(getPrincipal().getIssuer());
	}

	@Override
	public String getIssuerLabel() {
		return getPrincipal().getIssuerLabel();
	}

	@Override
	public X509Certificate getJavaCertificate() {
		return getPrincipal().getJavaCertificate();
	}

	@Override
	public String getMonetaryLimit() {
		return getPrincipal().getMonetaryLimit();
	}

	/**
	 * Narrows the superclass principal to IX509Principal, and every delegating method here depends
	 * on this cast succeeding.
	 */
	@Override
	public IX509Principal getPrincipal() {
		return (IX509Principal) super.getPrincipal();
	}

	@Override
	public String getSerialNumber() {
		return getPrincipal().getSerialNumber();
	}

	@Override
	public String getSubjectLabel() {
		return getPrincipal().getSubjectLabel();
	}

	@Override
	public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		// A principal that already carries its public-key certificate returns it directly;
		// otherwise a certificate is built from its Java certificate by the factory that
		// X509CertificateFactory.get() returns.
		if (getPrincipal() instanceof IX509PublicKeyCertificateOwner) {
			return ((IX509PublicKeyCertificateOwner) getPrincipal())
					.getX509PublicKeyCertificate();
		}
		return X509CertificateFactory.get().createPublicKeyCertificate(
				getPrincipal().getJavaCertificate());
	}

	@Override
	public boolean isKeyOwner() {
		return getPrincipal().isKeyOwner();
	}

	@Override
	public boolean isKeyUsage(String string) {
		return getPrincipal().isKeyUsage(string);
	}
	
	@Override
	public boolean isQualified() {
		return getPrincipal().isQualified();
	}
}
