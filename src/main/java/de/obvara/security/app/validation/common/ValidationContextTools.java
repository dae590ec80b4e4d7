package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextSupport;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

public class ValidationContextTools {

	/**
	 * The attribute key is shared by the get and set methods, so both must use this same instance.
	 */
	private static final Attribute ATTR_CONTEXT = new Attribute(
			"validationContext");

	/**
	 * Try to retrieve the attached context from an arbitrary object.
	 * 
	 * @param object
	 * 
	 * @return The context associated with object or null
	 */
	public static IValidationContext basicGetContext(Object object) {
		// An object's own context support wins over the attribute. If an object has both, the
		// attribute is never read here.
		if (object instanceof IValidationContextSupport) {
			return ((IValidationContextSupport) object).getValidationContext();
		}
		if (object instanceof IAttributeSupport) {
			return (IValidationContext) ((IAttributeSupport) object)
					.getAttribute(ATTR_CONTEXT);
		}
		return null;
	}

	/**
	 * Retrieve the attached context from an arbitrary object.
	 * 
	 * @param object
	 * 
	 * @return The context associated with object or a default context.
	 */
	public static IValidationContext getContext(Object object) {
		// Never returns null: if nothing is attached, it falls back to the thread's current or
		// default context.
		IValidationContext result = basicGetContext(object);
		if (result == null) {
			result = ValidationContext.get();
		}
		return result;
	}

	/**
	 * Attach a context to an object.
	 * 
	 * @param object
	 * @param context
	 */
	public static void setContext(Object object, IValidationContext context) {
		// Not else-if: an object of both kinds gets the context stored in both places, so either
		// lookup sees it.
		if (object instanceof IValidationContextSupport) {
			((IValidationContextSupport) object).setValidationContext(context);
		}
		if (object instanceof IAttributeSupport) {
			((IAttributeSupport) object).setAttribute(ATTR_CONTEXT, context);
		}
	}

}
