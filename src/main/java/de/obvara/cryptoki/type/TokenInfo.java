/*
 * Holds a token's description strings, flags, session and PIN counters, memory sizes, versions and
 * time text, and writes them into native memory at a given address. toNative returns at once for a
 * zero address or a null info. Otherwise it writes all eighteen fields in declaration order, the
 * i-th at layout[i]. The setters only store values, so an unset field is written as its default: 0
 * for the numbers, and null for strings and versions, which is passed on as is to CK.putString and
 * CK.putVersion.
 */
package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * CK_TOKEN_INFO: label, manufacturer, model, serial number, flags, counters (-1 is
 * CK_UNAVAILABLE_INFORMATION), versions and time of a token.
 */
public class TokenInfo {

	public static void toNative(long p, TokenInfo info) {
		if (p == 0 || info == null) {
			return;
		}
		// ul is fetched once and repeated for the eleven numeric entries, flags through
		// freePrivateMemory.
		int ul = CK.ul();
		// Eighteen entries: four strings (-32, -32, -16, -16), eleven numeric, two versions of 2,
		// and the time string of -16. The magnitudes match the widths passed to CK.putString.
		// Indices 4 to 14 must stay aligned with the setCLong calls below.
		int[] layout = CK.layout(-32, -32, -16, -16, ul, ul, ul, ul, ul, ul, ul, ul, ul, ul, ul, 2, 2, -16);
		INativeHandle handle = CK.handle(p);
		CK.putString(handle, layout[0], info.label, 32);
		CK.putString(handle, layout[1], info.manufacturerId, 32);
		CK.putString(handle, layout[2], info.model, 16);
		CK.putString(handle, layout[3], info.serialNumber, 16);
		// flags and all counters are ints widened with sign extension. A counter holding -1 is
		// therefore written as -1 over the full long, not as 4294967295.
		handle.setCLong(layout[4], info.flags);
		handle.setCLong(layout[5], info.maxSessionCount);
		handle.setCLong(layout[6], info.sessionCount);
		handle.setCLong(layout[7], info.maxRWSessionCount);
		handle.setCLong(layout[8], info.rwSessionCount);
		handle.setCLong(layout[9], info.maxPinLen);
		handle.setCLong(layout[10], info.minPinLen);
		handle.setCLong(layout[11], info.totalPublicMemory);
		handle.setCLong(layout[12], info.freePublicMemory);
		handle.setCLong(layout[13], info.totalPrivateMemory);
		handle.setCLong(layout[14], info.freePrivateMemory);
		CK.putVersion(handle, layout[15], info.hardwareVersion);
		CK.putVersion(handle, layout[16], info.firmwareVersion);
		// utcTime is written as a 16-wide string like model and serialNumber. The field keeps the
		// text exactly as set; nothing parses or checks it as a time.
		CK.putString(handle, layout[17], info.utcTime, 16);
	}

	private String label;

	private String manufacturerId;

	private String model;

	private String serialNumber;

	private int flags;

	/**
	 * The session and PIN counters are plain ints; the class puts no range or consistency check on
	 * them, e.g. sessionCount above maxSessionCount is stored as given.
	 */
	private int maxSessionCount;

	private int sessionCount;

	private int maxRWSessionCount;

	private int rwSessionCount;

	private int maxPinLen;

	private int minPinLen;

	/**
	 * Memory sizes are ints, so values above 2147483647 cannot be held here.
	 */
	private int totalPublicMemory;

	private int freePublicMemory;

	private int totalPrivateMemory;

	private int freePrivateMemory;

	private Version hardwareVersion;

	private Version firmwareVersion;

	private String utcTime;

	public Version getFirmwareVersion() {
		return firmwareVersion;
	}

	public int getFlags() {
		return flags;
	}

	public int getFreePrivateMemory() {
		return freePrivateMemory;
	}

	public int getFreePublicMemory() {
		return freePublicMemory;
	}

	public Version getHardwareVersion() {
		return hardwareVersion;
	}

	public String getLabel() {
		return label;
	}

	public String getManufacturerId() {
		return manufacturerId;
	}

	public int getMaxPinLen() {
		return maxPinLen;
	}

	public int getMaxRWSessionCount() {
		return maxRWSessionCount;
	}

	public int getMaxSessionCount() {
		return maxSessionCount;
	}

	public int getMinPinLen() {
		return minPinLen;
	}

	public String getModel() {
		return model;
	}

	public int getRWSessionCount() {
		return rwSessionCount;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getSessionCount() {
		return sessionCount;
	}

	public int getTotalPrivateMemory() {
		return totalPrivateMemory;
	}

	public int getTotalPublicMemory() {
		return totalPublicMemory;
	}

	public String getUtcTime() {
		return utcTime;
	}

	public void setFirmwareVersion(Version firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFreePrivateMemory(int freePrivateMemory) {
		this.freePrivateMemory = freePrivateMemory;
	}

	public void setFreePublicMemory(int freePublicMemory) {
		this.freePublicMemory = freePublicMemory;
	}

	public void setHardwareVersion(Version hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public void setMaxPinLen(int maxPinLen) {
		this.maxPinLen = maxPinLen;
	}

	public void setMaxRWSessionCount(int maxRWSessionCount) {
		this.maxRWSessionCount = maxRWSessionCount;
	}

	public void setMaxSessionCount(int maxSessionCount) {
		this.maxSessionCount = maxSessionCount;
	}

	public void setMinPinLen(int minPinLen) {
		this.minPinLen = minPinLen;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setRWSessionCount(int rwSessionCount) {
		this.rwSessionCount = rwSessionCount;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSessionCount(int sessionCount) {
		this.sessionCount = sessionCount;
	}

	public void setTotalPrivateMemory(int totalPrivateMemory) {
		this.totalPrivateMemory = totalPrivateMemory;
	}

	public void setTotalPublicMemory(int totalPublicMemory) {
		this.totalPublicMemory = totalPublicMemory;
	}

	public void setUtcTime(String utcTime) {
		this.utcTime = utcTime;
	}

}
