package de.obvara.tools.validation;

import java.util.List;

/**
 * The outcome of a validation: the object validated and the notices found, each with a
 * severity (10 information, 20 warning, 30 error), a code and a message.
 */
public interface IValidationResult {

	/**
	 * A finding of a validation.
	 */
	public interface INotice {

		public String getCode();

		public String getMessage();

		public int getSeverity();

		public boolean isPersistent();
	}

	/**
	 * Interface fields are public static final. A higher number is more severe; the checks compare
	 * with >=.
	 */
	public int SEVERITY_ERROR = 30;

	public int SEVERITY_INFORMATION = 10;

	public int SEVERITY_WARNING = 20;

	/**
	 * The highest severity of the notices, 0 without notices.
	 */
	public int getMaxSeverity();

	public List<INotice> getNotices();

	public Object getSubject();

	public boolean hasError();

	public boolean hasWarning();
}
