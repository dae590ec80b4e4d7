/*
 * One message produced during validation, with its text, time, a throwable cause and a severity
 * whose constants run from error at 0 to info at 2.
 */
package de.obvara.security.validation;

import java.util.Date;

public interface IValidationMessage {

	public static final int SEVERITY_ERROR = 0;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_INFO = 2;

	public Throwable getErrorCause();

	public int getSeverity();

	public String getText();

	public Date getTimestamp();

	public boolean isError();

	public boolean isInfo();

	public boolean isWarning();
}
