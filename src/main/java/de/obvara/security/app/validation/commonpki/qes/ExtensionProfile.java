package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.commonpki.qes.IExtensionProfileSet.Requirement;

/**
 * The plain {@link IExtensionProfile}.
 */
public class ExtensionProfile implements IExtensionProfile {

	/**
	 * All fields are final and set only by the constructor, so a profile never changes once built;
	 * nulls are kept as given.
	 */
	private final String name;

	private final String oid;

	private final Requirement critical;

	private final Requirement supportGen;

	private final Requirement supportProc;

	/**
	 * @param critical
	 *            Whether the extension is to be marked critical.
	 * @param supportGen
	 *            Whether the extension is to be present (generated).
	 * @param supportProc
	 *            Whether the extension is to be processed.
	 */
	public ExtensionProfile(String name, String oid, Requirement critical,
			Requirement supportGen, Requirement supportProc) {
		super();
		this.name = name;
		this.oid = oid;
		this.critical = critical;
		this.supportGen = supportGen;
		this.supportProc = supportProc;
	}

	@Override
	public Requirement getCritical() {
		return critical;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public Requirement getSupportGen() {
		return supportGen;
	}

	@Override
	public Requirement getSupportProc() {
		return supportProc;
	}

	@Override
	public String toString() {
		// Prints the name followed by the OID in parentheses, for example "DateOfCertGen
		// (1.3.36.8.3.1)"; a null part prints as "null".
		return name + " (" + oid + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
