/*
 * Collects notices in a list guarded by the instance lock; every adder ends in the synchronized
 * addNotice, and getNotices returns a copy so callers can iterate while others add. The helper
 * adders record persistent notices of a fixed severity, and hasError and hasWarning compare the
 * maximum severity with the thresholds.
 */
package de.obvara.tools.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the notices of a validation.
 */
public class ValidationResult implements IValidationResult {

	/**
	 * A notice.
	 */
	public static class Notice implements INotice {

		private final String code;

		private final String message;

		private final boolean persistent;

		private final int severity;

		public Notice(int severity, String code, String message, boolean persistent) {
			super();
			this.severity = severity;
			this.code = code;
			this.message = message;
			this.persistent = persistent;
		}

		@Override
		public String getCode() {
			return code;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public int getSeverity() {
			return severity;
		}

		@Override
		public boolean isPersistent() {
			return persistent;
		}

		@Override
		public String toString() {
			// A null code leaves just the message, e.g. "E1: bad" versus "bad".
			return (code == null ? "" : code + ": ") + message; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private final List<INotice> notices = new ArrayList<INotice>();

	private final Object subject;

	public ValidationResult() {
		this(null);
	}

	public ValidationResult(Object subject) {
		super();
		this.subject = subject;
	}

	public void addError(String code, String message) {
		addNotice(SEVERITY_ERROR, code, message, true);
	}

	public void addInformation(String code, String message) {
		addNotice(SEVERITY_INFORMATION, code, message, true);
	}

	public synchronized void addNotice(INotice notice) {
		notices.add(notice);
	}

	public void addNotice(int severity, String code, String message, boolean persistent) {
		addNotice(new Notice(severity, code, message, persistent));
	}

	/**
	 * Adds the notices of result (nothing for null).
	 */
	public void addNotices(IValidationResult result) {
		// Merging a result into itself is skipped, since it would double every notice.
		if (result == null || result == this) {
			return;
		}
		for (INotice notice : result.getNotices()) {
			addNotice(notice);
		}
	}

	public void addWarning(String code, String message) {
		addNotice(SEVERITY_WARNING, code, message, true);
	}

	@Override
	public synchronized int getMaxSeverity() {
		// Starts at 0, so an empty result has maximum 0 and neither hasError nor hasWarning holds.
		int max = 0;
		for (INotice notice : notices) {
			max = Math.max(max, notice.getSeverity());
		}
		return max;
	}

	@Override
	public synchronized List<INotice> getNotices() {
		return new ArrayList<INotice>(notices);
	}

	@Override
	public Object getSubject() {
		return subject;
	}

	@Override
	public boolean hasError() {
		return getMaxSeverity() >= SEVERITY_ERROR;
	}

	@Override
	public boolean hasWarning() {
		// Also true when errors exist: with severities 10 and 30 the maximum is 30, which is at
		// least 20.
		return getMaxSeverity() >= SEVERITY_WARNING;
	}

	@Override
	public String toString() {
		return ValidationTools.getSummary(this, 0);
	}
}
