/*
 * Holds a slot's description, manufacturer, flags and hardware and firmware versions, and writes
 * them into native memory at a given address. Nothing is written for a zero address or a null
 * info. The layout entries and the writes below follow the same field order, the i-th field at
 * layout[i].
 */
package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * CK_SLOT_INFO: description, manufacturer, flags and versions of a slot.
 */
public class SlotInfo {

	public static void toNative(long p, SlotInfo info) {
		if (p == 0 || info == null) {
			return;
		}
		// -64 and -32 go with the widths 64 and 32 passed to CK.putString, and each 2 goes with a
		// version write. A change to a field width must change both.
		int[] layout = CK.layout(-64, -32, CK.ul(), 2, 2);
		INativeHandle handle = CK.handle(p);
		CK.putString(handle, layout[0], info.slotDescription, 64);
		CK.putString(handle, layout[1], info.manufacturerId, 32);
		// flags is sign-extended from int, as in the other types here, so bit 31 set gives a
		// negative long.
		handle.setCLong(layout[2], info.flags);
		CK.putVersion(handle, layout[3], info.hardwareVersion);
		CK.putVersion(handle, layout[4], info.firmwareVersion);
	}

	private String slotDescription;

	private String manufacturerId;

	private int flags;

	private Version hardwareVersion;

	private Version firmwareVersion;

	public Version getFirmwareVersion() {
		return firmwareVersion;
	}

	public int getFlags() {
		return flags;
	}

	public Version getHardwareVersion() {
		return hardwareVersion;
	}

	public String getManufacturerId() {
		return manufacturerId;
	}

	public String getSlotDescription() {
		return slotDescription;
	}

	public void setFirmwareVersion(Version firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setHardwareVersion(Version hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public void setSlotDescription(String slotDescription) {
		this.slotDescription = slotDescription;
	}

}
