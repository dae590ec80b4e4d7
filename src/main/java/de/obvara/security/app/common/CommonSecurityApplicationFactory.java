/*
 * Builds the security applications for a device. createInstance gets a new application from
 * basicCreateApp, which a subclass must override because the base version throws. It then gives
 * the application a license account and checks it against the descriptor's policy; an application
 * the policy refuses is disposed and never returned. The descriptor, device and license account
 * are set through setters before creation, and the descriptor also decides the result type and the
 * id. The protected helpers read the authentication prompt, a password provider and certificates
 * from the creation args.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.CommonSecurityApplicationPolicy;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The common factory for the {@link ISecurityApplication}s a device registers.
 * <p>
 * Subclasses create the application in {@link #basicCreateApp(IArgs)}; this
 * factory attaches the license account the application charges its uses to and
 * checks the application against the descriptor's policy.
 */
public abstract class CommonSecurityApplicationFactory<D extends IDevice, T extends ISecurityApplication>
		implements IFactory<T> {

	/**
	 * These are the arg names the helpers below read from the args passed to createInstance.
	 */
	public static final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt"; //$NON-NLS-1$

	public static final String ARG_CERTIFICATE_PROVIDER = "certificateProvider"; //$NON-NLS-1$

	public static final String ARG_PASSWORD_PROVIDER = "passwordProvider"; //$NON-NLS-1$

	private ISecurityApplicationDescriptor descriptor;

	private D device;

	private ILicenseAccount licenseAccount;

	protected CommonSecurityApplicationFactory() {
		super();
	}

	/**
	 * Create the application.
	 */
	protected T basicCreateApp(IArgs args) throws ObjectCreationException {
		// Without an override no application can be created; the message names the type from
		// getResultType.
		throw new ObjectCreationException("can't create " + getResultType()); //$NON-NLS-1$
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		T app = basicCreateApp(args);
		if (app == null) {
			throw new ObjectCreationException("no security application created"); //$NON-NLS-1$
		}
		// Only a CommonSecurityApplication can hold a license account, so any other application is
		// returned without one.
		if (app instanceof CommonSecurityApplication) {
			CommonSecurityApplication common = (CommonSecurityApplication) app;
			// The factory's own account wins; only when it is unset does
			// CommonDevice.getLicenseAccount supply one for the new application.
			ILicenseAccount account = getLicenseAccount();
			if (account == null) {
				account = CommonDevice.getLicenseAccount(app);
			}
			// An account the application set for itself is kept and never overwritten.
			if (common.getLicenseAccount() == null) {
				common.setLicenseAccount(account);
			}
		}
		// The check runs on the finished application, after its account is attached.
		checkPolicy(app);
		return app;
	}

	/**
	 * Validate the new application against the descriptor's policy; an error
	 * refuses the application.
	 */
	protected void checkPolicy(T app) throws ObjectCreationException {
		// With no descriptor or no policy, every application is accepted.
		if (descriptor == null || descriptor.getPolicy() == null) {
			return;
		}
		// The cast's raw class is checked at runtime, so a policy of another class throws
		// ClassCastException here.
		IValidationResult result = ((CommonSecurityApplicationPolicy<T>) descriptor
				.getPolicy()).validate(app);
		// A null result, or one with only notices below error, lets the application through.
		if (result != null && result.hasError()) {
			// The application is disposed before the throw because the caller never receives it.
			app.dispose();
			StringBuilder sb = new StringBuilder();
			for (IValidationResult.INotice notice : result.getNotices()) {
				// Only error-level notices go into the message, joined by "; ": errors "A" and "B"
				// give "security application refused by policy: A; B".
				if (notice.getSeverity() >= IValidationResult.SEVERITY_ERROR) {
					if (sb.length() > 0) {
						sb.append("; "); //$NON-NLS-1$
					}
					sb.append(notice.getMessage());
				}
			}
			throw new ObjectCreationException("security application refused by policy: " + sb); //$NON-NLS-1$
		}
	}

	protected String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

	/**
	 * The certificate given in the arg <code>name</code>: a certificate object, its
	 * encoding or a certificate selector looked up in the certificate provider.
	 *
	 * @return The certificate or <code>null</code> if the arg is missing.
	 */
	protected IX509PublicKeyCertificate getCertificate(IArgs args, String name)
			throws ObjectCreationException {
		Object value = ArgTools.getObject(args, name, null);
		// An empty string counts as a missing arg.
		if (value == null || "".equals(value)) { //$NON-NLS-1$
			return null;
		}
		// A ready certificate object is returned as it is, with no lookup.
		if (value instanceof IX509PublicKeyCertificate) {
			return (IX509PublicKeyCertificate) value;
		}
		try {
			IX509Certificate certificate;
			// A string is a selector: it becomes a filter that is looked up in the provider from
			// getCertificateProvider. Any other value is passed to
			// CertificateTools.createCertificate as an encoding.
			if (value instanceof String) {
				IX509CertificateFilter filter = CertificateFilterTools
						.createCertificateFilter((String) value);
				certificate = CertificateProviderTools.lookupCertificate(
						getCertificateProvider(args), filter);
			} else {
				certificate = CertificateTools.createCertificate(value);
			}
			// Both failures name the arg value in the message.
			if (certificate == null) {
				throw new ObjectCreationException("certificate '" + value + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				throw new ObjectCreationException("'" + value + "' is no public key certificate"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return (IX509PublicKeyCertificate) certificate;
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * The certificate provider certificates are looked up in.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Uses the provider given in the certificateProvider arg, else CertificateProvider.get().
		return CertificateProviderTools.getCertificateProvider(args,
				ARG_CERTIFICATE_PROVIDER, CertificateProvider.get());
	}

	public ISecurityApplicationDescriptor getDescriptor() {
		return descriptor;
	}

	public D getDevice() {
		return device;
	}

	@Override
	public String getId() {
		// The id is the class name of the result type. getResultType has a fallback, so the
		// empty-string branch is reached only if an override returns null.
		return getResultType() == null ? "" : getResultType().getName(); //$NON-NLS-1$
	}

	/**
	 * The type of the applications created: the descriptor's type, else the type
	 * argument <code>T</code> of the subclass.
	 */
	@Override
	public Class<T> getResultType() {
		// A type set on the descriptor takes precedence over the generic type argument.
		if (descriptor != null && descriptor.getType() != null) {
			return descriptor.getType();
		}
		// Walks up from the runtime class to the class whose direct generic superclass is
		// CommonSecurityApplicationFactory, then takes its second type argument. For example, Foo
		// extends CommonSecurityApplicationFactory<D, Bar> yields Bar, and <D, List<X>> yields
		// List.
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType
					&& ((ParameterizedType) type).getRawType() == CommonSecurityApplicationFactory.class) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[1];
				if (argument instanceof Class) {
					return (Class<T>) argument;
				}
				// A type variable matches neither branch. The walk then reaches
				// CommonSecurityApplicationFactory, whose superclass is Object, and ends.
				if (argument instanceof ParameterizedType) {
					return (Class<T>) ((ParameterizedType) argument).getRawType();
				}
			}
		}
		// This is the fallback when no concrete T can be found.
		return (Class<T>) ISecurityApplication.class;
	}

	public ILicenseAccount getLicenseAccount() {
		return licenseAccount;
	}

	protected IPasswordProvider getPasswordProvider(IArgs args)
			throws ObjectCreationException {
		// Returns null when the passwordProvider arg gives no instance spec.
		InstanceSpec<IPasswordProvider> spec = InstanceSpec.get(args,
				ARG_PASSWORD_PROVIDER, IPasswordProvider.class, null);
		return spec == null ? null : spec.createInstance();
	}

	public void setDescriptor(ISecurityApplicationDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public void setDevice(D device) {
		this.device = device;
	}

	public void setLicenseAccount(ILicenseAccount licenseAccount) {
		this.licenseAccount = licenseAccount;
	}

}
