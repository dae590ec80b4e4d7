package de.obvara.claptz;

import de.obvara.claptz.impl.Instrument;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The instruments (plug-ins) of the running stage and their extensions.
 * <p>
 * Instruments are read from their descriptors, <code>instrument.xml</code>: first those the class
 * path lists in {@value #CLASSPATH_INDEX} (each in <code>instruments/&lt;id&gt;/</code>), then
 * those in the directories of the instrument search path (a directory holding an
 * <code>instrument.xml</code>, or whose subdirectories do). Later instruments with the same id
 * replace earlier ones.
 * <p>
 * Descriptors are preprocessed: an element with <code>if="name"</code> is kept only when
 * <code>name</code> is defined, one with <code>if="!name"</code> only when it is not.
 */
public class InstrumentRegistry {

	public static final String CLASSPATH_INDEX = "instruments/instruments.lst"; //$NON-NLS-1$

	public static final String DESCRIPTOR = "instrument.xml"; //$NON-NLS-1$

	/**
	 * Shared by get(); after set(null) the next get() creates a fresh, empty registry.
	 */
	private static InstrumentRegistry ACTIVE;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The registry of the running stage, created empty on first use.
	 */
	static synchronized public InstrumentRegistry get() {
		if (ACTIVE == null) {
			ACTIVE = new InstrumentRegistry();
		}
		return ACTIVE;
	}

	static synchronized public void set(InstrumentRegistry registry) {
		ACTIVE = registry;
	}

	private File baseDir;

	private final Set<String> defines = new HashSet<>();

	/**
	 * Records which extensions each handler was given, so repeat calls install only new ones. Weak
	 * keys drop the record once a handler is unreachable.
	 */
	private final Map<IExtensionPointHandler, Set<IExtension>> installed = new WeakHashMap<>();

	/**
	 * Keyed by id in load order; this order decides the order of getExtensions.
	 */
	private final Map<String, IInstrument> instruments = new LinkedHashMap<>();

	/**
	 * Defaults to true: the first unreadable index or descriptor aborts load.
	 */
	private boolean strictLoading = true;

	public InstrumentRegistry() {
		super();
	}

	/**
	 * Add (or replace, by id) an instrument.
	 */
	public synchronized void addInstrument(IInstrument instrument) {
		// Removing first moves a replacing instrument to the end of the load order; put alone
		// would keep the old place. Example: loading a, b, then a again gives b, a.
		instruments.remove(instrument.getId());
		instruments.put(instrument.getId(), instrument);
	}

	public synchronized void define(String name) {
		defines.add(name);
	}

	public File getBaseDir() {
		return baseDir;
	}

	/**
	 * All extensions to <code>point</code>, in instrument load order.
	 */
	public synchronized List<IExtension> getExtensions(String point) {
		List<IExtension> result = new ArrayList<>();
		for (IInstrument instrument : instruments.values()) {
			for (IExtension extension : instrument.getExtensions()) {
				if (point.equals(extension.getPoint())) {
					result.add(extension);
				}
			}
		}
		return result;
	}

	public synchronized List<IInstrument> getInstruments() {
		return new ArrayList<>(instruments.values());
	}

	/**
	 * Install the extensions of <code>point</code> not yet installed by <code>handler</code>.
	 */
	public void installExtensions(String point, IExtensionPointHandler handler) throws InstrumentRegistryException {
		List<IExtension> toInstall = new ArrayList<>();
		synchronized (this) {
			// An extension counts as installed once picked here, even if install then fails; it is
			// not handed to this handler again.
			Set<IExtension> done = installed.computeIfAbsent(handler, h -> new HashSet<>());
			for (IExtension extension : getExtensions(point)) {
				if (done.add(extension)) {
					toInstall.add(extension);
				}
			}
		}
		InstrumentRegistryException failure = null;
		// Handlers run outside the lock, so other threads can use the registry meanwhile. Every
		// extension is tried; the first failure is thrown at the end.
		for (IExtension extension : toInstall) {
			try {
				handler.install(extension);
			} catch (InstrumentRegistryException e) {
				failure = failure == null ? e : failure;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	public synchronized boolean isDefined(String name) {
		return defines.contains(name);
	}

	public boolean isStrictLoading() {
		return strictLoading;
	}

	/**
	 * Read the instruments the class path lists and those in <code>searchPath</code>.
	 * <p>
	 * With strict loading a descriptor that cannot be read fails the load; otherwise it is logged
	 * and skipped.
	 */
	public void load(ClassLoader classLoader, List<File> searchPath) throws InstrumentRegistryException {
		for (String id : readClasspathIndex(classLoader)) {
			String resource = "instruments/" + id + "/" + DESCRIPTOR; //$NON-NLS-1$ //$NON-NLS-2$
			URL url = classLoader.getResource(resource);
			if (url == null) {
				loadFailed("instrument descriptor '" + resource + "' missing", null); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			// A descriptor in a plain directory gives that directory; any other URL, such as a jar
			// entry, falls back to baseDir, or null if none is set.
			File dir = null;
			if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
				try {
					dir = new File(url.toURI()).getParentFile();
				} catch (URISyntaxException e) {
					dir = null;
				}
			}
			if (dir == null && baseDir != null) {
				dir = new File(baseDir, "instruments/" + id); //$NON-NLS-1$
			}
			try (InputStream in = url.openStream()) {
				loadInstrument(in, url.toString(), dir, classLoader);
			} catch (IOException e) {
				loadFailed("instrument descriptor '" + url + "' unreadable", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Search path entries come after the class path ones, so they replace class path
		// instruments of the same id.
		for (File path : searchPath) {
			List<File> candidates = new ArrayList<>();
			if (new File(path, DESCRIPTOR).isFile()) {
				candidates.add(path);
			} else {
				// listFiles returns null when path is not a readable directory; such an entry adds
				// nothing.
				File[] children = path.listFiles(File::isDirectory);
				if (children != null) {
					// Sorted so the order, and so which duplicate id wins, does not depend on the
					// file system.
					Arrays.sort(children);
					candidates.addAll(Arrays.asList(children));
				}
			}
			for (File dir : candidates) {
				File descriptor = new File(dir, DESCRIPTOR);
				if (!descriptor.isFile()) {
					continue;
				}
				try (InputStream in = new java.io.FileInputStream(descriptor)) {
					loadInstrument(in, descriptor.getPath(), dir, classLoader);
				} catch (IOException e) {
					loadFailed("instrument descriptor '" + descriptor + "' unreadable", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	/**
	 * Strict loading throws; otherwise the warning is logged and the caller goes on.
	 */
	protected void loadFailed(String message, Throwable t) throws InstrumentRegistryException {
		if (isStrictLoading()) {
			throw new InstrumentRegistryException(message, t);
		}
		Log.log(Level.WARN, message, t);
	}

	/**
	 * Read one descriptor and add its instrument.
	 *
	 * @return the instrument, or null if the descriptor was skipped
	 */
	public IInstrument loadInstrument(InputStream in, String name, File dir, ClassLoader classLoader)
			throws InstrumentRegistryException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(false);
			// A DOCTYPE fails the parse. A parser without this feature throws
			// ParserConfigurationException here, reported as an invalid descriptor.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(in, name);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			loadFailed("instrument descriptor '" + name + "' invalid: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		Element root = document.getDocumentElement();
		// getAttribute returns an empty string for a missing attribute, so absent and empty ids
		// are both rejected.
		if (!"instrument".equals(root.getTagName()) || root.getAttribute("id").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
			loadFailed("instrument descriptor '" + name + "' needs a root <instrument id=\"...\">", null); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		// Must run before the Instrument constructor, which collects the extension elements that
		// remain.
		preprocess(root);
		Instrument instrument = new Instrument(root, dir, classLoader);
		addInstrument(instrument);
		Log.log(Level.DEBUG, "loaded {}", instrument); //$NON-NLS-1$
		return instrument;
	}

	/**
	 * Drop the elements whose <code>if</code> condition does not hold.
	 */
	protected void preprocess(Element element) {
		// Conditions see the defines present now; defining a name later does not change
		// instruments already loaded.
		Node n = element.getFirstChild();
		while (n != null) {
			// Taken before any removal, since a removed node no longer links to its siblings.
			Node next = n.getNextSibling();
			if (n instanceof Element) {
				Element child = (Element) n;
				String condition = child.getAttribute("if"); //$NON-NLS-1$
				boolean keep = true;
				if (!condition.isEmpty()) {
					// Example: if="!debug" keeps the element only while debug is undefined; "!
					// debug" reads the same.
					keep = condition.startsWith("!") ? !isDefined(condition.substring(1).trim()) //$NON-NLS-1$
							: isDefined(condition.trim());
				}
				if (keep) {
					// Children of a removed element are never visited.
					child.removeAttribute("if"); //$NON-NLS-1$
					preprocess(child);
				} else {
					element.removeChild(child);
				}
			}
			n = next;
		}
	}

	protected List<String> readClasspathIndex(ClassLoader classLoader) throws InstrumentRegistryException {
		List<String> ids = new ArrayList<>();
		try {
			// Every resource of this name is read, e.g. one per jar; an id listed twice keeps its
			// first place.
			for (URL url : Collections.list(classLoader.getResources(CLASSPATH_INDEX))) {
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (!line.isEmpty() && !line.startsWith("#") && !ids.contains(line)) { //$NON-NLS-1$
							ids.add(line);
						}
					}
				}
			}
		} catch (IOException e) {
			// An I/O error stops reading the remaining index files; when not strict, the ids read
			// so far are still returned.
			loadFailed("instrument index unreadable", e); //$NON-NLS-1$
		}
		return ids;
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public void setStrictLoading(boolean strictLoading) {
		this.strictLoading = strictLoading;
	}

}
