package de.obvara.tools.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for notices.
 */
public class NoticeTools {

	/**
	 * The prefix of the codes of validation notices.
	 */
	public static final String PREFIX_VALIDATION = "validation."; //$NON-NLS-1$

	/**
	 * @return the notices of the object with the code
	 */
	public static List<INotice> getNotices(INoticesSupport support, String code) {
		List<INotice> result = new ArrayList<>();
		for (INotice notice : support.getNotices()) {
			// A null code matches every notice; the result is always a new list, empty when
			// nothing matches.
			if (code == null || code.equals(notice.getCode())) {
				result.add(notice);
			}
		}
		return result;
	}

	/**
	 * @return the code of the validation notice of the name
	 */
	public static String getValidationCode(String name) {
		// Example: name "range" gives the code "validation.range".
		return PREFIX_VALIDATION + name;
	}

	private NoticeTools() {
	}
}
