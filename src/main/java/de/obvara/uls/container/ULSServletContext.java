/*
 * Represents one web application served from a document base directory inside a
 * ULSServletContainer. It reads WEB-INF/web.xml into an element tree and turns its context params,
 * servlets, servlet mappings, filters and filter mappings into configs and maps. dispatch uses
 * those maps to send each request to one servlet, passing first through the pattern filters that
 * match it. start loads and applies the descriptor, prepares the temp and archive directories and
 * starts the servlet and filter configs, so dispatch finds mappings only once configure has run.
 * stop shuts these down again, together with the session registry. Sessions are created with a
 * copy of the context's expiration template and kept in a per-context registry.
 */
package de.obvara.uls.container;

import de.obvara.tools.collection.MapTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.CPropertyNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ULSServletContext implements ServletContext, IStartStop,
		CPropertyNames, IElementConfigurable {

	/**
	 * Element names that configure reads from the deployment descriptor; param-name and
	 * param-value are read inside each context-param element.
	 */
	private static final String KEY_FILTER_MAPPING = "filter-mapping";
	public static final String KEY_FILTER = "filter";
	public static final String KEY_SERVLET_MAPPING = "servlet-mapping";
	public static final String KEY_SERVLET = "servlet";
	public static final String KEY_PARAM_VALUE = "param-value";
	public static final String KEY_PARAM_NAME = "param-name";
	public static final String KEY_CONTEXT_PARAM = "context-param";
	public static final String KEY_DISPLAY_NAME = "display-name";
	/**
	 * start publishes the temp directory as a File under this attribute name.
	 */
	public static final String ATTRIBUTE_TEMPDIR = "javax.servlet.context.tempdir";

	/**
	 * Both isValidServletContext and loadDeploymentDescriptor look for this file inside META_DIR
	 * of the document base.
	 */
	private static final String META_WEB_XML = "web.xml";
	public static final String META_DIR = "WEB-INF";

	public static final String DEFAULT_TEMPDIR = null; // defaults to
														// java.io.tmpdir

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Normalises the URI path before construction. A null path takes the document base's name, a
	 * leading slash is added to any non-empty path, and "/" becomes "" so the root context has an
	 * empty path. For example, "app" gives "/app", null with docBase "shop" gives "/shop", and "/"
	 * gives "".
	 */
	public static ULSServletContext create(ULSServletContainer container,
			File docBase, String uriPath) {
		if (uriPath == null) {
			uriPath = docBase.getName();
		}
		// ensure valid uriPath syntax
		if (!(uriPath.equals(""))) {
			if (!uriPath.startsWith("/")) {
				uriPath = "/" + uriPath;
			}
		}
		// ensure context for root
		if (uriPath.equals("/")) {
			uriPath = "";
		}
		return new ULSServletContext(container, docBase, uriPath);
	}

	/**
	 * Resolved against the container's working directory; null switches archive dumping off in
	 * isArchiveDumpOn.
	 */
	private File archiveDir;

	private final File docBase;

	private File tempDir;

	/**
	 * Holds every filter mapping in the order added; dispatch uses only the pattern maps among
	 * them, via getPatternFilterMaps.
	 */
	private final List filterMaps = new ArrayList();

	private final boolean started = false;

	/**
	 * When non-null, dispatch installs this as the thread's context class loader while the filter
	 * chain runs.
	 */
	private ClassLoader classLoader;

	/**
	 * Built on the first call of getPatternFilterMaps and kept from then on, so filter maps added
	 * after that call do not appear in it.
	 */
	private List patternFilterMaps;

	/**
	 * Every entry is tested against each request, and doSelectServlet picks the matching one with
	 * the highest priority.
	 */
	private final List servletMaps = new ArrayList();

	/**
	 * Guarded by the synchronized attribute accessors on this context.
	 */
	private final Map attributes = new HashMap();

	/**
	 * Keyed by filter name; adding a config with a name already present replaces the earlier one.
	 */
	private final Map filterConfigs = new HashMap();

	private final Map initParameters = new HashMap();

	/**
	 * Keyed by servlet name; ULSServletMap.configure looks servlet configs up here by name.
	 */
	private final Map servletConfigs = new HashMap();

	private final String path;

	private final ULSServletContainer container;

	private String displayName;

	/**
	 * Zero disables archive dumping; checkInitParameters sets it from the RecentCount init
	 * parameter.
	 */
	private int archiveCount;

	/**
	 * Replaced in the constructor when the container's working directory holds a mime.types file.
	 */
	private FileTypeMap mimeTypesMap = MimetypesFileTypeMap
			.getDefaultFileTypeMap();

	private IElement deploymentDescriptor;

	private final ULSSessionRegistry sessionRegistry = new ULSSessionRegistry();

	/**
	 * Template for session expiry, 300000 ms or five minutes; each new session gets copy() of it,
	 * not the template itself.
	 */
	private ExpirationPredicate sessionExpiration = new ExpireTimeout(300000L);

	/**
	 * Sets defaults that checkInitParameters may later override from descriptor init parameters.
	 */
	protected ULSServletContext(ULSServletContainer container, File docBase,
			String path) {
		super();
		this.container = container;
		this.docBase = docBase;
		if (path == null) {
			this.path = docBase.getName();
		} else {
			this.path = path;
		}
		// A null name makes setTempDir fall back to java.io.tmpdir; the archive directory defaults
		// to "recent" under the working directory.
		setTempDir(DEFAULT_TEMPDIR);
		setArchiveDir("recent");
		File file = new File(container.getWorkingDir(), "mime.types");
		// If reading the file fails, the default type map stays in place and only a warning is
		// logged.
		if (file.exists()) {
			try {
				mimeTypesMap = new MimetypesFileTypeMap(file.getAbsolutePath());
				Log.log(Level.DEBUG,
						"Mime types from file \"mime.types\" loaded");
			} catch (IOException ex) {
				Log.log(Level.WARN,
						"Couldn't read file \"mime.types\". Additional mime types not available.");
			}
		}
	}

	public FilterRegistration.Dynamic addFilter(String filterName,
			Class<? extends Filter> filterClass) {
		return null;
	}

	public FilterRegistration.Dynamic addFilter(String filterName,
			Filter filter) {
		return null;
	}

	public FilterRegistration.Dynamic addFilter(String filterName,
			String className) {
		return null;
	}

	public void addFilterConfig(ULSFilterConfig filterConfig) {
		filterConfigs.put(filterConfig.getFilterName(), filterConfig);
	}

	/**
	 * Also registers the mapping's filter config under its name, replacing any config already held
	 * under that name.
	 */
	public void addFilterMap(ULSFilterMap filterMap) {
		filterMaps.add(filterMap);
		addFilterConfig(filterMap.getFilterConfig());
	}

	public void addListener(Class<? extends EventListener> listenerClass) {
	}

	public void addListener(String className) {
	}

	public <T extends EventListener> void addListener(T t) {
	}

	public ServletRegistration.Dynamic addServlet(String servletName,
			Class<? extends Servlet> servletClass) {
		return null;
	}

	public ServletRegistration.Dynamic addServlet(String servletName,
			Servlet servlet) {
		return null;
	}

	public ServletRegistration.Dynamic addServlet(String servletName,
			String className) {
		return null;
	}

	public void addServletConfig(ULSServletConfig servletConfig) {
		servletConfigs.put(servletConfig.getServletName(), servletConfig);
	}

	/**
	 * Also registers the mapping's servlet config under its name, replacing any config already
	 * held under that name.
	 */
	public void addServletMap(ULSServletMap servletMap) {
		servletMaps.add(servletMap);
		addServletConfig(servletMap.getServletConfig());
	}

	/**
	 * Reads TempDir, RecentDir and RecentCount from the init parameters, falling back to
	 * java.io.tmpdir, "recent" and 0 when they are missing. For example, RecentCount "5" with no
	 * RecentDir turns archive dumping on with the directory "recent" under the working directory.
	 * It must run after the context-param values are stored.
	 */
	protected void checkInitParameters() {
		String dir = null;
		int cnt = 0;
		Map map = initParameters;
		dir = (String) MapTools.get(map, "TempDir", DEFAULT_TEMPDIR);
		setTempDir(dir);
		dir = (String) MapTools.get(map, "RecentDir", "recent");
		setArchiveDir(dir);
		cnt = Converter.asInteger((String) map.get("RecentCount"), 0);
		setArchiveCount(cnt);
	}

	/**
	 * The order matters. Context params are applied before checkInitParameters. Servlet elements
	 * are registered before servlet-mappings, because ULSServletMap.configure looks its servlet up
	 * by name and throws if it is not there yet. Filters likewise come before filter-mappings.
	 */
	public void configure(IElement element) throws ConfigurationException {
		setDisplayName(element.elementText(KEY_DISPLAY_NAME));
		for (Iterator i = element.elementIterator(KEY_CONTEXT_PARAM); i
				.hasNext();) {
			IElement parameterElement = (IElement) i.next();
			setInitParameter(parameterElement.elementText(KEY_PARAM_NAME),
					parameterElement.elementText(KEY_PARAM_VALUE));
		}
		checkInitParameters();
		for (Iterator i = element.elementIterator(KEY_SERVLET); i.hasNext();) {
			IElement mappingElement = (IElement) i.next();
			ULSServletConfig servletConfig = createServletConfig();
			servletConfig.configure(mappingElement);
			addServletConfig(servletConfig);
		}
		for (Iterator i = element.elementIterator(KEY_SERVLET_MAPPING); i
				.hasNext();) {
			IElement mappingElement = (IElement) i.next();
			ULSServletMap servletMap = createServletMap();
			servletMap.configure(mappingElement);
			addServletMap(servletMap);
		}
		for (Iterator i = element.elementIterator(KEY_FILTER); i.hasNext();) {
			IElement mappingElement = (IElement) i.next();
			ULSFilterConfig filterConfig = createFilterConfig();
			filterConfig.configure(mappingElement);
			addFilterConfig(filterConfig);
		}
		for (Iterator i = element.elementIterator(KEY_FILTER_MAPPING); i
				.hasNext();) {
			IElement mappingElement = (IElement) i.next();
			ULSFilterMap filterMap = createFilterMap();
			filterMap.configure(mappingElement);
			addFilterMap(filterMap);
		}
	}

	public <T extends Filter> T createFilter(Class<T> c) throws ServletException {
		return null;
	}

	public ULSFilterConfig createFilterConfig() {
		return new ULSFilterConfig(this);
	}

	public ULSFilterMap createFilterMap() {
		return new ULSFilterMap(this);
	}

	public <T extends EventListener> T createListener(Class<T> c) throws ServletException {
		return null;
	}

	public <T extends Servlet> T createServlet(Class<T> c) throws ServletException {
		return null;
	}

	public ULSServletConfig createServletConfig() {
		return new ULSServletConfig(this);
	}

	public ULSServletMap createServletMap() {
		return new ULSServletMap(this);
	}

	/**
	 * A null or empty id makes the context generate a random UUID string as the session id.
	 */
	public ULSSession createSession(String id) {
		// if no explicit id is given let this container create an id
		if (StringTools.isEmpty(id)) {
			id = createSessionId();
		}

		ULSSession session = new ULSSession(this, getSessionRegistry(), id);
		session.setExpiration(getSessionExpiration().copy());
		// Registration is what lets lookupSession find the session by its id later.
		getSessionRegistry().registerSession(session);
		return session;
	}

	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	public void declareRoles(String... roleNames) {
	}

	/**
	 * Dispatch an incoming call to a particular servlet.
	 */
	protected void dispatch(ULSServletRequest request, ULSServletResponse response)
			throws ServletException, IOException, ULSException {
		// Binds request and response to this context before mapping selection. With no matching
		// mapping, a ULSException carrying status 404 is thrown before any filter runs.
		request.setServletContext(this);
		response.setServletContext(this);
		// get the servlet
		ULSServletMap servletMap = doSelectServlet(request);
		if (servletMap == null) {
			String msg = "No servlet mapping found for: " + request.toString();
			throw new ULSException(msg, HttpServletResponse.SC_NOT_FOUND);
		}
		ULSServletConfig servletConfig = servletMap.getServletConfig();
		request.setServletMap(servletMap);
		// create filter chain
		ULSFilterChain filterChain = doSelectFilterChain(request, servletConfig);
		// run the chain with the context's class loader, if any
		Thread currentThread = Thread.currentThread();
		ClassLoader originalClassLoader = currentThread
				.getContextClassLoader();
		// Without a context class loader, the caller's loader stays in effect during the chain.
		if (getClassLoader() != null) {
			currentThread.setContextClassLoader(getClassLoader());
		}

		try {
			// call the chain
			filterChain.doFilter(request, response);
		} catch (IOException e) {
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServletException("unexpected exception", e);
		} finally {
			// The original loader is restored on every exit path, so the pooled or caller thread
			// does not keep this context's loader.
			currentThread.setContextClassLoader(originalClassLoader);
		}
	}

	/**
	 * Puts a new ULSFilterChain node in front of the servlet's own chain for each pattern filter
	 * map that the request triggers, in filterMaps order. For example, matching maps A and B give
	 * A -> B -> servletChain. With no match, the servlet chain itself is returned unchanged.
	 */
	protected ULSFilterChain doSelectFilterChain(ULSServletRequest request,
			ULSServletConfig servletConfig) {
		ULSFilterChain servletChain = servletConfig.getFilterChain();
		ULSFilterChain chain = servletChain;
		ULSFilterChain lastChain = null;
		// put all matching pattern filters in front of the servlet's chain
		for (Iterator i = getPatternFilterMaps().iterator(); i.hasNext();) {
			ULSFilterMap filterMap = (ULSFilterMap) i.next();
			if (request.triggersMap(filterMap)) {
				ULSFilterChain filtering = new ULSFilterChain(filterMap
						.getFilterConfig());
				// The first match becomes the head; each later match is appended to the previous
				// node.
				if (chain == servletChain) {
					chain = filtering;
				} else {
					lastChain.setNext(filtering);
				}
				lastChain = filtering;
				// Each new node points at the servlet chain until a later match overwrites that
				// link, so the last node always ends at the servlet.
				lastChain.setNext(servletChain);
			}
		}
		return chain;
	}

	protected ULSServletMap doSelectServlet(ULSServletRequest request) {
		ULSServletMap match = null;
		for (Iterator i = getServletMaps().iterator(); i.hasNext();) {
			ULSServletMap servletMap = (ULSServletMap) i.next();
			if (request.triggersMap(servletMap)) {
				if (match == null) {
					match = servletMap;
				} else if (servletMap.getPriority() > match.getPriority()) {
					match = servletMap;
				}
			}
		}
		return match;
	}

	public int getArchiveCount() {
		return archiveCount;
	}

	public File getArchiveDir() {
		return archiveDir;
	}

	synchronized public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * The enumeration reads the live key set of the attribute map, not a snapshot.
	 */
	synchronized public Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	protected ULSServletContainer getContainer() {
		return container;
	}

	/**
	 * Looks up a sibling context through the container by URI path.
	 */
	public ServletContext getContext(String uripath) {
		return getContainer().getServletContext(uripath);
	}

	@Override
	public String getContextPath() {
		return null;
	}

	public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
		return null;
	}

	public IElement getDeploymentDescriptor() {
		return deploymentDescriptor;
	}

	protected String getDisplayName() {
		return displayName;
	}

	public File getDocBase() {
		return docBase;
	}

	public int getEffectiveMajorVersion() {
		return 0;
	}

	public int getEffectiveMinorVersion() {
		return 0;
	}

	public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
		return null;
	}

	public ULSFilterConfig getFilterConfig(String filterName) {
		return (ULSFilterConfig) getFilterConfigs().get(filterName);
	}

	protected Map getFilterConfigs() {
		return filterConfigs;
	}

	public List getFilterMaps() {
		return filterMaps;
	}

	public FilterRegistration getFilterRegistration(String filterName) {
		return null;
	}

	public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
		return null;
	}

	public String getInitParameter(String key) {
		return (String) initParameters.get(key);
	}

	public Enumeration getInitParameterNames() {
		return Collections.enumeration(initParameters.keySet());
	}

	public JspConfigDescriptor getJspConfigDescriptor() {
		return null;
	}

	/**
	 * Together with getMinorVersion, this reports API version 2.1.
	 */
	public int getMajorVersion() {
		return 2;
	}

	/**
	 * Lookup goes by file name through the type map; MimetypesFileTypeMap answers
	 * "application/octet-stream" for names it does not know.
	 */
	public String getMimeType(String file) {
		return mimeTypesMap.getContentType(file);
	}

	public int getMinorVersion() {
		return 1;
	}

	public RequestDispatcher getNamedDispatcher(String servletName) {
		return null;
	}

	public String getPath() {
		return path;
	}

	public List getPatternFilterMaps() {
		if (patternFilterMaps == null) {
			patternFilterMaps = new ArrayList();
			for (Iterator i = getFilterMaps().iterator(); i.hasNext();) {
				ULSFilterMap filterMap = (ULSFilterMap) i.next();
				if (filterMap.isPatternMap()) {
					patternFilterMaps.add(filterMap);
				}
			}
		}
		return patternFilterMaps;
	}

	/**
	 * Both "/img/a.png" and "img/a.png" become "./img/a.png", which FileTools.resolvePath then
	 * resolves against the document base; a null path gives null.
	 */
	public String getRealPath(String path) {
		if (path == null) {
			return null;
		}
		// resolve relative to the document base
		String tmp = null;
		if (!path.startsWith("/")) {
			tmp = "./" + path;
		} else {
			tmp = "." + path;
		}
		return FileTools.resolvePath(getDocBase(), tmp).getAbsolutePath();
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public URL getResource(String path) {
		return null;
	}

	public InputStream getResourceAsStream(String path) {
		return null;
	}

	public Set getResourcePaths(String path) {
		return null;
	}

	public String getServerInfo() {
		return getContainer().getServerInfo();
	}

	public Servlet getServlet(String name) {
		return null;
	}

	public ULSServletConfig getServletConfig(String servletName) {
		return (ULSServletConfig) getServletConfigs().get(servletName);
	}

	protected Map getServletConfigs() {
		return servletConfigs;
	}

	public String getServletContextName() {
		return displayName;
	}

	public List getServletMaps() {
		return servletMaps;
	}

	public Enumeration getServletNames() {
		return Collections.emptyEnumeration();
	}

	public ServletRegistration getServletRegistration(String servletName) {
		return null;
	}

	public Map<String, ? extends ServletRegistration> getServletRegistrations() {
		return null;
	}

	public Enumeration getServlets() {
		return Collections.emptyEnumeration();
	}

	public SessionCookieConfig getSessionCookieConfig() {
		return null;
	}

	public ExpirationPredicate getSessionExpiration() {
		return sessionExpiration;
	}

	public ULSSessionRegistry getSessionRegistry() {
		return sessionRegistry;
	}

	public File getTempDir() {
		return tempDir;
	}

	public String getVirtualServerName() {
		return null;
	}

	/**
	 * Dumping is on only when an archive directory is set and the count is not zero.
	 */
	public boolean isArchiveDumpOn() {
		if (getArchiveDir() == null) {
			return false;
		}
		if (getArchiveCount() == 0) {
			return false;
		}
		return true;
	}

	public boolean isStarted() {
		return false;
	}

	/**
	 * A directory counts as a web application when WEB-INF/web.xml exists under it.
	 */
	public boolean isValidServletContext() {
		if (docBase == null) {
			return false;
		}
		// check if this directory seems to be a webapp
		File webInf = new File(docBase, META_DIR);
		File webXml = new File(webInf, META_WEB_XML);
		if (!webXml.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * A missing web.xml leaves the descriptor null, and start then skips configure. Parse and read
	 * errors surface as ULSRuntimeException.
	 */
	protected void loadDeploymentDescriptor() {
		File webInf = new File(docBase, META_DIR);
		File webXml = new File(webInf, META_WEB_XML);
		if (!webXml.exists()) {
			return;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(webXml);
			SAXReader reader = new SAXReader();
			// do not resolve external entities or load external DTDs
			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			Document document = reader.read(new InputSource(in));
			Element e = document.getRootElement();
			setDeploymentDescriptor(new ElementElementAdapter(e, null));
		} catch (DocumentException e) {
			throw new ULSRuntimeException(e);
		} catch (SAXException e) {
			throw new ULSRuntimeException(e);
		} catch (IOException e) {
			throw new ULSRuntimeException(e);
		} finally {
			// Runs on every path, including when opening the file failed and in is still null.
			StreamTools.close(in);
		}
	}

	/**
	 * The exception is passed as a log parameter at SEVERE level, the same way log(String,
	 * Throwable) passes it.
	 */
	public void log(Exception e, String msg) {
		Log.log(Level.SEVERE, msg, new Object[] { e });
	}

	public void log(String msg) {
		Log.log(Level.INFO, msg);
	}

	public void log(String msg, Throwable t) {
		Log.log(Level.SEVERE, msg, new Object[] { t });
	}

	public ULSSession lookupSession(String id) {
		return getSessionRegistry().lookupSession(id);
	}

	synchronized public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public void setArchiveCount(int cnt) {
		this.archiveCount = cnt;
	}

	/**
	 * An empty or null name sets the directory to null, which turns archive dumping off; any other
	 * name is resolved against the working directory.
	 */
	public void setArchiveDir(String dir) {
		if (StringTools.isEmpty(dir)) {
			this.archiveDir = null;
		} else {
			this.archiveDir = FileTools
					.resolvePath(container.getWorkingDir(), dir);
		}
	}

	synchronized public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	protected void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setDeploymentDescriptor(IElement deploymentDescriptor) {
		this.deploymentDescriptor = deploymentDescriptor;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Replaces any existing value under the key and returns true every time.
	 */
	public boolean setInitParameter(String key, String value) {
		initParameters.put(key, value);
		return true;
	}

	public void setSessionExpiration(ExpirationPredicate sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
	}

	public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
	}

	/**
	 * An empty or null name selects the JVM's java.io.tmpdir; any other name is resolved against
	 * the container's working directory.
	 */
	public void setTempDir(String dirName) {
		if (StringTools.isEmpty(dirName)) {
			this.tempDir = new File(System.getProperty("java.io.tmpdir"));
		} else {
			this.tempDir = FileTools
					.resolvePath(container.getWorkingDir(), dirName);
		}
	}

	/**
	 * Runs the steps in this order: load the descriptor unless one was set beforehand, start the
	 * session registry, configure, check the temp directory and publish it as an attribute, then
	 * start every servlet config and after them every filter config. Servlets and filters each
	 * start in the iteration order of their map. Any failure is thrown as ULSRuntimeException.
	 */
	public void start() {
		if (getDeploymentDescriptor() == null) {
			loadDeploymentDescriptor();
		}
		getSessionRegistry().start();
		if (getDeploymentDescriptor() != null) {
			try {
				configure(getDeploymentDescriptor());
			} catch (ConfigurationException e) {
				throw new ULSRuntimeException(e);
			}
		}
		try {
			FileTools.checkDirectory(getTempDir(), true, true, true);
		} catch (IOException e) {
			throw new ULSRuntimeException(e);
		}
		setAttribute(ATTRIBUTE_TEMPDIR, getTempDir());
		// The archive directory is checked only when archiving is enabled by a positive count.
		if (getArchiveCount() > 0) {
			try {
				FileTools.checkDirectory(getArchiveDir(), true, true, true);
			} catch (IOException e) {
				throw new ULSRuntimeException(e);
			}
		}
		Log.log(Level.DEBUG, "starting servlet context " + getContainer().getId());
		for (Iterator i = getServletConfigs().values().iterator(); i.hasNext();) {
			((ULSServletConfig) i.next()).start();
		}
		for (Iterator i = getFilterConfigs().values().iterator(); i.hasNext();) {
			((ULSFilterConfig) i.next()).start();
		}
		Log.log(Level.INFO, "started servlet context " + getContainer().getId());
	}

	/**
	 * Stops every servlet config and then every filter config, continuing past RuntimeExceptions.
	 * It keeps only the last such exception and rethrows it after the session registry is stopped.
	 */
	public void stop() {
		Log.log(Level.DEBUG, "shutting down servlet context");
		RuntimeException exception = null;
		for (Iterator i = getServletConfigs().values().iterator(); i.hasNext();) {
			try {
				((ULSServletConfig) i.next()).stop();
			} catch (RuntimeException e) {
				exception = e;
			}
		}
		for (Iterator i = getFilterConfigs().values().iterator(); i.hasNext();) {
			try {
				((ULSFilterConfig) i.next()).stop();
			} catch (RuntimeException e) {
				exception = e;
			}
		}
		// Runs even when a config failed to stop, so sessions are always shut down.
		getSessionRegistry().stop();
		if (exception != null) {
			throw exception;
		}
		Log.log(Level.INFO, "shut down servlet context");
	}

	/**
	 * Always reports true, so callers are never held back from stopping.
	 */
	public boolean stopRequested(Set listeners) {
		return true;
	}

	// Servlet 4.0 additions: no JSP support; encodings and session timeout are kept as set.
	private String requestCharacterEncoding, responseCharacterEncoding;

	private int sessionTimeout = 30;

	/**
	 * Throws UnsupportedOperationException for every call instead of returning a registration.
	 */
	public ServletRegistration.Dynamic addJspFile(String servletName, String jspFile) {
		throw new UnsupportedOperationException("JSP not supported");
	}

	public String getRequestCharacterEncoding() {
		return requestCharacterEncoding;
	}

	public String getResponseCharacterEncoding() {
		return responseCharacterEncoding;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setRequestCharacterEncoding(String encoding) {
		requestCharacterEncoding = encoding;
	}

	public void setResponseCharacterEncoding(String encoding) {
		responseCharacterEncoding = encoding;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}
}
