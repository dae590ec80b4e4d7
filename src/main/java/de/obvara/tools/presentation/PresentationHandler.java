/*
 * Answers presentation queries by routing each public getter to a matching protected basicGet
 * method, so a subclass changes one property by overriding one method. IPresentationSupport
 * objects supply their own values; for any other object only the label has a value.
 */
package de.obvara.tools.presentation;

/**
 * The standard {@link IPresentationHandler}: objects supporting {@link IPresentationSupport}
 * describe themselves, others are shown by their string value. Subclasses override the
 * <code>basicGet*</code> methods.
 */
public class PresentationHandler implements IPresentationHandler {

	public PresentationHandler() {
		super();
	}

	protected String basicGetDescription(Object object) {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getDescription() : null;
	}

	protected String basicGetIconName(Object object) {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getIconName() : null;
	}

	protected String basicGetLabel(Object object) {
		if (object instanceof IPresentationSupport) {
			// A self-describing object's label is returned even when null, with no fall back to
			// its string value.
			return ((IPresentationSupport) object).getLabel();
		}
		// Other objects show their string value, so 5 gives "5"; null gives the empty string
		// rather than "null".
		return object == null ? "" : String.valueOf(object); //$NON-NLS-1$
	}

	protected String basicGetTip(Object object) {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getTip() : null;
	}

	@Override
	public String getDescription(Object object) {
		return basicGetDescription(object);
	}

	@Override
	public String getIconName(Object object) {
		return basicGetIconName(object);
	}

	@Override
	public String getLabel(Object object) {
		return basicGetLabel(object);
	}

	@Override
	public String getTip(Object object) {
		return basicGetTip(object);
	}
}
