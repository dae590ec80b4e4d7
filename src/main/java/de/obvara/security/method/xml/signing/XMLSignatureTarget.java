package de.obvara.security.method.xml.signing;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;

/**
 * A default target of a XML signature. This value maps to the
 * <ds:Reference> element.
 * 
 * The instance is configured with a reference uri. Besides that a reference
 * item has transformation steps (<ds:Transform> elements) that are issued
 * during digest creation. The digest method is derived from the builder
 * settings.
 * 
 */
public class XMLSignatureTarget extends AbstractSignatureTarget {
	private String referenceUri;

	private final List<Transformation> transformations;

	private String type;

	/**
	 * Create a XMLSignatureTarget with target = "" identifying the whole
	 * document;
	 */
	public XMLSignatureTarget() {
		this("");
	}

	/**
	 * @param referenceUri
	 *            null or a string to set as referenceUri
	 */
	public XMLSignatureTarget(String referenceUri) {
		this.referenceUri = referenceUri;
		// A null uri is stored as "", so newReference never receives null.
		if (this.referenceUri == null) {
			this.referenceUri = "";
		}
		// initial size 3
		transformations = new ArrayList<Transformation>(3);
	}

	public void addTransformation(ITransformation transformation) {
		// Anything that is not a Transformation fails with ClassCastException here, when it is
		// added, not later during signing.
		transformations.add((Transformation) transformation);
	}

	/**
	 * Create the reference for the reference uri with the configured
	 * transformations.
	 * 
	 * @throws GeneralSecurityException
	 * 
	 */
	@Override
	public Reference createReference(XMLSignatureContainerBuilder context,
			DOMSignContext signContext) throws GeneralSecurityException {
		DigestMethod digestMethod = getDigestMethod(context);
		List transforms = getTransforms(context, signContext);
		// The type stays null unless setType was called, and the id argument is always null.
		return context.getSignatureFactory().newReference(
				referenceUri, digestMethod, transforms,
				getType(), null);
	}

	private List<Transform> getTransforms(XMLSignatureContainerBuilder context,
			DOMSignContext signContext)
			throws InvalidAlgorithmParameterException {
		List<Transform> transforms = new ArrayList<Transform>(
				transformations.size());
		// Transforms keep the order they were added in, and the digest applies them in that order.
		for (final Transformation transformation : transformations) {
			transforms.add(transformation.toTransform(context, signContext));
		}
		return transforms;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
