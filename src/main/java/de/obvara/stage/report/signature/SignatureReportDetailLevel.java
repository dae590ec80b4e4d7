/*
 * Enumeration of report detail levels, normal and minimal, each with an id and a label looked up
 * from its message key. Items are compared by identity, and NORMAL is marked as the default.
 */
package de.obvara.stage.report.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageTools;

public class SignatureReportDetailLevel extends EnumItem {
	/**
	 * Argument key under which the control and both renderer factories store and read the chosen
	 * level's id.
	 */
	public static final String ARG_DETAILLEVEL = "detailLevel";

	public static final SignatureReportDetailLevel NORMAL = new SignatureReportDetailLevel(
			"normal", "normal");

	public static final SignatureReportDetailLevel MINIMAL = new SignatureReportDetailLevel(
			"minimal", "minimal");

	/**
	 * Built after both constants exist, so the metadata can cover both items; the default is
	 * marked in the static block below.
	 */
	public static final EnumMeta<SignatureReportDetailLevel> META = EnumItem
			.getMeta(SignatureReportDetailLevel.class);

	static {
		NORMAL.setDefault();
	}

	protected SignatureReportDetailLevel(String id, String messageKey) {
		super(id, MessageTools.getMessage(SignatureReportDetailLevel.class,
				messageKey));
	}

	public boolean isMinimal() {
		return this == MINIMAL;
	}

	public boolean isNormal() {
		return this == NORMAL;
	}

}
