/*
 * Models a certificate holder authorization template as an implicitly tagged, application-specific
 * ASN.1 sequence with an object identifier in child 0 and discretionary data in child 1. The
 * identifier picks one of three static permission tables and the terminal role. The discretionary
 * bytes give the role-of-role from the two top bits of the first byte, and one flag per table
 * entry. Building through create or decoding through FACTORY parses both into the fields and the
 * permission map. Every setter, allow and disallow writes the map back into the bytes through
 * serializePermissions, so the map and the encoding stay in step.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tr3110.common.CommonTools;
import de.obvara.tr3110.common.TerminalRole;
import de.obvara.tr3110.common.TerminalRoleRole;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

public class CertificateHolderAuthorizationTemplate extends ASN1Based {

	/**
	 * A resource/action pair bound to a bit position in the discretionary data. It does not
	 * override equals or hashCode, so the permission map matches by identity and only the
	 * instances held in the static tables find their entries.
	 */
	public static class Permission {

		final String code;

		final String resource;

		final String action;

		final int bit;

		public Permission(String resource, String action, int bit) {
			super();
			this.resource = resource;
			this.action = action;
			// For example, "DG21" and "write" give "DG21-write".
			this.code = resource + "-" + action;
			this.bit = bit;
		}

	}

	/**
	 * Used when the identifier is 0.4.0.127.0.7.3.1.2.2. Bits 29 to 32 have no entry, so
	 * parsePermissions never reads them and serializePermissions leaves them as they are. Write
	 * bits run from DG21 at 33 to DG17 at 37.
	 */
	final public static Permission Permissions_AT[] = new Permission[] {
			new Permission("SF_AGE_VERIFICATION", "execute", 0),
			new Permission("SF_COMMUNITY_ID", "execute", 1),
			new Permission("SF_RESTRICTED_IDENTIFICATION", "execute", 2),
			new Permission("SF_PRIVILEGED_TERMINAL", "execute", 3),
			new Permission("SF_CAN_ALLOWED", "execute", 4),
			new Permission("SF_PIN_MANAGEMENT", "execute", 5),
			new Permission("SF_INSTALL_C", "execute", 6),
			new Permission("SF_INSTALL_QC", "execute", 7),
			new Permission("DG01", "read", 8),
			new Permission("DG02", "read", 9),
			new Permission("DG03", "read", 10),
			new Permission("DG04", "read", 11),
			new Permission("DG05", "read", 12),
			new Permission("DG06", "read", 13),
			new Permission("DG07", "read", 14),
			new Permission("DG08", "read", 15),
			new Permission("DG09", "read", 16),
			new Permission("DG10", "read", 17),
			new Permission("DG11", "read", 18),
			new Permission("DG12", "read", 19),
			new Permission("DG13", "read", 20),
			new Permission("DG14", "read", 21),
			new Permission("DG15", "read", 22),
			new Permission("DG16", "read", 23),
			new Permission("DG17", "read", 24),
			new Permission("DG18", "read", 25),
			new Permission("DG19", "read", 26),
			new Permission("DG20", "read", 27),
			new Permission("DG21", "read", 28),

			new Permission("DG21", "write", 33),
			new Permission("DG20", "write", 34),
			new Permission("DG19", "write", 35),
			new Permission("DG18", "write", 36),
			new Permission("DG17", "write", 37), };

	/**
	 * Used for identifier 0.4.0.127.0.7.3.1.2.1, and only the two lowest bits are mapped.
	 */
	final public static Permission Permissions_IS[] = new Permission[] {
			new Permission("DG03", "read", 0),
			new Permission("DG04", "read", 1), };

	/**
	 * Used for identifier 0.4.0.127.0.7.3.1.2.3.
	 */
	final public static Permission Permissions_ST[] = new Permission[] {
			new Permission("SF_GENERATE_ES", "execute", 0),
			new Permission("SF_GENERATE_QES", "execute", 1), };

	final public static Factory FACTORY = new Factory();

	/**
	 * Application-specific tag number given to the value holder that Factory builds.
	 */
	final public static int TAG = 76;

	/**
	 * Returns null when there is no OID. A null data array becomes empty, so the bit parsing
	 * below indexes outside it.
	 */
	public static CertificateHolderAuthorizationTemplate create(
			String oidString, byte[] discretionaryData) throws IOException {
		if (oidString == null) {
			return null;
		}
		if (discretionaryData == null) {
			discretionaryData = new byte[0];
		}
		DiscretionaryData da = DiscretionaryData.create(discretionaryData);
		CertificateHolderAuthorizationTemplate template = FACTORY.createNew();
		template.setIdentifier(oidString);
		template.setDiscretionaryData(da);
		// The parse steps read the identifier and the data back out of the value holder rather
		// than from the arguments, so they must follow both setters.
		template.parseRoleRole();
		template.parseRole();
		template.parsePermissions();
		return template;
	}

	/**
	 * Looks up a display label by the first column of the two-column table
	 * Constants.DataGroupsDesc. A resource with no row is returned unchanged.
	 */
	public static String getLabel(String permission) {
		for (int i = 0; i < Constants.DataGroupsDesc.length; i++) {
			if (Constants.DataGroupsDesc[i][0].equals(permission)) {
				return Constants.DataGroupsDesc[i][1];
			}
		}
		return permission;

	}

	/**
	 * Linear search by resource and action that returns the table's own instance, which the
	 * identity-keyed map needs. Returns null when nothing matches.
	 */
	public static CertificateHolderAuthorizationTemplate.Permission getPermissionAT(
			String resource, String action) {
		for (int i = 0; i < Permissions_AT.length; i++) {
			if (Permissions_AT[i].resource.equals(resource)
					&& Permissions_AT[i].action.equals(action)) {
				return Permissions_AT[i];
			}
		}
		return null;
	}

	/**
	 * Same search over Permissions_IS.
	 */
	public static CertificateHolderAuthorizationTemplate.Permission getPermissionIS(
			String resource, String action) {
		for (int i = 0; i < Permissions_IS.length; i++) {
			if (Permissions_IS[i].resource.equals(resource)
					&& Permissions_IS[i].action.equals(action)) {
				return Permissions_IS[i];
			}
		}
		return null;
	}

	/**
	 * Same search over Permissions_ST.
	 */
	public static CertificateHolderAuthorizationTemplate.Permission getPermissionST(
			String resource, String action) {
		for (int i = 0; i < Permissions_ST.length; i++) {
			if (Permissions_ST[i].resource.equals(resource)
					&& Permissions_ST[i].action.equals(action)) {
				return Permissions_ST[i];
			}
		}
		return null;
	}

	/**
	 * After parsing, holds one flag for each entry of the table chosen by the identifier. A
	 * permission absent from the map counts as not allowed.
	 */
	final private Map<Permission, Boolean> permissions = new HashMap<Permission, Boolean>();

	/**
	 * Set by parseRoleRole from the first discretionary byte.
	 */
	private TerminalRoleRole terminalRoleRole;

	/**
	 * Set by parseRole from the identifier, and UNKNOWN for any other OID.
	 */
	private TerminalRole terminalRole;

	/**
	 * Set every permission that is allowed in the passed chat to
	 * <code>true</code>.
	 * 
	 * @param chat
	 */
	public void allow(CertificateHolderAuthorizationTemplate chat) {
		// Only keys already in this map are examined, and matching is by instance, so a flag rises
		// only when the other template allows the same table entry.
		for (Map.Entry<Permission, Boolean> entry : permissions.entrySet()) {
			if (chat.isAllowed(entry.getKey())) {
				entry.setValue(true);
			}
		}
		// Pushes the changed flags into the discretionary data so the DER encoding reflects them.
		serializePermissions();
	}

	protected boolean basicIsAllowed(Permission permission) {
		// A missing key reads as false instead of unboxing null.
		return (permissions.get(permission) == null) ? false : permissions
				.get(permission);
	}

	protected void basicSetAllowed(Permission permission, boolean value) {
		permissions.put(permission, value);
	}

	public CertificateHolderAuthorizationTemplate copy() {
		try {
			// Copies by encoding to DER and decoding through FACTORY. An IOException on either
			// side yields null.
			return ASN1BasedTools.create(FACTORY, getDEREncoded());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Set every permission that is not allowed in the passed chat to
	 * <code>false</code>.
	 * 
	 * @param chat
	 */
	public void disallow(CertificateHolderAuthorizationTemplate chat) {
		for (Map.Entry<Permission, Boolean> entry : permissions.entrySet()) {
			// Any key the other template does not allow drops to false. This includes keys its map
			// lacks, since basicIsAllowed treats a missing key as false.
			if (!chat.isAllowed(entry.getKey())) {
				entry.setValue(false);
			}
		}
		serializePermissions();
	}

	/**
	 * The ASN1 encoded version of the discretionaryData
	 * 
	 * @return a {@link DiscretionaryData}.
	 */
	public DiscretionaryData getDiscretionaryData() {
		// Wraps child 1 of the inner sequence on each call. The parse, serialize and label steps
		// all reach the bytes through here.
		return (DiscretionaryData) DiscretionaryData.FACTORY
				.create(getValueHolder().getChild().getChild(1));
	}

	public String getDiscretionaryDataLabel() {
		// Appends "action label, " for each allowed entry in table order and keeps the trailing ",
		// ". For example, an AT template allowing only SF_AGE_VERIFICATION gives "execute " +
		// getLabel("SF_AGE_VERIFICATION") + ", ". An unknown identifier gives an empty string.
		StringBuilder sb = new StringBuilder();
		getDiscretionaryData();
		String oidString = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(oidString)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				if (isAllowed(Permissions_AT[i])) {
					sb.append(Permissions_AT[i].action);
					sb.append(" ");
					sb.append(getLabel(Permissions_AT[i].resource));
					sb.append(", ");
				}
			}
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(oidString)) {
			for (int i = 0; i < Permissions_IS.length; i++) {
				if (isAllowed(Permissions_IS[i])) {
					sb.append(Permissions_IS[i].action);
					sb.append(" ");
					sb.append(getLabel(Permissions_IS[i].resource));
					sb.append(", ");
				}
			}
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(oidString)) {
			for (int i = 0; i < Permissions_ST.length; i++) {
				if (isAllowed(Permissions_ST[i])) {
					sb.append(Permissions_ST[i].action);
					sb.append(" ");
					sb.append(getLabel(Permissions_ST[i].resource));
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	// bit 0 is the lowest bit of the last byte
	protected boolean getFlag(byte[] data, int bit) {
		// Example with five bytes: bit 9 gives offset 5-1-1 = 3 and mask 1<<1 = 0x02, and bit 33
		// gives offset 0 and mask 0x02. The data must hold at least bit/8+1 bytes, or the offset
		// goes negative and indexing throws.
		int offset = data.length - 1 - (bit / 8);
		int mask = 1 << (bit % 8);
		return (data[offset] & mask) != 0;
	}

	public String getIdentifier() {
		// Reads child 0 as an OID in dotted form. Role, permission, label and serialize steps all
		// branch on this string.
		return getValueHolder().getChild().getChild(0).toDERObjectIdentifier()
				.getId();
	}

	public TerminalRole getTerminalRole() {
		return terminalRole;
	}

	public TerminalRoleRole getTerminalRoleRole() {
		return terminalRoleRole;
	}

	@Override
	protected void initializeAfterCreate() {
		// Runs the same three parse steps as create, so a decoded template answers isAllowed like
		// one built by create.
		super.initializeAfterCreate();
		parseRoleRole();
		parseRole();
		parsePermissions();
	}

	public boolean isAllowed(Permission permission) {
		return basicIsAllowed(permission);
	}

	public boolean isAllowed(String resource, String action) {
		Permission permission = null;
		// The table is chosen from terminalRole. An UNKNOWN role, or a pair absent from that
		// role's table, throws IllegalArgumentException rather than returning false.
		if (getTerminalRole() == TerminalRole.AUTHENTICATION_TERMINAL) {
			permission = getPermissionAT(resource, action);
		} else if (getTerminalRole() == TerminalRole.INSPECTION_SYSTEM) {
			permission = getPermissionIS(resource, action);
		} else if (getTerminalRole() == TerminalRole.SIGNATURE_TERMINAL) {
			permission = getPermissionST(resource, action);
		}
		if (permission == null) {
			throw new IllegalArgumentException("unsupported permission");
		}
		return isAllowed(permission);

	}

	public boolean isAllowedExecute(String resource) {
		return isAllowed(resource, "execute");
	}

	public boolean isAllowedRead(String resource) {
		return isAllowed(resource, "read");
	}

	public boolean isAllowedWrite(String resource) {
		return isAllowed(resource, "write");
	}

	protected void parsePermissions() {
		// Every table entry gets a map entry, allowed or not, and allow and disallow later iterate
		// these. An identifier outside the three known ones leaves the map unchanged.
		byte[] data = getDiscretionaryData().getData();
		String oidString = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(oidString)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				basicSetAllowed(Permissions_AT[i],
						getFlag(data, Permissions_AT[i].bit));
			}
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(oidString)) {
			for (int i = 0; i < Permissions_IS.length; i++) {
				basicSetAllowed(Permissions_IS[i],
						getFlag(data, Permissions_IS[i].bit));
			}
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(oidString)) {
			for (int i = 0; i < Permissions_ST.length; i++) {
				basicSetAllowed(Permissions_ST[i],
						getFlag(data, Permissions_ST[i].bit));
			}
		}
	}

	protected void parseRole() {
		String oidString = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(oidString)) {
			terminalRole = TerminalRole.AUTHENTICATION_TERMINAL;
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(oidString)) {
			terminalRole = TerminalRole.INSPECTION_SYSTEM;
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(oidString)) {
			terminalRole = TerminalRole.SIGNATURE_TERMINAL;
		} else {
			terminalRole = TerminalRole.UNKNOWN;
		}
	}

	protected void parseRoleRole() {
		byte[] data = getDiscretionaryData().getData();
		// Keeps only the top two bits of the first byte. 0xC0 means both are set, 0x80 the top
		// only, 0x40 the second only, and anything else is BASIC. For example, 0x83 masks to 0x80,
		// which gives DV_DOMESTIC. The byte casts keep both sides of each comparison in the signed
		// byte range.
		byte b = (byte) (data[0] & (byte)0xC0);
		if (b == (byte)0xC0) {
			terminalRoleRole = TerminalRoleRole.CVCA;
		} else if (b == (byte)0x80) {
			terminalRoleRole = TerminalRoleRole.DV_DOMESTIC;
		} else if (b == (byte)0x40) {
			terminalRoleRole = TerminalRoleRole.DV_FOREIGN;
		} else {
			terminalRoleRole = TerminalRoleRole.BASIC;
		}
	}

	protected void serializePermissions() {
		// Rewrites only the table's bits, leaving the role bits and unmapped bits as they were,
		// then stores the array back through setData. Nothing is written for an unknown
		// identifier.
		byte[] data = getDiscretionaryData().getData();
		String oidString = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(oidString)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				setFlag(data, Permissions_AT[i].bit,
						isAllowed(Permissions_AT[i]));
			}
			getDiscretionaryData().setData(data);
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(oidString)) {
			for (int i = 0; i < Permissions_IS.length; i++) {
				setFlag(data, Permissions_IS[i].bit,
						isAllowed(Permissions_IS[i]));
			}
			getDiscretionaryData().setData(data);
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(oidString)) {
			for (int i = 0; i < Permissions_ST.length; i++) {
				setFlag(data, Permissions_ST[i].bit,
						isAllowed(Permissions_ST[i]));
			}
			getDiscretionaryData().setData(data);
		}

	}

	public void setAllowed(Permission permission, boolean allowed) {
		// Updates the map and re-encodes at once. A Permission that is not in this template's
		// table is stored in the map, but serializePermissions iterates only the table, so its bit
		// never reaches the encoding.
		basicSetAllowed(permission, allowed);
		serializePermissions();
	}

	public void setAllowed(String resource, String action, boolean allowed) {
		// Same role-based lookup and IllegalArgumentException as isAllowed(String, String).
		Permission permission = null;
		if (getTerminalRole() == TerminalRole.AUTHENTICATION_TERMINAL) {
			permission = getPermissionAT(resource, action);
		} else if (getTerminalRole() == TerminalRole.INSPECTION_SYSTEM) {
			permission = getPermissionIS(resource, action);
		} else if (getTerminalRole() == TerminalRole.SIGNATURE_TERMINAL) {
			permission = getPermissionST(resource, action);
		}
		if (permission == null) {
			throw new IllegalArgumentException("unsupported permission");
		}
		setAllowed(permission, allowed);
	}

	public void setAllowedExecute(String resource, boolean allowed) {
		setAllowed(resource, "execute", allowed);
	}

	public void setAllowedRead(String resource, boolean allowed) {
		setAllowed(resource, "read", allowed);
	}

	public void setAllowedWrite(String resource, boolean allowed) {
		setAllowed(resource, "write", allowed);
	}

	/**
	 * The ASN1 encoded version of the discretionaryData
	 * 
	 * @param value
	 */
	public void setDiscretionaryData(DiscretionaryData value) {
		// Replaces child 1 without re-parsing, so the role-of-role and the map keep their old
		// values until a parse method runs.
		getValueHolder().getChild().setChild(1, value);
	}

	protected void setFlag(byte[] data, int bit, boolean value) {
		int offset = data.length - 1 - (bit / 8);
		int mask = 1 << (bit % 8);
		if (value) {
			// The compound assignment narrows the int result back to byte.
			data[offset] |= mask;
		} else {
			// Clears just the one bit by ANDing with the inverted mask.
			data[offset] &= ~mask;
		}
	}

	public void setIdentifier(String oidString) {
		// Replaces child 0 only, and terminalRole changes only once parseRole runs.
		getValueHolder().getChild().setChild(0,
				new ASN1ObjectIdentifier(oidString));
	}

	public void toString(PrettyPrinter pp) {
		// Prints the OID with its resolved name, then the data with the list of allowed
		// permissions.
		pp.appendMember("identifier", getIdentifier(),
				CommonTools.resolveOid(getIdentifier()));
		pp.appendMember("discretionaryData", getDiscretionaryData(),
				getDiscretionaryDataLabel());
	}

	static public class Factory extends ASN1Based.Factory<CertificateHolderAuthorizationTemplate> {

		protected ASN1ValueHolder basicCreateValueHolder() {
			// New holders start as an implicitly tagged application-specific TAG around an empty
			// sequence. setIdentifier and setDiscretionaryData then fill slots 0 and 1.
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		public boolean isExplicit() {
			return false;
		}

	}

}
