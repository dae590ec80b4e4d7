/*
 * Loads the resource bundle named baseName once, at first use, with the default locale and the
 * given class loader. getPattern looks keys up in it and answers null for a null key, a missing
 * key or a missing bundle. getString and getMessage build on getPattern, falling back to the key
 * or a pattern-less Message.
 */
package de.obvara.tools.message;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message bundle reading the resource bundle "messages" of a package (for example
 * {@code de/obvara/foo/messages.properties}). Keys without text fall back to the key.
 */
public class MessageBundle implements IMessageBundle {

	private final String baseName;

	private final ClassLoader classLoader;

	private ResourceBundle resourceBundle;

	private boolean loaded;

	public MessageBundle(String baseName, ClassLoader classLoader) {
		this.baseName = baseName;
		// A null loader falls back to the loader that loaded this class.
		this.classLoader = classLoader == null ? MessageBundle.class.getClassLoader() : classLoader;
	}

	@Override
	public String format(String pattern, Object... args) {
		return MessageTools.format(pattern, args);
	}

	public String getBaseName() {
		return baseName;
	}

	@Override
	public IMessage getMessage(String key, Object... args) {
		return new Message(key, getPattern(key), args);
	}

	@Override
	public String getPattern(String key) {
		if (key == null) {
			return null;
		}
		ResourceBundle rb = getResourceBundle();
		if (rb == null) {
			return null;
		}
		try {
			return rb.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Synchronized so the bundle is looked up only once; a bundle that is missing stays null and
	 * is never looked up again. The locale in effect at the first call is kept for the life of
	 * this object.
	 */
	protected synchronized ResourceBundle getResourceBundle() {
		if (!loaded) {
			loaded = true;
			try {
				resourceBundle = ResourceBundle.getBundle(baseName, Locale.getDefault(), classLoader);
			} catch (MissingResourceException e) {
				resourceBundle = null;
			}
		}
		return resourceBundle;
	}

	@Override
	public String getString(String key) {
		String pattern = getPattern(key);
		return pattern == null ? key : pattern;
	}

	@Override
	public String getString(String key, Object... args) {
		String pattern = getPattern(key);
		// Arguments are formatted only into a found pattern; a missing key is returned as the
		// plain key.
		return pattern == null ? key : format(pattern, args);
	}

	@Override
	public String toString() {
		return "MessageBundle " + baseName; //$NON-NLS-1$
	}
}
