package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttributeDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * The decoders of the XAdES qualifying properties, by attribute OID, and the
 * mapping between the OIDs and the property paths in QualifyingProperties.
 */
public class WellKnownAttributes {

	/**
	 * One shared instance, filled with the built-in decoders when the class loads.
	 */
	private static final WellKnownAttributes ACTIVE = new WellKnownAttributes();

	public static WellKnownAttributes get() {
		return ACTIVE;
	}

	private final Map<String, IXMLAttributeDecoder> decoders = new HashMap<String, IXMLAttributeDecoder>();

	private final Map<String, String> nodePathToOID = new HashMap<String, String>();

	protected WellKnownAttributes() {
		super();
		registerDecoder(new CertificateValuesAttributeDecoder());
		registerDecoder(new CommitmentTypeIndicationAttributeDecoder());
	}

	/**
	 * Returns null for an OID with no registered decoder.
	 */
	public synchronized IAttributeDecoder lookupDecoder(String oid) {
		return decoders.get(oid);
	}

	/**
	 * @return The OID of the property at <code>nodePath</code> or
	 *         <code>null</code>.
	 */
	public synchronized String mapNodePath2OID(String nodePath) {
		return nodePathToOID.get(nodePath);
	}

	/**
	 * @return The property path of the attribute <code>oid</code> or
	 *         <code>null</code>.
	 */
	public synchronized String mapOID2NodePath(String oid) {
		IXMLAttributeDecoder decoder = decoders.get(oid);
		return decoder == null ? null : decoder.getNodePath();
	}

	/**
	 * Registering an OID again replaces its decoder. The path map is only added to, so an earlier
	 * path keeps mapping to that OID. Both maps change under the same lock.
	 */
	public synchronized void registerDecoder(IXMLAttributeDecoder decoder) {
		decoders.put(decoder.getOID(), decoder);
		nodePathToOID.put(decoder.getNodePath(), decoder.getOID());
	}

}
