package de.obvara.cryptoki.type;

import de.obvara.cryptoki.nativec.cVersion;
import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

public class Version {

	/**
	 * Create a Version object based on values provided
	 * 
	 * @param major
	 * @param minor
	 * @return The corresponding version object.
	 */
	public static Version createVersion(int major, int minor) {
		Version version = new Version();
		// The int is narrowed to a byte, so only the low 8 bits are kept; 300 becomes 44 and 200
		// reads back as -56.
		version.setMajor((byte) major);
		version.setMinor((byte) minor);
		return version;
	}

	/**
	 * Create a Version object by reading the string representation of this
	 * object.
	 * 
	 * @param value
	 * @return The corresponding version object.
	 */
	public static Version createVersion(String value) {
		Version version = new Version();
		String[] values = value.split("\\.");
		if (values.length > 0) {
			// A field that is not a number falls back to major 1, while an empty string leaves
			// major at 0 because the field is never set.
			int major = 1;
			try {
				major = Integer.parseInt(values[0]);
			} catch (NumberFormatException e) {
				// keep default
			}
			version.setMajor((byte) major);
		}
		if (values.length > 1) {
			// A missing or non-numeric minor part leaves minor at 0, so "2" and "2.x" both give
			// V2.0.
			int minor = 0;
			try {
				minor = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				// keep default
			}
			version.setMinor((byte) minor);
		}
		return version;
	}

	/**
	 * Use a Version object to build the native representation
	 * 
	 * @param dest
	 * @param source
	 */
	static public void toNative(cVersion dest, Version source) {
		// A null source writes version 0.0 instead of failing.
		if (source == null) {
			dest.setMajor((byte) 0);
			dest.setMinor((byte) 0);
		} else {
			dest.setMajor(source.getMajor());
			dest.setMinor(source.getMinor());
		}
	}

	/**
	 * Use a Version object to build the native representation
	 * 
	 * @param dest
	 * @param source
	 */
	static public void toNative(long dest, Version source) {
		// The long is taken as a native address of a cVersion structure that must already be
		// allocated.
		INativeHandle handle = NativeInterface.get().createHandle(dest);
		toNative(
				(cVersion) cVersion.META.createNative(handle),
				source
				);
	}

	private byte major;

	private byte minor;

	public Version() {
		super();
	}

	/**
	 * Return the major version
	 * 
	 * @return The major version.
	 */
	public byte getMajor() {
		return major;
	}

	/**
	 * Return the minor version
	 * 
	 * @return The minor version.
	 */
	public byte getMinor() {
		return minor;
	}

	/**
	 * Set the major version
	 * 
	 * @param major
	 *            The major version.
	 */
	public void setMajor(byte major) {
		this.major = major;
	}

	/**
	 * Set the minor version
	 * 
	 * @param minor
	 *            The minor version.
	 */
	public void setMinor(byte minor) {
		this.minor = minor;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("V");
		// The byte is printed as a signed number, so values above 127 show as negative.
		sb.append(major);
		sb.append(".");
		sb.append(minor);
		return sb.toString();
	}
}
