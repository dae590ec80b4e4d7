/*
 * Decodes an EF-OBJECTDIRECTORY listing into nine slots, one per PKCS#15 object class, each
 * holding a PathOrObjects. The constructor walks the top-level elements. Each context tag number
 * from 0 to 8 selects the slot that its explicitly tagged sequence fills. Elements yielding no
 * tagged object, and other tag numbers, are skipped. The DirectoryPath getters then turn a filled
 * slot into a card file selector, which works only when the slot holds a path.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.string.PrettyPrinter;

import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * The java representation of an EF-OBJECTDIRECTORY object.
 * 
 */
public class ObjectDirectoryFile {

	/**
	 * Each slot stays null until its tag appears; a tag seen twice keeps the last value.
	 */
	private PathOrObjects authenticationObjects;

	private PathOrObjects certificateObjects;

	private PathOrObjects dataObjects;

	private PathOrObjects privateKeyObjects;

	private PathOrObjects publicKeyObjects;

	private PathOrObjects secretKeyObjects;

	private PathOrObjects trustedCertificateObjects;

	private PathOrObjects trustedPublicKeyObjects;

	private PathOrObjects usefulCertificateObjects;

	/**
	 * All parsing happens here, so a subclass overriding createDirectory or a setter runs before
	 * its own fields are initialized.
	 */
	public ObjectDirectoryFile(List<ASN1Primitive> elements) {
		super();
		createDirectory(elements);
	}

	protected void createDirectory(List<ASN1Primitive> elements) {
		for (ASN1Primitive element : elements) {
			// A null from getInstance skips the element instead of stopping the walk.
			ASN1TaggedObject taggedObject = ASN1TaggedObject
					.getInstance(element);
			if (taggedObject == null) {
				// ignore
				continue;
			}
			createTaggedObject(taggedObject);
		}
	}

	protected void createTaggedObject(ASN1TaggedObject taggedObject) {
		// Explicit tagging: the tag's content must itself be the sequence. It is decoded before
		// the tag number is checked, so even an ignored tag number is parsed and can fail.
		ASN1Sequence sequence = ASN1Sequence.getInstance(taggedObject, true);
		PathOrObjects pathOrObjects = (PathOrObjects) PathOrObjects.FACTORY
				.create(sequence);
		// Tag number to slot; for example, [4] fills certificateObjects and [7] fills dataObjects.
		switch (taggedObject.getTagNo()) {
		case 0: {
			setPrivateKeyObjects(pathOrObjects);
			break;
		}
		case 1: {
			setPublicKeyObjects(pathOrObjects);
			break;
		}
		case 2: {
			setTrustedPublicKeyObjects(pathOrObjects);
			break;
		}
		case 3: {
			setSecretKeyObjects(pathOrObjects);
			break;
		}
		case 4: {
			setCertificateObjects(pathOrObjects);
			break;
		}
		case 5: {
			setTrustedCertificateObjects(pathOrObjects);
			break;
		}
		case 6: {
			setUsefulCertificateObjects(pathOrObjects);
			break;
		}
		case 7: {
			setDataObjects(pathOrObjects);
			break;
		}
		case 8: {
			setAuthenticationObjects(pathOrObjects);
			break;
		}
		// Tag numbers outside 0 to 8 leave every slot unchanged.
		default: {
			// ignore
		}
		}
	}

	/**
	 * Each of the nine slots has a getter pair: one returns the raw PathOrObjects, the other its
	 * path as a selector.
	 */
	public PathOrObjects getAuthenticationObjects() {
		return authenticationObjects;
	}

	/**
	 * Null when the listing had no authentication entry; see toCardFileSelector for the inline
	 * case.
	 */
	public CardFileSelector getAuthenticationObjectsDirectoryPath() {
		return toCardFileSelector(getAuthenticationObjects());
	}

	public PathOrObjects getCertificateObjects() {
		return certificateObjects;
	}

	public CardFileSelector getCertificateObjectsDirectoryPath() {
		return toCardFileSelector(getCertificateObjects());
	}

	public PathOrObjects getDataObjects() {
		return dataObjects;
	}

	public CardFileSelector getDataObjectsDirectoryPath() {
		return toCardFileSelector(getDataObjects());
	}

	public PathOrObjects getPrivateKeyObjects() {
		return privateKeyObjects;
	}

	public CardFileSelector getPrivateKeyObjectsDirectoryPath() {
		return toCardFileSelector(getPrivateKeyObjects());
	}

	public PathOrObjects getPublicKeyObjects() {
		return publicKeyObjects;
	}

	public CardFileSelector getPublicKeyObjectsDirectoryPath() {
		return toCardFileSelector(getPublicKeyObjects());
	}

	public PathOrObjects getSecretKeyObjects() {
		return secretKeyObjects;
	}

	public CardFileSelector getSecretKeyObjectsDirectoryPath() {
		return toCardFileSelector(getSecretKeyObjects());
	}

	public PathOrObjects getTrustedCertificateObjects() {
		return trustedCertificateObjects;
	}

	public CardFileSelector getTrustedCertificateObjectsDirectoryPath() {
		return toCardFileSelector(getTrustedCertificateObjects());
	}

	public PathOrObjects getTrustedPublicKeyObjects() {
		return trustedPublicKeyObjects;
	}

	public CardFileSelector getTrustedPublicKeyObjectsDirectoryPath() {
		return toCardFileSelector(getTrustedPublicKeyObjects());
	}

	public PathOrObjects getUsefulCertificateObjects() {
		return usefulCertificateObjects;
	}

	public CardFileSelector getUsefulCertificateObjectsDirectoryPath() {
		return toCardFileSelector(getUsefulCertificateObjects());
	}

	/**
	 * Called from createTaggedObject for the matching tag; a later call replaces the earlier
	 * value.
	 */
	protected void setAuthenticationObjects(PathOrObjects object) {
		this.authenticationObjects = object;
	}

	protected void setCertificateObjects(PathOrObjects object) {
		this.certificateObjects = object;
	}

	protected void setDataObjects(PathOrObjects object) {
		this.dataObjects = object;
	}

	protected void setPrivateKeyObjects(PathOrObjects object) {
		this.privateKeyObjects = object;
	}

	protected void setPublicKeyObjects(PathOrObjects object) {
		this.publicKeyObjects = object;
	}

	protected void setSecretKeyObjects(PathOrObjects object) {
		this.secretKeyObjects = object;
	}

	protected void setTrustedCertificateObjects(PathOrObjects object) {
		this.trustedCertificateObjects = object;
	}

	protected void setTrustedPublicKeyObjects(PathOrObjects object) {
		this.trustedPublicKeyObjects = object;
	}

	protected void setUsefulCertificateObjects(PathOrObjects object) {
		this.usefulCertificateObjects = object;
	}

	/**
	 * An absent slot gives null, and a slot holding its objects inline rather than a path raises
	 * IllegalStateException. Otherwise the path's selector is returned.
	 */
	private CardFileSelector toCardFileSelector(PathOrObjects object) {
		if (object == null) {
			return null;
		}
		if (object.getPath() == null) {
			throw new IllegalStateException(
					"A 'PathOrObject' not referenced by a 'Path' object is not supported yet");
		}
		return object.getPath().toCardFileSelector();
	}

	@Override
	public final String toString() {
		try {
			// Slots print in alphabetical name order rather than tag order.
			PrettyPrinter pp = new PrettyPrinter();
			pp.appendMember("authenticationObjects", authenticationObjects,
					null);
			pp.appendMember("certificateObjects", certificateObjects, null);
			pp.appendMember("dataObjects", dataObjects, null);
			pp.appendMember("privateKeyObjects", privateKeyObjects, null);
			pp.appendMember("publicKeyObjects", publicKeyObjects, null);
			pp.appendMember("secretKeyObjects", secretKeyObjects, null);
			pp.appendMember("trustedCertificateObjects",
					trustedCertificateObjects, null);
			pp.appendMember("trustedPublicKeyObjects",
					trustedPublicKeyObjects, null);
			pp.appendMember("usefulCertificateObjects",
					usefulCertificateObjects, null);
			return pp.toString();
		} catch (Exception e) {
			// toString must never fail
			return "<error>";
		}
	}

}
