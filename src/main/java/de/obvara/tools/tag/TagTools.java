package de.obvara.tools.tag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeTools;

/**
 * Attaches {@link Tag}s to objects: through the object's own <code>addTag(Object)</code> method
 * where it has one (e.g. factories), else as an attribute list.
 */
public class TagTools {

	/** The attribute holding the tag list of objects without own tag support. */
	public static final Attribute ATTR_TAGS = new Attribute("tags");

	private TagTools() {
	}

	/** Adds the tag <code>key</code>=<code>value</code> to <code>target</code>. */
	public static void addTag(Object target, String key, String value) {
		addTag(target, new Tag(key, value));
	}

	/** Adds <code>tag</code> to <code>target</code>. */
	@SuppressWarnings("unchecked")
	public static void addTag(Object target, Tag tag) {
		// Fails with a NullPointerException when target is null.
		Method method = findAddTag(target.getClass());
		if (method != null) {
			try {
				// Tags added this way are not in the attribute list and do not show in getTags.
				method.invoke(target, tag);
				return;
			} catch (ReflectiveOperationException e) {
				// InvocationTargetException is a ReflectiveOperationException, so exceptions
				// thrown by the target's addTag are wrapped too.
				throw new IllegalStateException("can not tag " + target, e);
			}
		}
		// Locking the target keeps two first tags from each creating a list and one being lost.
		synchronized (target) {
			List<Tag> tags = (List<Tag>) AttributeTools.getAttribute(target, ATTR_TAGS);
			if (tags == null) {
				tags = new ArrayList<>();
				AttributeTools.setAttribute(target, ATTR_TAGS, tags);
			}
			tags.add(tag);
		}
	}

	/** Adds all <code>tags</code> to <code>target</code>. */
	public static void addTags(Object target, Collection<Tag> tags) {
		// A null collection is a no-op.
		if (tags == null) {
			return;
		}
		for (Tag tag : tags) {
			addTag(target, tag);
		}
	}

	private static Method findAddTag(Class<?> clazz) {
		// Only public methods, inherited ones included. getMethods has no defined order, so with
		// several matches any may be chosen. The parameter may be Tag or a supertype such as
		// Object.
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals("addTag") && m.getParameterCount() == 1
					&& m.getParameterTypes()[0].isAssignableFrom(Tag.class)) {
				return m;
			}
		}
		return null;
	}

	/** The tags added to <code>target</code> as attribute (empty if none). */
	@SuppressWarnings("unchecked")
	public static List<Tag> getTags(Object target) {
		List<Tag> tags = (List<Tag>) AttributeTools.getAttribute(target, ATTR_TAGS);
		// A read-only view, not a copy; later additions show through it.
		return tags == null ? Collections.<Tag> emptyList() : Collections.unmodifiableList(tags);
	}

	/**
	 * The tag written as "key=value" (or "key:value"); surrounding whitespace and quotes of the
	 * value are removed. Text without separator gives the text as key and an empty value.
	 */
	public static Tag parseTag(String text) {
		// Null text gives an empty key and an empty value.
		String s = text == null ? "" : text.trim();
		int eq = s.indexOf('=');
		int colon = s.indexOf(':');
		// The first of '=' and ':' separates: "a:b=c" gives key "a" and value "b=c".
		int sep = eq < 0 ? colon : colon < 0 ? eq : Math.min(eq, colon);
		if (sep < 0) {
			return new Tag(s, "");
		}
		String key = s.substring(0, sep).trim();
		String value = s.substring(sep + 1).trim();
		// Strips one pair of matching quotes. A lone quote (length 1) is kept.
		if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"")
				|| value.startsWith("'") && value.endsWith("'"))) {
			value = value.substring(1, value.length() - 1);
		}
		return new Tag(key, value);
	}
}
