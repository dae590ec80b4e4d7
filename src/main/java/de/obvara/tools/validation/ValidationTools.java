package de.obvara.tools.validation;

import de.obvara.tools.validation.IValidationResult.INotice;

/**
 * Static helpers for validation results.
 */
public class ValidationTools {

	/**
	 * The messages of the notices of at least minSeverity, one a line.
	 */
	public static String getSummary(IValidationResult result, int minSeverity) {
		// A null result gives an empty summary rather than failing.
		if (result == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (INotice notice : result.getNotices()) {
			if (notice.getSeverity() < minSeverity) {
				continue;
			}
			// The newline goes only between messages, so the summary never ends with one.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(notice.getMessage());
		}
		return sb.toString();
	}

	private ValidationTools() {
	}
}
