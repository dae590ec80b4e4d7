/*
 * Checks a certificate's validity dates against the environment's current date and adds a notice
 * to the validation result for each check that fires. Each instance copies the static default
 * checks into its own map in init(), and the setters then add, replace or remove entries by name
 * before validation. Validation matches each entry by name: notBefore and notAfter report a
 * not-yet-valid or expired certificate, daysLeft warns of expiry within a number of days, fail
 * always reports, and any other name is only logged.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CertificateValidator extends CommonValidator<IX509Certificate> {

	public static final String ACTION_ERROR = "error";

	public static final String ACTION_IGNORE = "ignore";

	public static final String ACTION_DEFAULT = "default";

	public static final String ACTION_WARNING = "warning";

	public static final String CHECK_DAYS_LEFT = "daysLeft";

	public static final String CHECK_NOT_AFTER = "notAfter";

	public static final String CHECK_NOT_BEFORE = "notBefore";

	public static final String CHECK_FAIL = "fail";

	final private static IMessageBundle Msg = PACKAGE.Messages;

	final private static DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);

	/**
	 * One configured check. Only daysLeft reads value, and severity is passed unchanged to the
	 * notice. A debug value of "trigger" makes notBefore and notAfter report whatever the dates
	 * are.
	 */
	static class Check {
		String name;

		Object value;

		int severity;

		String debug;

		public Check(String name, Object value, int severity, String debug) {
			super();
			this.name = name;
			this.value = value;
			this.severity = severity;
			this.debug = debug;
		}

	}

	private boolean addSubjectLabel = true;

	/**
	 * A shallow copy of defaults, so each instance can change its own entries while the Check
	 * objects start out shared.
	 */
	private Map<String, Check> checks;

	private static final ILogger Log = PACKAGE.Log;

	private static Map<String, Check> defaults = new HashMap<String, Check>();

	static {
		// severity 20 is a warning, 30 an error
		defaults.put(CHECK_DAYS_LEFT, new Check(CHECK_DAYS_LEFT, 30, 20, null));
		defaults.put(CHECK_NOT_AFTER, new Check(CHECK_NOT_AFTER, 30, 30, null));
		defaults.put(CHECK_NOT_BEFORE, new Check(CHECK_NOT_BEFORE, 30, 30, null));
	}

	public CertificateValidator() {
		super();
		init();
	}

	@Override
	protected void basicValidate(ValidationResult result, IX509Certificate certificate) {
		Date now = DateEnvironment.get().now();
		Date notBefore = certificate.getNotBefore();
		Date notAfter = certificate.getNotAfter();
		for (Check check : this.checks.values()) {
			if (CHECK_NOT_BEFORE.equals(check.name)) {
				// The comparison is strict, so a certificate whose notBefore equals now counts as
				// valid.
				if (now.before(notBefore) || "trigger".equals(check.debug)) {
					IMessage message = Msg.getMessage("CertificateValidator.CertificateNotYetValid", new Object[] { //$NON-NLS-1$
							getSubjectLabel(certificate), DATE_FORMAT.format(notBefore) });
					String validationCode = NoticeTools.getValidationCode("certificateNotYetValid");
					result.addNotice(check.severity, validationCode, message.getString(), true);
				}
			} else if (CHECK_NOT_AFTER.equals(check.name)) {
				if (now.after(notAfter) || "trigger".equals(check.debug)) {
					IMessage message = Msg.getMessage("CertificateValidator.CertificateExpired", new Object[] { //$NON-NLS-1$
							getSubjectLabel(certificate), DATE_FORMAT.format(notAfter) });
					String validationCode = NoticeTools.getValidationCode("certificateExpired");
					result.addNotice(check.severity, validationCode, message.getString(), true);
				}
			} else if (CHECK_DAYS_LEFT.equals(check.name)) {
				try {
					// If the value cannot be converted to an Integer, only a warning is logged and
					// this check adds no notice.
					int value = (Integer) ConverterRegistry.get().convert(check.value, Integer.class);
					// Zero or a negative day count turns the check off.
					if (value > 0) {
						long t = now.getTime();
						// The 24L makes the arithmetic long, so large day counts do not overflow
						// int; 30 days adds 2,592,000,000 ms.
						Date deadline = new Date(t + value * 24L * 60L * 60L * 1000L);
						// Example: with expiry 19 days away and value 30, the deadline falls after
						// notAfter while now is not yet past it, so a notice is added. Once the
						// certificate has expired, only a "trigger" debug value still lets this
						// check report, which leaves that case to notAfter.
						if (deadline.after(notAfter) && (now.after(notAfter) == false || "trigger".equals(check.debug))) { //$NON-NLS-1$
							IMessage message = Msg.getMessage("CertificateValidator.CertificateWillExpire",
									new Object[] { getSubjectLabel(certificate), DATE_FORMAT.format(notAfter) });
							String validationCode = NoticeTools.getValidationCode("certificateWillExpire");
							result.addNotice(check.severity, validationCode, message.getString(), true);
						}
					}
				} catch (ConversionException e) {
					Log.log(Level.WARN, "cannot convert 'daysLeft' = " + check.value + " to integer"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else if (CHECK_FAIL.equals(check.name)) {
				IMessage message = Msg.getMessage("CertificateValidator.Failed",
						new Object[] { getSubjectLabel(certificate) });
				String validationCode = NoticeTools.getValidationCode("certificateInvalid");
				result.addNotice(check.severity, validationCode, message.getString(), true);
			} else {
				Log.log(Level.WARN, "cannot understand " + check.name); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the label wrapped in single quotes plus a trailing space, or an empty string when
	 * labels are turned off.
	 */
	protected String getSubjectLabel(IX509Certificate certificate) {
		if (isAddSubjectLabel()) {
			return '\'' + CertificateTools.getSubjectLabel(certificate) + "' "; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Runs from the constructor, so an override must still fill checks or basicValidate fails on a
	 * null map.
	 */
	protected void init() {
		this.checks = new HashMap<String, Check>(defaults);
	}

	public boolean isAddSubjectLabel() {
		return addSubjectLabel;
	}

	/**
	 * ignore removes the entry and error stores severity 30. warning, or any other action string
	 * including null, stores severity 20 with the given value and debug flag.
	 */
	public void setAction(String name, Object value, String action, String debug) {
		if (ACTION_DEFAULT.equals(action)) {
			// A name without a default entry has no check by default, so it is removed.
			Check check = defaults.get(name);
			if (check == null) {
				checks.remove(name);
			} else {
				checks.put(name, check);
			}
		} else if (ACTION_IGNORE.equals(action)) {
			checks.remove(name);
		} else if (ACTION_WARNING.equals(action)) {
			checks.put(name, new Check(name, value, 20, debug));
		} else if (ACTION_ERROR.equals(action)) {
			checks.put(name, new Check(name, value, 30, debug));
		} else {
			checks.put(name, new Check(name, value, 20, debug));
		}
	}

	public void setAddSubjectLabel(boolean addSubjectLabel) {
		this.addSubjectLabel = addSubjectLabel;
	}

	public void setError(String name, Object value) {
		checks.put(name, new Check(name, value, 30, null));
	}

	public void setExpirationWarningPeriod(int warningDays) {
		setWarning(CHECK_DAYS_LEFT, warningDays);
	}

	/**
	 * Removing the entry keeps basicValidate from running that check until it is set again or
	 * restored with the default action.
	 */
	public void setIgnore(String name, Object value) {
		checks.remove(name);

	}

	public void setWarning(String name, Object value) {
		checks.put(name, new Check(name, value, 20, null));
	}
}
