/*
 * Defines the report detail levels none, no path details and all details. Each level is keyed by a
 * URN built from a common prefix and carries a display text looked up by a short message key. The
 * static block marks ALL as default, which the builder context reads in its constructor.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageTools;

public class VerificationReportDetailLevel extends EnumItem {

	private static final String baseUrn = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:reportdetails:";

	public static final VerificationReportDetailLevel NO = new VerificationReportDetailLevel(
			baseUrn + "noDetails", "noDetails");
	public static final VerificationReportDetailLevel NOPATH = new VerificationReportDetailLevel(
			baseUrn + "noPathDetails", "noPathDetails");
	public static final VerificationReportDetailLevel ALL = new VerificationReportDetailLevel(
			baseUrn + "allDetails", "allDetails");

	/**
	 * META is obtained before the static block runs, so setDefault is applied to a level already
	 * known to this metadata.
	 */
	public static final EnumMeta<VerificationReportDetailLevel> META = EnumItem.getMeta(VerificationReportDetailLevel.class);

	static {
		ALL.setDefault();
	}

	protected VerificationReportDetailLevel(String urn, String nls) {
		// The second constructor argument is the message looked up under the given key, not the
		// key itself.
		super(urn, MessageTools.getMessage(VerificationReportDetailLevel.class,
				nls, new Object[] {}));
	}

	/**
	 * These checks compare identity with the shared constants, so they are true only for those
	 * exact instances.
	 */
	public boolean isAll() {
		return this == ALL;
	}

	public boolean isNo() {
		return this == NO;
	}

	public boolean isNoPath() {
		return this == NOPATH;
	}

}
