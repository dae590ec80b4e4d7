package de.obvara.claptz;

import java.io.File;
import java.util.List;

/**
 * A plug-in ("instrument") of the stage: read from its descriptor <code>instrument.xml</code>, it
 * provides extensions to the extension points of other instruments.
 */
public interface IInstrument {

	/**
	 * The directory the instrument's files (scripts, templates...) are found in.
	 */
	public File getBaseDir();

	public ClassLoader getClassLoader();

	/**
	 * The extensions the instrument declares, in declaration order.
	 */
	public List<IExtension> getExtensions();

	/**
	 * Like the name and version, read from the instrument descriptor.
	 */
	public String getId();

	public String getName();

	public String getVersion();

}
