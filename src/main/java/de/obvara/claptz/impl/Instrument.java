package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IInstrument;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.reflect.IClassLoaderSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An instrument read from the <code>instrument</code> root element of its descriptor. As a file
 * environment its base directory is its own; the other directories are the application's.
 */
public class Instrument implements IInstrument, IClassLoaderSupport, IFileEnvironment {

	private final File baseDir;

	private final ClassLoader classLoader;

	private final Element element;

	private final List<IExtension> extensions = new ArrayList<>();

	/**
	 * @param element
	 *            the <code>instrument</code> element (already preprocessed)
	 * @param baseDir
	 *            the directory of the instrument's files
	 */
	public Instrument(Element element, File baseDir, ClassLoader classLoader) {
		this.element = element;
		// May be null for a class path instrument outside the file system when the registry has no
		// base directory.
		this.baseDir = baseDir;
		this.classLoader = classLoader;
		// Only direct extension children count, and only now; later DOM changes neither add nor
		// drop extensions.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "extension".equals(n.getNodeName())) {
				extensions.add(new Extension(this, (Element) n));
			}
		}
	}

	@Override
	public File getBaseDir() {
		return baseDir;
	}

	@Override
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * The descriptor's root element.
	 */
	public Element getDomElement() {
		return element;
	}

	@Override
	public List<IExtension> getExtensions() {
		// A read-only view of the list, not a copy.
		return Collections.unmodifiableList(extensions);
	}

	@Override
	public String getId() {
		return element.getAttribute("id");
	}

	@Override
	public String getName() {
		String name = element.getAttribute("name");
		// Falls back to the id when name is absent or empty.
		return name.isEmpty() ? getId() : name;
	}

	@Override
	public File getProfileDir() {
		// Profile, temp and working directories come from the global FileEnvironment at each call,
		// not from the instrument.
		return FileEnvironment.get().getProfileDir();
	}

	@Override
	public File getTempDir() {
		return FileEnvironment.get().getTempDir();
	}

	@Override
	public File getWorkingDir() {
		return FileEnvironment.get().getWorkingDir();
	}

	@Override
	public String getVersion() {
		// Empty when the descriptor gives no version.
		return element.getAttribute("version");
	}

	@Override
	public String toString() {
		return "instrument " + getId() + " (" + baseDir + ")";
	}

}
