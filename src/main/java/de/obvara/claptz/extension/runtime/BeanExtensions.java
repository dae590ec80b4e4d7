package de.obvara.claptz.extension.runtime;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.Extension;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Beans declared as extensions.
 * <p>
 * Instruments declare beans as <code>&lt;object class="..." [bean-id="..."] [role="..."]&gt;</code>
 * elements (with <code>&lt;property name="..." value="..."/&gt;</code> children) in extensions to
 * the point {@value #XP_BEANS}; {@link #installBeans(InstrumentRegistry)} creates them in the
 * declaring instrument's class loader, configures them and installs them into the
 * {@link BeanContainer}.
 * <p>
 * Beans edited at runtime are kept as such extensions in the user instrument {@value #USER_INSTRUMENT}
 * in the profile directory, through {@link #extensionInsert(Object)}, {@link #extensionUpdate(Object)}
 * and {@link #extensionDelete(Object)}.
 */
public class BeanExtensions {

	private static final ILogger Log = LogTools.getLogger("de.obvara.claptz.extension.runtime"); //$NON-NLS-1$

	/**
	 * Set by setProfileDir; while null, getUserInstrumentDir is null and nothing is persisted.
	 */
	private static File ProfileDir;

	public static final String USER_INSTRUMENT = "de.obvara.claptz.user"; //$NON-NLS-1$

	public static final String XE_OBJECT = "object"; //$NON-NLS-1$

	public static final String XP_BEANS = "de.obvara.claptz.beans"; //$NON-NLS-1$

	/**
	 * Shared by all calls, so a registry remembers which bean extensions it already gave this
	 * handler.
	 */
	private static final IExtensionPointHandler INSTALLER = new IExtensionPointHandler() {
		@Override
		public void install(IExtension extension) throws InstrumentRegistryException {
			InstrumentRegistryException failure = null;
			// The extension must be an Extension, as Instrument creates them; any other type fails
			// before a bean is tried.
			for (Element child : ((Extension) extension).getContributions()) {
				if (!XE_OBJECT.equals(child.getTagName())) {
					Log.log(Level.WARN, "unknown element <{}> in {}", child.getTagName(), extension); //$NON-NLS-1$
					continue;
				}
				// Each object is tried on its own; the first failure is thrown after all were
				// attempted.
				try {
					installBean(extension, child);
				} catch (Exception | LinkageError e) {
					if (e instanceof ClassNotFoundException || e instanceof LinkageError) {
						// the class's part is not in the build
						Log.log(Level.WARN, "bean '{}' of {} not installed: {}", child.getAttribute("class"), //$NON-NLS-1$ //$NON-NLS-2$
								extension, e.toString());
					} else {
						Log.log(Level.WARN, "bean '" + child.getAttribute("class") + "' of " + extension //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								+ " not installed", e); //$NON-NLS-1$
					}
					if (failure == null) {
						failure = new InstrumentRegistryException("bean '" + child.getAttribute("class") //$NON-NLS-1$ //$NON-NLS-2$
								+ "' of " + extension + " not installed", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if (failure != null) {
				throw failure;
			}
		}
	};

	/**
	 * Remove the persisted declaration of <code>bean</code>.
	 */
	static public void extensionDelete(Object bean) {
		String id = getId(bean);
		// Without an id nothing identifies the declaration, so nothing is removed.
		if (id == null) {
			return;
		}
		updateUserInstrument(id, null);
	}

	/**
	 * Persist a declaration of the new <code>bean</code>.
	 */
	static public void extensionInsert(Object bean) {
		// Insert and update both drop any declaration with this bean-id and append a new one at
		// the end.
		updateUserInstrument(getId(bean), bean);
	}

	/**
	 * Persist the changed <code>bean</code>, replacing its declaration.
	 */
	static public void extensionUpdate(Object bean) {
		updateUserInstrument(getId(bean), bean);
	}

	static protected String getId(Object bean) {
		// The container's id wins; otherwise a public no-argument getId() is called, and any
		// reflection failure gives null.
		String id = BeanContainer.get().getBeanId(bean);
		if (id == null) {
			try {
				Object value = bean.getClass().getMethod("getId").invoke(bean); //$NON-NLS-1$
				id = value == null ? null : value.toString();
			} catch (ReflectiveOperationException e) {
				id = null;
			}
		}
		return id;
	}

	static public File getUserInstrumentDir() {
		// Example: profile dir /p gives /p/instruments/de.obvara.claptz.user.
		return ProfileDir == null ? null : new File(ProfileDir, "instruments/" + USER_INSTRUMENT); //$NON-NLS-1$
	}

	static protected Object installBean(IExtension extension, Element element) throws Exception {
		String className = element.getAttribute("class"); //$NON-NLS-1$
		// hasAttribute keeps an absent bean-id or role as null rather than an empty string.
		String beanId = element.hasAttribute("bean-id") ? element.getAttribute("bean-id") : null; //$NON-NLS-1$ //$NON-NLS-2$
		String role = element.hasAttribute("role") ? element.getAttribute("role") : null; //$NON-NLS-1$ //$NON-NLS-2$
		BeanContainer container = BeanContainer.get();
		// Created in the declaring instrument's class loader so the class resolves against that
		// instrument's classes.
		Object bean = container.createBean(className, extension.getProvider().getClassLoader());
		if (bean instanceof IElementConfigurable) {
			((IElementConfigurable) bean).configure(new ElementElementAdapter(element));
		}
		// Properties are applied after configure runs; a missing name or value attribute arrives
		// as an empty string.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "property".equals(n.getNodeName())) { //$NON-NLS-1$
				Element property = (Element) n;
				container.setProperty(bean, property.getAttribute("name"), property.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		container.installBean(beanId, role, bean);
		Log.log(Level.DEBUG, "installed bean {} ({})", className, beanId); //$NON-NLS-1$
		return bean;
	}

	/**
	 * Create and install the beans declared by the extensions to {@value #XP_BEANS} not installed
	 * yet.
	 */
	static public void installBeans(InstrumentRegistry registry) throws InstrumentRegistryException {
		registry.installExtensions(XP_BEANS, INSTALLER);
	}

	/**
	 * Set the profile directory the user instrument lives in and load it into
	 * <code>registry</code>, if it exists.
	 */
	static public void setProfileDir(File profileDir, InstrumentRegistry registry, ClassLoader classLoader)
			throws InstrumentRegistryException {
		// Set before the lookup below, which derives the directory from it.
		ProfileDir = profileDir;
		File descriptor = new File(getUserInstrumentDir(), InstrumentRegistry.DESCRIPTOR);
		// Without a descriptor nothing is loaded; persisting the first bean creates it.
		if (descriptor.isFile()) {
			try (InputStream in = new FileInputStream(descriptor)) {
				registry.loadInstrument(in, descriptor.getPath(), descriptor.getParentFile(), classLoader);
			} catch (IOException e) {
				throw new InstrumentRegistryException(e);
			}
		}
	}

	/**
	 * Replace the declaration of bean <code>id</code> in the user instrument by one of
	 * <code>bean</code> (none if null) and write the instrument.
	 */
	static protected synchronized void updateUserInstrument(String id, Object bean) {
		// Synchronized on the class so two updates do not interleave reading and writing the file.
		File dir = getUserInstrumentDir();
		if (dir == null) {
			Log.log(Level.WARN, "no profile directory, bean '{}' not persisted", id); //$NON-NLS-1$
			return;
		}
		File file = new File(dir, InstrumentRegistry.DESCRIPTOR);
		// Any failure is only logged and the bean stays unpersisted; callers never see an
		// exception.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			Document document;
			Element extension;
			if (file.isFile()) {
				document = factory.newDocumentBuilder().parse(file);
				// getElementsByTagName searches all descendants, so this is the first extension
				// element in document order.
				extension = (Element) document.getDocumentElement().getElementsByTagName("extension").item(0); //$NON-NLS-1$
			} else {
				document = factory.newDocumentBuilder().newDocument();
				Element root = document.createElement("instrument"); //$NON-NLS-1$
				root.setAttribute("id", USER_INSTRUMENT); //$NON-NLS-1$
				document.appendChild(root);
				extension = null;
			}
			if (extension == null) {
				extension = document.createElement("extension"); //$NON-NLS-1$
				extension.setAttribute("point", XP_BEANS); //$NON-NLS-1$
				document.getDocumentElement().appendChild(extension);
			}
			Node n = extension.getFirstChild();
			while (n != null) {
				Node next = n.getNextSibling();
				// Every element with this bean-id is removed; with a null id none is.
				if (n instanceof Element && id != null && id.equals(((Element) n).getAttribute("bean-id"))) { //$NON-NLS-1$
					extension.removeChild(n);
				}
				n = next;
			}
			if (bean != null) {
				Element object = document.createElement(XE_OBJECT);
				extension.appendChild(object);
				// Serialization may set bean-id and class itself; the defaults below only fill
				// what it left out.
				if (bean instanceof IElementSerializable) {
					((IElementSerializable) bean).serialize(new ElementElementAdapter(object));
				}
				if (!object.hasAttribute("bean-id") && id != null) { //$NON-NLS-1$
					object.setAttribute("bean-id", id); //$NON-NLS-1$
				}
				if (!object.hasAttribute("class")) { //$NON-NLS-1$
					object.setAttribute("class", bean.getClass().getName()); //$NON-NLS-1$
				}
			}
			// The directory may not exist before the first bean is persisted.
			dir.mkdirs();
			// Only the file changes; an instrument already loaded into a registry keeps its old
			// declarations.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			Log.log(Level.WARN, "bean '" + id + "' not persisted", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private BeanExtensions() {
		super();
	}

}
