package com.rentatix.claptz.stage.main;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.tools.environment.file.IFileEnvironment;

import java.io.File;

/**
 * The running stage (the application): its name, version and directories (it is the file
 * environment while it runs). The name and version are those of the stage instrument
 * {@value #STAGE_INSTRUMENT}.
 */
public abstract class Stage implements IFileEnvironment {

	/**
	 * The one stage of the JVM. CommonStage sets it while launching and clears it at shutdown if
	 * it is still the same stage.
	 */
	private static Stage ACTIVE;

	public static final String STAGE_INSTRUMENT = "com.rentatix.claptz.stage"; //$NON-NLS-1$

	/**
	 * The running stage, or null before one is launched.
	 */
	static public Stage get() {
		return ACTIVE;
	}

	static protected void set(Stage stage) {
		ACTIVE = stage;
	}

	private File baseDir;

	private boolean headless;

	private File profileDir;

	private File tempDir;

	private File workingDir;

	protected Stage() {
		super();
	}

	@Override
	public File getBaseDir() {
		return baseDir;
	}

	public int getMajor() {
		return getVersionPart(0);
	}

	public int getMicro() {
		return getVersionPart(2);
	}

	public int getMinor() {
		return getVersionPart(1);
	}

	public String getName() {
		IInstrument instrument = InstrumentTools.lookupInstrument(InstrumentRegistry.get(), STAGE_INSTRUMENT);
		// Without the stage instrument in the registry, the name is "stage".
		return instrument == null ? "stage" : instrument.getName(); //$NON-NLS-1$
	}

	@Override
	public File getProfileDir() {
		return profileDir;
	}

	@Override
	public File getTempDir() {
		return tempDir;
	}

	/**
	 * The version "major.minor.micro" of the stage instrument.
	 */
	public String getVersion() {
		IInstrument instrument = InstrumentTools.lookupInstrument(InstrumentRegistry.get(), STAGE_INSTRUMENT);
		String version = instrument == null ? "" : instrument.getVersion(); //$NON-NLS-1$
		// An empty version reads as "0.0.0", so the parts are 0.
		return version.isEmpty() ? "0.0.0" : version; //$NON-NLS-1$
	}

	protected int getVersionPart(int index) {
		// Each part counts only up to its first non-digit, and a missing or unreadable part gives
		// 0. For "2.10.3-beta" the parts are 2, 10 and 3. For "2.1" micro is 0, and for "rc1.2"
		// major is 0.
		String[] parts = getVersion().split("\\."); //$NON-NLS-1$
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[index].replaceAll("\\D.*$", "")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public File getWorkingDir() {
		return workingDir;
	}

	/**
	 * Whether the stage runs without a window.
	 */
	public boolean isHeadless() {
		return headless;
	}

	protected void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	protected void setHeadless(boolean headless) {
		this.headless = headless;
	}

	protected void setProfileDir(File profileDir) {
		this.profileDir = profileDir;
	}

	protected void setTempDir(File tempDir) {
		this.tempDir = tempDir;
	}

	protected void setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
	}

}
