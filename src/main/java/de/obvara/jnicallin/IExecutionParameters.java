package de.obvara.jnicallin;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The context an ApplicationContext is created in
 * 
 */
public interface IExecutionParameters {

	/**
	 * Environment a hosted component runs in: arguments, callback handles, configuration and file
	 * locations.
	 */
	public String[] getArgs();

	public File getBaseDir();

	public Map<String, Long> getCallbackHandles();
	
	/**
	 * May return null when no configuration or no "context" element exists.
	 */
	public Element getConfiguration() throws JniCallinException;

	public String getExecutableFileName();

	public String getExecutableName();

	public String getModuleFileName();

	/**
	 * The handle to the module containing this hosted component.
	 */
	public long getModuleHandle();

	public String getModuleName();

	public File getWorkingDir();

}
