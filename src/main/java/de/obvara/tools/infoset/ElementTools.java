package de.obvara.tools.infoset;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.ObjectCreationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Static helpers for elements: typed attribute access, object creation from a "class" attribute,
 * serialization and conversion.
 */
public class ElementTools {

	public static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Loads the class named by attribute attr; it must be assignable to expected.
	 */
	public static Class<?> createClass(IElement element, String attr, Class<?> expected, Object context)
			throws ObjectCreationException {
		// A null attr means the "class" attribute.
		String className = element.attributeValue(attr == null ? ATTR_CLASS : attr, null);
		if (className == null || className.trim().length() == 0) {
			throw new ObjectCreationException("no class given in attribute '" + attr + "' of element '" //$NON-NLS-1$ //$NON-NLS-2$
					+ element.getName() + "'"); //$NON-NLS-1$
		}
		Class<?> clazz;
		try {
			// The class is initialized on loading, so static initializers run here; their failures
			// arrive as a LinkageError and are wrapped.
			clazz = Class.forName(className.trim(), true, getClassLoader(context));
		} catch (ClassNotFoundException e) {
			throw new ObjectCreationException(e);
		} catch (LinkageError e) {
			throw new ObjectCreationException(e);
		}
		// A null expected accepts any class.
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class '" + className + "' is no " + expected.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return clazz;
	}

	/**
	 * Creates the functor described by element: its "class" attribute names the functor class;
	 * else a child "perform" element, or the element itself when it has a "type", defines a code
	 * exit run for owner.
	 */
	public static IFunctor createFunctor(Object owner, IElement element, IArgs args, Object context)
			throws ObjectCreationException {
		// A "class" attribute wins over both a "perform" child and a "type" attribute.
		if (element.attributeValue(ATTR_CLASS, null) != null) {
			// Without a context, the owner serves as the constructor argument and as the class
			// loader source.
			return createObject(element, ATTR_CLASS, IFunctor.class, context == null ? owner : context, args);
		}
		IElement definition = element.element("perform"); //$NON-NLS-1$
		// The element itself is the definition only when it has no "perform" child.
		if (definition == null && element.attributeValue(CodeExit.ATTR_TYPE, null) != null) {
			definition = element;
		}
		if (definition == null) {
			throw new ObjectCreationException("no functor defined by element '" + element.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		CodeExit codeExit = CodeExit.createFromElement(definition);
		codeExit.setOwner(owner);
		codeExit.setClassLoader(getClassLoader(context == null ? owner : context));
		return codeExit;
	}

	public static <T> T createObject(IElement element, Class<T> expected, Object context, IArgs args)
			throws ObjectCreationException {
		return createObject(element, ATTR_CLASS, expected, context, args);
	}

	/**
	 * Creates an instance of the class named by attribute attr (no-argument constructor, or one
	 * taking the context or the arguments); an {@link IElementConfigurable} is configured with
	 * element.
	 */
	public static <T> T createObject(IElement element, String attr, Class<T> expected, Object context, IArgs args)
			throws ObjectCreationException {
		Class<?> clazz = createClass(element, attr, expected, context);
		Object instance = null;
		try {
			// The first public one-parameter constructor that accepts the context or the args is
			// used, and within one constructor the context is preferred. getConstructors() has no
			// fixed order, so when both kinds exist either may be picked.
			for (Constructor<?> constructor : clazz.getConstructors()) {
				Class<?>[] types = constructor.getParameterTypes();
				if (types.length == 1 && context != null && types[0].isInstance(context)) {
					instance = constructor.newInstance(context);
					break;
				}
				if (types.length == 1 && args != null && types[0].isInstance(args)) {
					instance = constructor.newInstance(args);
					break;
				}
			}
			if (instance == null) {
				// Otherwise the no-argument constructor is used, made accessible so a non-public
				// one also works.
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			}
		} catch (ReflectiveOperationException e) {
			throw new ObjectCreationException(e);
		} catch (RuntimeException e) {
			throw new ObjectCreationException(e);
		}
		// Configuration comes after construction, and any exception from configure() is wrapped.
		if (instance instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) instance).configure(element);
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
		}
		// createClass has already checked assignability, so this cast holds.
		return expected == null ? (T) instance : expected.cast(instance);
	}

	/**
	 * Expands template with evaluator (unchanged without one or when it can not be expanded).
	 */
	public static String expand(String template, IStringEvaluator evaluator) {
		// A template without "${" is returned as is and never evaluated.
		if (template == null || evaluator == null || template.indexOf("${") < 0) { //$NON-NLS-1$
			return template;
		}
		try {
			IStringEvaluator templateEvaluator = evaluator instanceof TaggedStringEvaluator ? evaluator
					: TaggedStringEvaluator.decorate(evaluator);
			Object value = templateEvaluator.evaluate(template, null);
			// A null result gives null rather than the template, while an evaluation error gives
			// the template back.
			return value == null ? null : String.valueOf(value);
		} catch (EvaluationException e) {
			return template;
		}
	}

	public static boolean getBool(IElement element, String name, boolean defaultValue) {
		return getBoolean(element, name, defaultValue);
	}

	public static boolean getBoolean(IElement element, String name, boolean defaultValue) {
		return toBoolean(element.attributeValue(name, null), defaultValue);
	}

	protected static ClassLoader getClassLoader(Object context) {
		// Lookup order: the context if it is a loader, then its public getClassLoader(), then the
		// loader of its class, then the thread context loader, then this class's loader.
		if (context instanceof ClassLoader) {
			return (ClassLoader) context;
		}
		if (context != null) {
			try {
				Method method = context.getClass().getMethod("getClassLoader"); //$NON-NLS-1$
				// The method is used only when declared to return a ClassLoader, so the cast below
				// holds.
				if (ClassLoader.class.isAssignableFrom(method.getReturnType())) {
					Object loader = method.invoke(context);
					if (loader != null) {
						return (ClassLoader) loader;
					}
				}
			} catch (ReflectiveOperationException e) {
				// fall through
			} catch (RuntimeException e) {
				// fall through
			}
			// This is null for classes of the bootstrap loader, which then fall through to the
			// thread loader.
			if (context.getClass().getClassLoader() != null) {
				return context.getClass().getClassLoader();
			}
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader == null ? ElementTools.class.getClassLoader() : loader;
	}

	/**
	 * The child element named by path ("a/b" walks down).
	 */
	public static IElement getElement(IElement element, String path) {
		IElement current = element;
		// Empty segments are skipped, so "/a//b" walks like "a/b". The first missing step yields
		// null.
		for (String segment : path.split("/")) { //$NON-NLS-1$
			if (current == null) {
				return null;
			}
			if (segment.length() > 0) {
				current = current.element(segment);
			}
		}
		return current;
	}

	public static <T extends EnumItem> T getEnumItem(IElement element, String name, EnumMeta<T> meta) {
		return meta.getItemOrDefault(element.attributeValue(name, null));
	}

	public static int getInt(IElement element, String name, int defaultValue) {
		return toInt(element.attributeValue(name, null), defaultValue);
	}

	public static boolean getPathBoolean(IElement element, String path, boolean defaultValue) {
		return toBoolean(getPathString(element, path, null), defaultValue);
	}

	public static int getPathInt(IElement element, String path, int defaultValue) {
		return toInt(getPathString(element, path, null), defaultValue);
	}

	/**
	 * The value at path: "a/b/c" walks down the elements a and b, then takes attribute c, or the
	 * text of element c when there is no such attribute.
	 */
	public static String getPathString(IElement element, String path, String defaultValue) {
		IElement current = element;
		// All segments but the last are walked as elements. A path without "/" reads from element
		// itself.
		String[] segments = path.split("/"); //$NON-NLS-1$
		for (int i = 0; i < segments.length - 1; i++) {
			if (segments[i].length() == 0) {
				continue;
			}
			current = current.element(segments[i]);
			if (current == null) {
				return defaultValue;
			}
		}
		String last = segments[segments.length - 1];
		// A leading "@" only strips the marker; the text of a child with that name is still the
		// fallback.
		if (last.startsWith("@")) { //$NON-NLS-1$
			last = last.substring(1);
		}
		// The attribute is looked up first, the child element's text second.
		String value = current.attributeValue(last, null);
		if (value == null) {
			value = current.elementText(last);
		}
		return value == null ? defaultValue : value;
	}

	public static Secret getSecretHide(IElement element, String name, Secret defaultValue) {
		String value = element.attributeValue(name, null);
		// Only a missing attribute gives the default; an empty attribute is hidden like any other
		// value.
		if (value == null) {
			return defaultValue;
		}
		return Secret.hide(value.toCharArray());
	}

	public static String getString(IElement element, String name, String defaultValue) {
		return element.attributeValue(name, defaultValue);
	}

	/**
	 * Parses XML text into an element.
	 */
	public static IElement parseElement(String xml) throws IOException {
		// The text is handed to the parser as UTF-8 bytes.
		return new de.obvara.tools.dom4j.ElementElementAdapter(
				Dom4jTools.parseElement(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false));
	}

	public static void putBoolean(IElement element, String name, boolean value) {
		element.setAttributeValue(name, String.valueOf(value));
	}

	public static void putNumber(IElement element, String name, Number value) {
		// A null number is passed on as a null attribute value.
		element.setAttributeValue(name, value == null ? null : String.valueOf(value));
	}

	public static void putNumber(IElement element, String name, int value) {
		element.setAttributeValue(name, String.valueOf(value));
	}

	public static void putNumber(IElement element, String name, long value) {
		element.setAttributeValue(name, String.valueOf(value));
	}

	/**
	 * Writes object into a new child element name of parent: the "class" attribute names its class,
	 * an {@link IElementSerializable} adds its settings. Null writes nothing.
	 */
	public static IElement serialize(Object object, IElement parent, String name) throws ElementSerializationException {
		// Null creates no child and returns null.
		if (object == null) {
			return null;
		}
		IElement child = parent.newElement(name);
		// createObject reads the "class" attribute back to rebuild the object.
		child.setAttributeValue(ATTR_CLASS, object.getClass().getName());
		if (object instanceof IElementSerializable) {
			((IElementSerializable) object).serialize(child);
		}
		return child;
	}

	public static void setCDATA(IElement element, String text) {
		element.setCDATA(text);
	}

	/**
	 * Sets the bean properties of object from the attributes of element (except "class") and from
	 * its "property" children (attributes name and value). Unknown properties are skipped.
	 *
	 * @throws ObjectCreationException
	 *             declared for the factories configuring new objects with it
	 */
	public static <T> void setProperties(T object, IElement element, ClassLoader classLoader)
			throws ObjectCreationException {
		// Attributes are set before the property children, so a property child overrides an
		// attribute of the same name.
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			// The "class" attribute names the type and is not a property.
			if (!ATTR_CLASS.equals(name)) {
				setProperty(object, name, element.attributeValue(name, null), classLoader);
			}
		}
		for (Iterator<IElement> it = element.elementIterator("property"); it.hasNext();) { //$NON-NLS-1$
			IElement property = it.next();
			String name = property.attributeValue("name", null); //$NON-NLS-1$
			String value = property.attributeValue("value", null); //$NON-NLS-1$
			// Without a value attribute, the child's text is used, so long values can be written
			// as content.
			if (value == null) {
				value = property.getText();
			}
			// Children without a name are skipped. Unknown or unconvertible properties are
			// ignored, because the result of setProperty is not checked.
			if (name != null) {
				setProperty(object, name, value, classLoader);
			}
		}
	}

	/**
	 * Calls the setter of property name with value converted to the setter's parameter type;
	 * returns false when there is no such setter or the value does not fit.
	 */
	public static boolean setProperty(Object object, String name, String value, ClassLoader classLoader) {
		// An empty name has no setter; "foo" maps to setFoo.
		if (name.length() == 0) {
			return false;
		}
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1); //$NON-NLS-1$
		// Only public methods are searched, inherited ones included. getMethods() has no fixed
		// order, so among overloads the first convertible one found is used.
		for (Method method : object.getClass().getMethods()) {
			if (!method.getName().equals(setter) || method.getParameterCount() != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			Object converted;
			try {
				// For String and Object a null value is passed as is. For the other types trim()
				// throws, and the method returns false.
				if (type == String.class || type == Object.class) {
					converted = value;
				} else if (type == int.class || type == Integer.class) {
					converted = Integer.valueOf(value.trim());
				} else if (type == long.class || type == Long.class) {
					converted = Long.valueOf(value.trim());
				} else if (type == boolean.class || type == Boolean.class) {
					// Boolean.valueOf gives false for anything but "true" in any case, unlike
					// toBoolean.
					converted = Boolean.valueOf(value.trim());
				} else if (type == Class.class) {
					converted = Class.forName(value.trim(), true,
							classLoader == null ? getClassLoader(object) : classLoader);
				} else {
					// An unsupported parameter type moves on to the next overload.
					continue;
				}
				method.invoke(object, converted);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	protected static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String v = value.trim();
		// This accepts true/yes/1 and false/no/0, ignoring case and surrounding blanks; anything
		// else gives the default.
		if ("true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equals(v)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		if ("false".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v) || "0".equals(v)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		return defaultValue;
	}

	/**
	 * An element holding args: each value as an attribute (its text form), nested argument lists
	 * as child elements.
	 */
	public static IElement toElement(IArgs args) {
		IElement element = ElementFactory.get().createElement("args"); //$NON-NLS-1$
		fill(element, args);
		return element;
	}

	protected static void fill(IElement element, IArgs args) {
		if (args == null) {
			return;
		}
		for (String name : args.names()) {
			Object value = args.get(name);
			// Nested args become child elements named like the argument; null values are left out.
			if (value instanceof IArgs) {
				fill(element.newElement(name), (IArgs) value);
			} else if (value != null) {
				element.setAttributeValue(name, String.valueOf(value));
			}
		}
	}

	protected static int toInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding blanks and a leading "+" are accepted. "5.0" or an overflow such as
			// "3000000000" gives the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Sends element (attributes and text as written) as SAX events to handler.
	 */
	public static void write(ContentHandler handler, IElement element) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			// attributeTemplate passes the attribute as written, not its expanded value.
			atts.addAttribute("", name, name, "CDATA", element.attributeTemplate(name)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		handler.startElement("", element.getName(), element.getName(), atts); //$NON-NLS-1$
		boolean hasChildren = false;
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			hasChildren = true;
			write(handler, it.next());
		}
		// Text is sent only for elements without child elements; in mixed content the text is
		// dropped.
		if (!hasChildren) {
			String text = element.getText();
			if (text != null && text.length() > 0) {
				handler.characters(text.toCharArray(), 0, text.length());
			}
		}
		handler.endElement("", element.getName(), element.getName()); //$NON-NLS-1$
	}

	private ElementTools() {
	}
}
