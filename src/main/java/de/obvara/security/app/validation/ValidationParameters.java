/*
 * Carries the settings for one validation run as a mutable bean whose getters fill in defaults on
 * first read and write them back into the fields. The defaults are empty certificate providers, an
 * empty policy set, a CRL provider that finds nothing, the current time as test date, and a
 * validity model chosen by whether a date was set explicitly. copy clones the test date and the
 * policy set but shares providers and other objects by reference.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.date.DateEnvironment;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A implementation of {@link IValidationParameters}.
 * 
 * 
 */
public class ValidationParameters implements IValidationParameters {

	public static ValidationParameters copy(IValidationParameters parameters) {
		ValidationParameters result = new ValidationParameters();
		// Reading through the getters means null source fields arrive as the getters' defaults; a
		// ValidationParameters source even stores those defaults in itself.
		result.setAdditionalCerts(parameters.getAdditionalCerts());
		result.setTrustedCerts(parameters.getTrustedCerts());
		// basicGetDateToTest avoids triggering the current-time default, so an unset source date
		// stays unset and the copy keeps dateSet false.
		if (parameters.basicGetDateToTest() != null) {
			result.setDateToTest((Date) parameters.basicGetDateToTest()
					.clone());
		}
		result.setInitialPolicies(new HashSet<String>(parameters
				.getInitialPolicies()));
		result.setKeyPurpose(parameters.getKeyPurpose());
		result.setCRLProvider(parameters.getCRLProvider());
		result.setExtendedValidationData(parameters
				.getExtendedValidationData());
		result.setDepth(parameters.getDepth());
		// On a ValidationParameters source, getValidityModel may fix the model as a side effect,
		// so the copy receives a concrete model even if the source had none.
		result.setValidityModel(parameters.getValidityModel());
		// Only a ValidationParameters source exposes its attribute keys; attributes of other
		// implementations are not copied.
		if (parameters instanceof ValidationParameters) {
			// copy attribute values
			for (Object key : ((ValidationParameters) parameters).attributes
					.getKeys()) {
				result.setAttribute(key, parameters.getAttribute(key));
			}
		}
		return result;
	}

	private ICertificateProvider additionalCerts;

	private ICertificateProvider trustedCerts;

	private Date dateToTest;

	private EnumValidityModel validityModel;

	private EnumKeyPurpose keyPurpose;

	private Set<String> initialPolicies;

	private ICRLProvider crlProvider;

	private IExtendedValidationData extendedValidationData;

	private int depth = 0;

	/**
	 * True only when setDateToTest received a non-null date; a date filled in by getDateToTest
	 * leaves it false.
	 */
	private boolean dateSet;

	private final AttributeMap attributes = new AttributeMap();

	public ValidationParameters() {
		super();
	}

	@Override
	public Date basicGetDateToTest() {
		return dateToTest;
	}

	@Override
	public ICertificateProvider getAdditionalCerts() {
		if (additionalCerts == null) {
			setAdditionalCerts(Collections.EMPTY_SET);
		}
		return additionalCerts;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public ICRLProvider getCRLProvider() {
		if (crlProvider == null) {
			// a provider that never finds any CRL
			crlProvider = (selector, option) -> Stream.empty();
		}
		return crlProvider;
	}

	@Override
	public Date getDateToTest() {
		// With no date set, the first call stores the current time from DateEnvironment, and later
		// calls return that stored value, not a newer one; dateSet stays false, so the validity
		// model still treats the date as unset.
		if (basicGetDateToTest() == null) {
			this.dateToTest = DateEnvironment.get().now();
			this.dateSet = false;
		}
		return basicGetDateToTest();
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	@Override
	public Set<String> getInitialPolicies() {
		if (initialPolicies == null) {
			initialPolicies = new HashSet<>();
		}
		return initialPolicies;
	}

	@Override
	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	@Override
	public ICertificateProvider getTrustedCerts() {
		if (trustedCerts == null) {
			setTrustedCerts(Collections.EMPTY_SET);
		}
		return trustedCerts;
	}

	@Override
	public EnumValidityModel getValidityModel() {
		// The model is fixed on first read, so a later setDateToTest no longer changes it; reading
		// the model first yields SHELL_FALLBACK even if a date is set afterwards.
		if (validityModel == null) {
			// select target/test date from shell or document
			if (dateSet) {
				validityModel = EnumValidityModel.HYBRID_FALLBACK;
			} else {
				validityModel = EnumValidityModel.SHELL_FALLBACK;
			}
		}
		return validityModel;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public void setAdditionalCerts(Collection certs) {
		setAdditionalCerts(new CollectionCertificateProvider(certs));
	}

	public void setAdditionalCerts(ICertificateProvider additionalCerts) {
		this.additionalCerts = additionalCerts;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

	/**
	 * Passing null clears both the date and dateSet, so the next getDateToTest falls back to the
	 * current time.
	 */
	public void setDateToTest(Date dateToTest) {
		this.dateToTest = dateToTest;
		this.dateSet = dateToTest != null;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setExtendedValidationData(IExtendedValidationData evd) {
		this.extendedValidationData = evd;
	}

	public void setInitialPolicies(Set<String> initialPolicies) {
		this.initialPolicies = initialPolicies;
	}

	public void setKeyPurpose(EnumKeyPurpose keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	public void setTrustedCerts(Collection certs) {
		setTrustedCerts(new CollectionCertificateProvider(certs));
	}

	public void setTrustedCerts(ICertificateProvider trustedCerts) {
		this.trustedCerts = trustedCerts;
	}

	public void setValidityModel(EnumValidityModel validityModel) {
		this.validityModel = validityModel;
	}

}
