package de.obvara.tools.functor.common;

import java.util.Iterator;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Reads and writes argument declarations as XML elements:
 * 
 * <pre>
 * &lt;arg name="a.b" modifiers="constant" type="java.lang.String" value="constant default"/&gt;
 * &lt;arg name="c" language="JavaScript"&gt;code computing the default&lt;/arg&gt;
 * &lt;arg name="d"&gt;&lt;arg name="e" value="..."/&gt;&lt;/arg&gt;   (nested args as default)
 * </pre>
 */
public class DeclarationIO {

	public static final String ATTR_LANGUAGE = "language"; //$NON-NLS-1$

	public static final String ATTR_MODIFIERS = "modifiers"; //$NON-NLS-1$

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	public static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	public static final String ATTR_VALUE = "value"; //$NON-NLS-1$

	public static final String ELEMENT_ARG = "arg"; //$NON-NLS-1$

	public static final String ELEMENT_DECLARATIONS = "declarations"; //$NON-NLS-1$

	/**
	 * Args from "arg" child elements (name and value attributes, nested "arg" elements for nested
	 * args; without name a value is added unnamed).
	 */
	public static IArgs deserializeArgs(IElement element) {
		IArgs args = Args.create();
		for (Iterator<IElement> it = element.elementIterator(ELEMENT_ARG); it.hasNext();) {
			IElement child = it.next();
			Object value;
			// A child with nested "arg" children becomes nested args, and its value attribute and
			// text are then ignored.
			if (child.elementIterator(ELEMENT_ARG).hasNext()) {
				value = deserializeArgs(child);
			} else {
				// The value attribute takes precedence; the element text is the fallback.
				value = child.attributeValue(ATTR_VALUE, child.getText());
			}
			// Unnamed children are added by position; a repeated name replaces the earlier value
			// through put.
			String name = child.attributeValue(ATTR_NAME);
			if (name == null) {
				args.add(value);
			} else {
				args.put(name, value);
			}
		}
		return args;
	}

	/**
	 * Write args as "arg" child elements of the element.
	 */
	public static void serializeArgs(IArgs args, IElement element) {
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			IElement child = element.newElement(ELEMENT_ARG);
			// Unnamed bindings are written without a name, so deserializeArgs adds them unnamed
			// again.
			if (b.getName() != null) {
				child.setAttributeValue(ATTR_NAME, b.getName());
			}
			// Values are written as strings, so reading them back yields strings. A null value
			// gives a child without a value attribute, which reads back as the element text.
			if (b.getValue() instanceof IArgs) {
				serializeArgs((IArgs) b.getValue(), child);
			} else if (b.getValue() != null) {
				child.setAttributeValue(ATTR_VALUE, String.valueOf(b.getValue()));
			}
		}
	}

	/**
	 * Used for code defaults whose element has no language attribute.
	 */
	private String defaultLanguage = "JavaScript"; //$NON-NLS-1$

	public DeclarationIO() {
		super();
	}

	/**
	 * Read an argument declaration from an "arg" element.
	 */
	@SuppressWarnings("rawtypes")
	public ArgumentDeclaration deserializeArgumentDeclaration(Object context, IElement element)
			throws ObjectCreationException {
		String name = element.attributeValue(ATTR_NAME);
		// A name is required, because the declaration is applied and looked up by this path.
		if (name == null) {
			throw new ObjectCreationException("argument declaration without name"); //$NON-NLS-1$
		}
		Class type = Object.class;
		String typeName = element.attributeValue(ATTR_TYPE);
		// A missing or empty type means Object. Class.forName resolves the name with this class's
		// loader.
		if (typeName != null && !typeName.isEmpty()) {
			try {
				type = Class.forName(typeName);
			} catch (ClassNotFoundException e) {
				throw new ObjectCreationException(e);
			}
		}
		Object defaultValue;
		String value = element.attributeValue(ATTR_VALUE);
		// Precedence: value attribute, then nested args, then code in the text, then no default. A
		// value attribute stays a String whatever the type.
		if (value != null) {
			defaultValue = value;
		} else if (element.elementIterator(ELEMENT_ARG).hasNext()) {
			defaultValue = deserializeArgs(element);
		} else {
			String source = element.getText();
			// Blank text means no default at all, not an empty string.
			if (source == null || source.trim().isEmpty()) {
				defaultValue = null;
			} else {
				// The trimmed code is named after the argument and run in the declaring context,
				// in the element's language or the default language.
				CodeExit codeExit = new CodeExit(context);
				codeExit.setType(element.attributeValue(ATTR_LANGUAGE, getDefaultLanguage()));
				codeExit.setSource(source.trim());
				codeExit.setName(name);
				defaultValue = codeExit;
			}
		}
		return new ArgumentDeclaration(context, name, element.attributeValue(ATTR_MODIFIERS), defaultValue, type);
	}

	/**
	 * Add the declarations of the "arg" children of the element (or of its "declarations" child)
	 * to the block.
	 */
	public void deserializeDeclarationBlock(IDeclarationBlock block, IElement element) throws ObjectCreationException {
		// Only DeclarationBlock can be changed, so other blocks are rejected.
		if (!(block instanceof DeclarationBlock)) {
			throw new ObjectCreationException("can't add declarations to " + block); //$NON-NLS-1$
		}
		IElement source = element;
		// Reads from a "declarations" child when the element is not one itself and has such a
		// child; otherwise the element's own "arg" children are read.
		if (!ELEMENT_DECLARATIONS.equals(element.getName()) && element.element(ELEMENT_DECLARATIONS) != null) {
			source = element.element(ELEMENT_DECLARATIONS);
		}
		// Replacing by name lets a later "arg" of the same name override an earlier one at its
		// first position.
		for (Iterator<IElement> it = source.elementIterator(ELEMENT_ARG); it.hasNext();) {
			((DeclarationBlock) block).replaceDeclarationElement(deserializeArgumentDeclaration(
					block.getDeclarationContext(), it.next()));
		}
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	/**
	 * Write the declaration to the element.
	 * 
	 * @param evaluate
	 *            write a computed default as its value (evaluated with empty args) instead of its code
	 */
	@SuppressWarnings("rawtypes")
	public void serializeArgumentDeclaration(ArgumentDeclaration declaration, IElement element, boolean evaluate) {
		// The name is always written; deserializeArgumentDeclaration rejects elements without one.
		element.setAttributeValue(ATTR_NAME, declaration.getName());
		if (declaration.getModifierString() != null && !declaration.getModifierString().isEmpty()) {
			element.setAttributeValue(ATTR_MODIFIERS, declaration.getModifierString());
		}
		Class type = declaration.getType();
		if (type != null && type != Object.class) {
			element.setAttributeValue(ATTR_TYPE, type.getName());
		}
		IFunctor functor = declaration.getDefaultFunctor();
		Object value = null;
		// Code is written as source unless evaluation is asked for; in that case it falls through
		// and its result is written instead.
		if (functor instanceof CodeExit && !evaluate) {
			element.setAttributeValue(ATTR_LANGUAGE, ((CodeExit) functor).getType());
			element.setCDATA(((CodeExit) functor).getSource());
			return;
		}
		try {
			// Evaluated with empty args. A failure writes no value, just as a null default does.
			value = declaration.getDefaultValue(Args.create());
		} catch (FunctorException e) {
			value = null;
		}
		if (value instanceof IArgs) {
			serializeArgs((IArgs) value, element);
		} else if (value != null) {
			element.setAttributeValue(ATTR_VALUE, String.valueOf(value));
		}
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}
}
