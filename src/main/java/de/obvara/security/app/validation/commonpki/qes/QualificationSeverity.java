/*
 * Defines three qualification severities, error (0), warning (1) and info (2), each labelled from
 * the message bundle by its id; error is the default. get reads the qualificationSeverity argument
 * from IArgs.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class QualificationSeverity extends EnumItem {
	public final static String ARG_QUALIFICATION_SEVERITY = "qualificationSeverity";

	final static private IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta<QualificationSeverity> META = getMeta(QualificationSeverity.class);

	public static final QualificationSeverity ERROR = new QualificationSeverity("error", 0);

	public static final QualificationSeverity WARNING = new QualificationSeverity("warning", 1);

	public static final QualificationSeverity INFO = new QualificationSeverity("info", 2);

	static {
		// Marks ERROR as the default, which get falls back to.
		ERROR.setDefault();
	}

	/**
	 * @return The value of the {@code qualificationSeverity} argument in {@code args}
	 * @see #ARG_QUALIFICATION_SEVERITY
	 * @see #META
	 */
	public static QualificationSeverity get(IArgs args, String deflt) {
		QualificationSeverity result = (QualificationSeverity) ArgTools.getEnumItem(args, META, ARG_QUALIFICATION_SEVERITY,
				deflt);
		// When ArgTools resolves no item from the argument or deflt, the enumeration default,
		// ERROR, is returned.
		if (result == null) {
			result = (QualificationSeverity) META.getDefault();
		}
		return result;
	}

	private int value;

	public QualificationSeverity(String id, int value) {
		// The label key is the id with a prefix; for example, "warning" looks up
		// "QualificationSeverity.Label_warning".
		super(id, Msg.getMessage("QualificationSeverity.Label_" + id));
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
