/*
 * Holds what a native host hands to the embedded Java side: arguments, callback handles,
 * executable and module file names, a module handle and an XML configuration string. The setters
 * fill these fields, and the getters build the derived values on demand. getConfiguration parses
 * the configuration string and keeps the first "context" element it finds. getBaseDir and
 * getWorkingDir both depend on getBaseBaseDir, which looks for an install root above the module
 * file by matching its directory names against SystemTools' bin or lib directory.
 */
package de.obvara.jnicallin;

import de.obvara.tools.system.SystemTools;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ExecutionParameters implements IExecutionParameters {

	private String[] args;

	private Map<String, Long> callbackHandles;

	private Element configuration;

	private String configurationString;

	private String executableFileName;

	private String moduleFileName;

	/**
	 * Zero makes getBaseBaseDir match against SystemTools' bin directory; any other value makes it
	 * match against the lib directory.
	 */
	private long moduleHandle;

	/**
	 * Returns null when no configuration string is set or when the document has no "context"
	 * element; if there are several, only the first is used. Any parser setup or parse failure
	 * comes back wrapped in a JniCallinException.
	 */
	protected Element createConfiguration() throws JniCallinException {
		String definition = getConfigurationString();
		if (definition != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(
						new StringReader(definition)));
				NodeList nodes = document.getElementsByTagName("context"); //$NON-NLS-1$
				if (nodes.getLength() <= 0) {
					return null;
				}
				return (Element) nodes.item(0);
			} catch (Exception e) {
				throw new JniCallinException(e);
			}
		}
		return null;
	}

	@Override
	public String[] getArgs() {
		return args;
	}

	/**
	 * Strips trailing directory names from the module's directory and from the bin or lib path in
	 * step while they match, and succeeds only once the whole bin or lib path is used up. For
	 * example, module /opt/app/lib/m.so with libdir "lib" gives moduleDir /opt/app/lib and dir
	 * "lib"; the names match, so moduleDir becomes /opt/app and dir becomes null, and the result
	 * is /opt/app joined with getBasedir(). A mismatch ends the loop and returns null.
	 */
	protected File getBaseBaseDir() {
		String moduleFileName = getModuleFileName();
		if (moduleFileName != null) {
			Path moduleDir = Path.of(moduleFileName).getParent();
			Path dir = getModuleHandle() == 0 ? Path.of(SystemTools.getBindir())
					: Path.of(SystemTools.getLibdir());
			while (moduleDir != null && dir.getFileName().equals(moduleDir.getFileName())) {
				moduleDir = moduleDir.getParent();
				dir = dir.getParent();
				if (dir == null) {
					return new File(moduleDir.toFile(), SystemTools.getBasedir());
				}
			}
		}
		return null;
	}

	@Override
	public File getBaseDir() {
		// Falls back to the working directory when no install root can be derived from the module
		// path.
		File baseBaseDir = getBaseBaseDir();
		if (baseBaseDir == null) {
			return getWorkingDir();
		}
		return baseBaseDir;
	}

	@Override
	public Map<String, Long> getCallbackHandles() {
		return callbackHandles;
	}

	@Override
	public Element getConfiguration() throws JniCallinException {
		// A null result is not cached, so when there is no "context" element the string is parsed
		// again on every call; setConfiguration bypasses parsing altogether.
		if (configuration == null) {
			configuration = createConfiguration();
		}
		return configuration;
	}

	public String getConfigurationString() {
		return configurationString;
	}

	@Override
	public String getExecutableFileName() {
		return executableFileName;
	}

	@Override
	public String getExecutableName() {
		// new File(null) throws NullPointerException, so the executable file name has to be set
		// before this is called.
		return new File(getExecutableFileName()).getName();
	}

	@Override
	public String getModuleFileName() {
		return moduleFileName;
	}

	@Override
	public long getModuleHandle() {
		return moduleHandle;
	}

	@Override
	public String getModuleName() {
		// Like getExecutableName, this needs the module file name to be set, or the File
		// constructor throws.
		return new File(getModuleFileName()).getName();
	}

	@Override
	public File getWorkingDir() {
		// The install root counts as the working directory only when the executable lies somewhere
		// beneath it; in every other case, the JVM's user.dir is returned.
		String fileName = getExecutableFileName();
		if (fileName != null) {
			File baseBaseDir = getBaseBaseDir();
			if (baseBaseDir != null) {
				File dir = new File(fileName).getParentFile();
				while (dir != null) {
					// File.equals compares path names as written, so a relative and an absolute
					// spelling of the same directory do not match here.
					if (dir.equals(baseBaseDir)) {
						return baseBaseDir;
					}
					dir = dir.getParentFile();
				}
			}
		}
		return new File(System.getProperty("user.dir")); //$NON-NLS-1$
	}

	public void setArgs(String[] args) {
		this.args = args;
	}

	public void setCallbackHandles(Map<String, Long> callbackHandles) {
		this.callbackHandles = callbackHandles;
	}

	public void setConfiguration(Element configuration) {
		this.configuration = configuration;
	}

	public void setConfigurationString(String configurationString) {
		this.configurationString = configurationString;
	}

	public void setExecutableFileName(String executableFileName) {
		this.executableFileName = executableFileName;
	}

	public void setModuleFileName(String moduleFileName) {
		this.moduleFileName = moduleFileName;
	}

	public void setModuleHandle(long moduleHandle) {
		this.moduleHandle = moduleHandle;
	}

}
