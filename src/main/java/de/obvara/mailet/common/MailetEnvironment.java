package de.obvara.mailet.common;

import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;

import java.io.File;

/**
 * A global common facility for access to the mailets runtime environment.
 * 
 */
public class MailetEnvironment {

	/**
	 * A single process-wide instance; set replaces it for every caller of get, including all
	 * FunctorMailet file directory lookups.
	 */
	private static MailetEnvironment ACTIVE = new MailetEnvironment();

	public static MailetEnvironment get() {
		return ACTIVE;
	}

	public static void set(MailetEnvironment active) {
		ACTIVE = active;
	}

	private IFileEnvironment fileEnvironment;

	public MailetEnvironment() {
		super();
		fileEnvironment = createFileEnvironment();
	}

	/**
	 * Create the default arrangement of file resources. This depends on how the
	 * java vm was configured on the commandline.
	 * 
	 * Base dir is "apps/james" in the parent of the current directory.
	 * 
	 * The user's home directory is passed as the second location.
	 * 
	 * @return The initial file environment for the JAMES server.
	 */
	protected IFileEnvironment createFileEnvironment() {
		// Resolves against the current working directory, so the base dir depends on where the VM
		// was started; e.g. started in /srv/bin gives /srv/apps/james.
		File apphome = new File("").getAbsoluteFile();
		File basedir = new File(apphome.getParentFile(), "apps/james");
		File userhome = new File(System.getProperty("user.home"));
		return new StandardFileEnvironment(basedir, userhome);
	}

	public IFileEnvironment getFileEnvironment() {
		return fileEnvironment;
	}

	public void setFileEnvironment(IFileEnvironment fileEnvironment) {
		this.fileEnvironment = fileEnvironment;
	}

}
