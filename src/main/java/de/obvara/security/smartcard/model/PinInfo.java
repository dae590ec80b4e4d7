package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A standard implementation of the IPinInfo interface.
 * 
 */
public class PinInfo implements IPinInfo {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Builds the PIN that can reset pinInfo and links it back as pinInfo's resetting PIN. The cast
	 * means pinInfo must be a PinInfo, otherwise a ClassCastException is thrown.
	 */
	static public PinInfo createResetPinInfo(IPinInfo pinInfo, String id,
			int referenceId, IPinCodec pinCodec, CardFileSelector directory,
			boolean resetRetryCounterOnly) {
		PinInfo resettingPinInfo = new PinInfo(id, referenceId, pinCodec,
				directory);
		resettingPinInfo.setResetPinInfo(true);
		resettingPinInfo.setResetRetryCounterOnly(resetRetryCounterOnly);
		((PinInfo) pinInfo).setResettingPinInfo(resettingPinInfo);
		return resettingPinInfo;
	}

	private CardFileSelector directory;

	private String label;

	private boolean fixed;

	private final String id;

	private int referenceId;

	private final IPinCodec pinCodec;

	/**
	 * -1 means no transport length is known.
	 */
	private int transportLength = -1;

	/**
	 * The pin info that can be used to reset <code>this</code>.
	 * 
	 */
	private IPinInfo resettingPinInfo;

	/**
	 * If there is a pin we know the transport label for, set it here.
	 * 
	 */
	private String transportLabel;

	/**
	 * The transport PIN.
	 */
	private char[] transportValue;

	/**
	 * Additional properties related to this pin
	 * 
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	/**
	 * Defines this PIN code to be a secret type that should not be displayed
	 * when reading the CardInfo.
	 */
	private boolean hidden = false;

	private boolean resetPinInfo = false;

	private boolean resetRetryCounterOnly;

	/**
	 * Create a IPinInfo
	 * 
	 * @param id
	 *            The id for the PinInfo. The id must be unique within the
	 *            directory context it is located. A good candidate for an id is
	 *            the hex sequence of bytes making up the EF we can use for
	 *            reset etc.
	 * @param referenceId
	 *            The reference id for the pin to be identified in the current
	 *            {@link CardFileSelector}.
	 * @param pinCodec
	 * @param directory
	 */
	public PinInfo(String id, int referenceId, IPinCodec pinCodec,
			CardFileSelector directory) {
		super();
		this.directory = directory;
		this.referenceId = referenceId;
		this.pinCodec = pinCodec;
		this.id = id;
	}

	/*
	 * Return true if the receiver and the argument designate the same pin.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity shortcut; Object.equals only matches the same instance.
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof IPinInfo) {
			IPinInfo other = (IPinInfo) obj;
			// Equality uses only the reference and the directory, so two infos with different ids
			// or labels can still be equal. The directory must not be null, or this throws a
			// NullPointerException.
			return referenceId == other.getReference()
					&& directory.equals(other.getDirectory());
		}
		return false;
	}

	/**
	 * The {@link CardFileSelector} used to reference the pin within the card.
	 * Can be used to determine whether the pin is in the MF or in some DF.
	 * 
	 * @return see above.
	 */
	public CardFileSelector getDirectory() {
		return directory;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPinInfo#getId()
	 */
	public String getId() {
		return id;
	}

	/**
	 * The label suited for displaying this pin.
	 * 
	 * @return see above.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * We return the Codec config object required to support reading and writing
	 * codec formats.
	 * 
	 * @return The {@link IPinCodec} used by this pin.
	 */
	public IPinCodec getPinCodec() {
		return pinCodec;
	}

	/**
	 * @return A copy of the properties
	 */
	public Map<String, String> getProperties() {
		return new HashMap<String, String>(properties);
	}

	/*
	 * @see de.obvara.security.smartcard.model.IPinInfo#getPropertyNames()
	 */
	public Set<String> getPropertyNames() {
		// Returns the live key set, unlike getProperties, so changes made through it affect this
		// info.
		return properties.keySet();
	}

	/**
	 * The id under which the card can handle this pin.
	 * 
	 * @return see above.
	 */
	public int getReference() {
		return referenceId;
	}

	/**
	 * 
	 * @return the resetting PIN for <code>this</code>.
	 */
	public IPinInfo getResettingPinInfo() {
		return resettingPinInfo;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPinInfo#getTransportLabel()
	 */
	public String getTransportLabel() {
		// Falls back to the localized default label when no transport label has been set.
		if (transportLabel == null) {
			return Msg.getString("PinInfo.PIN.Transport.label"); //$NON-NLS-1$
		}
		return transportLabel;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPinInfo#getTransportLength()
	 */
	public int getTransportLength() {
		return transportLength;
	}

	/**
	 * @return The transport value. Null if undefined
	 */
	public char[] getTransportValue() {
		// Returns the stored array itself, so a caller can change the transport value in place.
		return transportValue;
	}

	/*
	 * Return a hashValue for this.
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Consistent with equals: built from the same two fields. Changing the reference or the
		// directory while this is a key in a hashed collection breaks lookups there.
		return referenceId + directory.hashCode();
	}

	/**
	 * @return true, if the pin is fixed.
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Define this PIN code to be of a secret type that should not be displayed
	 * when reading the CardInfoListing.
	 * 
	 * @return True when the Pin is a hidden secret.
	 */
	public boolean isHidden() {
		return hidden;
	}

	public boolean isResetPinInfo() {
		return resetPinInfo;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPinInfo#isResetRetryCounterOnly()
	 */
	public boolean isResetRetryCounterOnly() {
		return resetRetryCounterOnly;
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.IPinInfo#lookupProperty(java.lang
	 * .String)
	 */
	public String lookupProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Set the directory file selector used to reference the PIN within the card
	 * image.
	 * 
	 * @param directory
	 */
	public void setDirectory(CardFileSelector directory) {
		this.directory = directory;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setProperties(Map<String, String> properties) {
		// Keeps the given map rather than a copy, and a null map makes later property calls throw.
		this.properties = properties;
	}

	/**
	 * Writes into whatever map setProperties installed, which may belong to the caller.
	 */
	protected void setProperty(String key, String value) {
		this.properties.put(key, value);
	}

	/**
	 * Set the reference for this pin to something else.
	 * 
	 * @param referenceId
	 */
	public void setReference(int referenceId) {
		this.referenceId = referenceId;
	}

	/**
	 * @param resetPinInfo
	 *            the resetPinInfo to set
	 */
	public void setResetPinInfo(boolean resetPinInfo) {
		this.resetPinInfo = resetPinInfo;
	}

	public void setResetRetryCounterOnly(boolean resetRetryCounterOnly) {
		this.resetRetryCounterOnly = resetRetryCounterOnly;
	}

	public void setResettingPinInfo(IPinInfo pinInfo) {
		this.resettingPinInfo = pinInfo;
	}

	public void setTransportLabel(String pinLabel) {
		this.transportLabel = pinLabel;
	}

	public void setTransportLength(int transportValueLength) {
		this.transportLength = transportValueLength;
	}

	public void setTransportValue(char[] transportValue) {
		this.transportValue = transportValue;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Id, directory and label, for example "3F00@<directory>:PIN".
		return getId() + "@" + getDirectory() + ":" + getLabel();//$NON-NLS-1$ //$NON-NLS-2$
	}

}
