/*
 * Wraps an IPinInfo and lets callers override selected attributes without changing the wrapped
 * object. Each overridable getter returns the local value when one has been set and otherwise
 * delegates to the wrapped pin. The id, property names and lookups, transport length and transport
 * value always come from the wrapped pin. The fixed and retry-counter-only flags are always
 * reported as false, whatever the wrapped pin says.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

import java.util.Set;

/**
 * A proxy that can be used to decorate an {@link IPinInfo}.
 */
public class PinInfoModification implements IPinInfo {
	private final IPinInfo pinInfo;

	private CardFileSelector directory;

	private String displayName;

	private String displayNameTransportPin;

	/**
	 * Boxed rather than primitive so that null can mean not overridden; a primitive false could
	 * not be told apart from an explicit override to false.
	 */
	private Boolean isResetPinInfo;

	private IPinCodec pinCodec;

	/**
	 * Uses the same null-as-unset rule as the boolean override, so a reference of zero can still
	 * be a real override value.
	 */
	private Integer reference;

	private IPinInfo resetPinInfo;

	public PinInfoModification(IPinInfo pinInfo) {
		super();
		this.pinInfo = pinInfo;
	}

	@Override
	public CardFileSelector getDirectory() {
		if (directory != null) {
			return directory;
		}
		return pinInfo.getDirectory();
	}

	@Override
	public String getId() {
		return pinInfo.getId();
	}

	@Override
	public String getLabel() {
		if (displayName != null) {
			return displayName;
		}
		return pinInfo.getLabel();
	}

	@Override
	public IPinCodec getPinCodec() {
		if (pinCodec != null) {
			return pinCodec;
		}
		return pinInfo.getPinCodec();
	}

	@Override
	public Set<String> getPropertyNames() {
		return pinInfo.getPropertyNames();
	}

	@Override
	public int getReference() {
		if (reference != null) {
			return reference;
		}
		return pinInfo.getReference();
	}

	@Override
	public IPinInfo getResettingPinInfo() {
		if (resetPinInfo != null) {
			return resetPinInfo;
		}
		return pinInfo.getResettingPinInfo();
	}

	@Override
	public String getTransportLabel() {
		if (displayNameTransportPin != null) {
			return displayNameTransportPin;
		}
		return pinInfo.getTransportLabel();
	}

	@Override
	public int getTransportLength() {
		return pinInfo.getTransportLength();
	}

	@Override
	public char[] getTransportValue() {
		return pinInfo.getTransportValue();
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public boolean isResetPinInfo() {
		if (isResetPinInfo != null) {
			return isResetPinInfo;
		}
		return pinInfo.isResetPinInfo();
	}

	@Override
	public boolean isResetRetryCounterOnly() {
		return false;
	}

	@Override
	public String lookupProperty(String id) {
		return pinInfo.lookupProperty(id);
	}

	/**
	 * Accepts only a CardFilePath, stored in the broader CardFileSelector field; passing null
	 * restores delegation to the wrapped pin's directory.
	 */
	public void setDirectory(CardFilePath path) {
		this.directory = path;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDisplayNameTransportPin(String label) {
		this.displayNameTransportPin = label;
	}

	/**
	 * @param isResetPinInfo
	 *            the isResetPinInfo to set
	 */
	public void setIsResetPinInfo(Boolean isResetPinInfo) {
		// Passing null clears the override so that isResetPinInfo falls back to the wrapped pin
		// again.
		this.isResetPinInfo = isResetPinInfo;
	}

	public void setPinCodec(IPinCodec pinCodec) {
		this.pinCodec = pinCodec;
	}

	public void setReference(Integer reference) {
		this.reference = reference;
	}

	/**
	 * @param resetPinInfo
	 *            the resetPinInfo to set
	 */
	public void setResetPinInfo(IPinInfo resetPinInfo) {
		this.resetPinInfo = resetPinInfo;
	}

}
