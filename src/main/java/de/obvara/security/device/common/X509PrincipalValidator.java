package de.obvara.security.device.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.common.CertificateValidator;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.notice.INotice;

import java.util.Iterator;
import java.util.List;

/**
 * A validator controlled by configuration that can validate
 * {@link IX509Principal}s
 * <p>
 * The external configuration allows for the customization of some attributes to
 * be checked. It does not allow the definition of fully customized checks. See
 * {@link CertificateValidator} for additional details.
 * <p>
 * Each child element of the configuration element defines a rule: its name
 * is the location to check, with the optional attributes
 * {@value #EA_VALUE}, {@value #EA_ACTION} and {@value #EA_DEBUG}.
 */
public class X509PrincipalValidator implements IElementConfigurable {

	/**
	 * an indicator how to handle each element that is not accepted by a rule
	 */
	public static final String EA_ACTION = "action";

	/**
	 * a use default action semantics
	 */
	public static final String EA_ACTION_DEFAULT = "default";

	/**
	 * the debug setting of a rule
	 */
	public static final String EA_DEBUG = "debug";

	/**
	 * the value to search/check for
	 */
	public static final String EA_VALUE = "value";

	/**
	 * the name of the element to configure the principal validation
	 */
	public static final String CFG_PRINCIPAL_VALIDATION = "principalValidation";

	private CertificateValidator certificateValidator;

	/**
	 * Create a new {@link X509PrincipalValidator}
	 */
	public X509PrincipalValidator() {
		// Subject labels are turned off so that the notices are not prefixed with the subject.
		certificateValidator = new CertificateValidator();
		certificateValidator.setAddSubjectLabel(false);
	}

	@Override
	public void configure(final IElement element) throws ConfigurationException {
		Iterator<IElement> iterator = element.elementIterator();
		while (iterator.hasNext()) {
			IElement child = iterator.next();
			String location = child.getName();
			String value = child.attributeValue(EA_VALUE, null);
			// A rule without an action attribute uses the default action; value and debug may be
			// null.
			String action = child.attributeValue(EA_ACTION, EA_ACTION_DEFAULT);
			String debug = child.attributeValue(EA_DEBUG, null);
			certificateValidator.setAction(location, value, action, debug);
		}
	}

	/**
	 * Validate according to configuration data
	 * <p>
	 * The notices resulting from the certificate validation are added to the
	 * principal.
	 * 
	 * @param principal
	 */
	public void validate(final IX509Principal principal) {
		// Principals that do not expose a certificate are silently skipped and get no notices.
		if (principal instanceof IX509PublicKeyCertificateOwner) {
			IX509PublicKeyCertificate certificate = ((IX509PublicKeyCertificateOwner) principal)
					.getX509PublicKeyCertificate();
			// The raw cast is needed because the validator's notice list is not typed as INotice.
			for (INotice notice : (List<INotice>) (List) certificateValidator
					.validate(certificate).getNotices()) {
				principal.addNotice(notice);
			}
		}
	}
}
