package de.obvara.ghostscript;

/**
 * Where Ghostscript is installed: its program ("dll", the executable here) and its library
 * search path ("lib", entries separated by the path separator, empty for Ghostscript's own).
 */
public class GhostscriptSettings {

	private String dll;

	/**
	 * Never null: setLib turns null into an empty string, so callers and toString need no null
	 * check.
	 */
	private String lib = ""; //$NON-NLS-1$

	public String getDll() {
		return dll;
	}

	public String getLib() {
		return lib;
	}

	public void setDll(String dll) {
		this.dll = dll;
	}

	public void setLib(String lib) {
		this.lib = lib == null ? "" : lib; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return "Ghostscript " + dll + " [" + lib + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
