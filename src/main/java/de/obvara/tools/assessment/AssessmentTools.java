/*
 * Stores and reads an assessment statement as an attribute on objects that support attributes. For
 * any other object, set does nothing and get returns null.
 */
package de.obvara.tools.assessment;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

public class AssessmentTools {

	private static final Attribute ATTR_STATEMENT = new Attribute("statement");

	public static IStatement getStatement(Object subject) {
		if (subject instanceof IAttributeSupport) {
			return (IStatement) ((IAttributeSupport) subject)
					.getAttribute(ATTR_STATEMENT);
		}
		return null;
	}

	public static void setStatement(Object subject, IStatement statement) {
		if (subject instanceof IAttributeSupport) {
			((IAttributeSupport) subject).setAttribute(ATTR_STATEMENT,
					statement);
		}
	}

}
