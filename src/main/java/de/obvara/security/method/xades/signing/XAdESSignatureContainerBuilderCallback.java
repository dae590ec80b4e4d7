/*
 * Adds XAdES qualifying properties to an XML signature in two passes driven by the builder's sign
 * hooks. beforeSign registers the XAdES namespace prefix and builds a QualifyingProperties element
 * inside a new signature Object. It lets the signed-property providers fill SignedProperties, then
 * adds a reference to that element so the signature covers it. afterSign finds the
 * QualifyingProperties element in the signed result and lets the unsigned-property providers add
 * UnsignedProperties, which the signature therefore does not cover. Providers are split into four
 * groups by their two flags, and each group writes into a container element that is created lazily
 * on first request.
 */
package de.obvara.security.method.xades.signing;

import de.obvara.security.method.xades.properties.IQualifyingPropertyProvider;
import de.obvara.security.method.xml.signing.ExclusiveCanonicalXMLTransformation;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilderCallback;
import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignatureTarget;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Callback for inserting an "ETSI.QualifyingProperties" node in a newly created
 * signature containing call-back based property providers.
 */
public class XAdESSignatureContainerBuilderCallback implements
		IXMLSignatureContainerBuilderCallback {

	public static final String EL_UNSIGNED_PROPERTIES = "UnsignedProperties";

	public static final String EL_SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";

	public static final String EL_SIGNED_PROPERTIES = "SignedProperties";

	public static final String EL_QUALIFYING_PROPERTIES = "QualifyingProperties";

	public static final String ATTR_TARGET = "Target";

	public static final String ATTR_ID = "Id";

	/**
	 * Registered providers in insertion order; duplicates are kept, so a provider added twice
	 * marshals twice. Other methods read it only through the copies returned by
	 * getPropertyProviders.
	 */
	private final List<IQualifyingPropertyProvider> propertyProviders = new ArrayList<IQualifyingPropertyProvider>();

	public XAdESSignatureContainerBuilderCallback() {
		super();
	}

	public void addPropertyProvider(IQualifyingPropertyProvider provider) {
		propertyProviders.add(provider);
	}

	@Override
	public void afterSign(XMLSignatureContainerBuilder builder,
			DOMSignContext context, Element result) throws MarshalException {
		// Takes the first XAdES QualifyingProperties element found at any depth below the signed
		// result. Unsigned properties are appended there after signing, so they stay outside the
		// signed content.
		NodeList nl = result.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#",
				EL_QUALIFYING_PROPERTIES);
		Node qualifyingPropertiesNode = nl.item(0);
		marshalUnsignedProperties(builder, context, (Element) qualifyingPropertiesNode);
	}

	@Override
	public void beforeSign(XMLSignatureContainerBuilder builder,
			DOMSignContext context) throws MarshalException {
		Node xadesRootNode = context.getParent();
		// Reuses a prefix already bound to the XAdES namespace at the signature's parent, so new
		// elements match the surrounding document, and falls back to xades otherwise. The mapping
		// is registered on the context before any XAdES element is created.
		String prefix = xadesRootNode
				.lookupPrefix("http://uri.etsi.org/01903/v1.3.2#");
		if (prefix == null) {
			prefix = "xades";
		}
		context.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
				prefix);
		createQualifyingProperties(builder, context, context.getParent()
				.getOwnerDocument());
	}

	protected Node createQualifyingProperties(
			XMLSignatureContainerBuilder builder, DOMSignContext context,
			Document parentDocument) throws MarshalException {
		Element qualifyingPropertiesElement = DOMTools.createElement(context,
				parentDocument, "http://uri.etsi.org/01903/v1.3.2#",
				EL_QUALIFYING_PROPERTIES);
		// The Target attribute points back at the signature element only when the builder has a
		// non-empty Id for it; with no Id the attribute is left out.
		if (!StringTools.isEmpty(builder.getSignatureElementId())) {
			qualifyingPropertiesElement.setAttributeNS(
					null, ATTR_TARGET,
					"#" + builder.getSignatureElementId());
		}

		// SignedProperties
		String signedPropertiesId = DOMTools.createDerivedId(
				builder.getSignatureElementId(), "signedProperties");
		// The same derived id becomes the SignedProperties Id attribute and, below, the reference
		// URI "#" plus id; both must come from this one variable or the reference would not
		// resolve.
		marshalSignedProperties(builder, context, qualifyingPropertiesElement,
				signedPropertiesId);

		// emit xadesObject element
		List<Object> encodeXAdESObjectChildren = Collections
				.singletonList((Object) new DOMStructure(
						qualifyingPropertiesElement));
		// Wraps the QualifyingProperties element in a new signature Object with no Id, MIME type
		// or encoding, so it is marshalled into the signature.
		builder.addXMLObject(builder.getSignatureFactory().newXMLObject(
				(List) encodeXAdESObjectChildren, null, null, null));

		{
			// add the signed properties structure to the signature targets
			XMLSignatureTarget signedPropertiesTarget = new XMLSignatureTarget(
					"#" + signedPropertiesId);
			// The reference gets the SignedProperties type and exclusive canonicalization. Adding
			// it during beforeSign is what makes the signed properties part of the signed data.
			signedPropertiesTarget
					.setType("http://uri.etsi.org/01903#SignedProperties");
			signedPropertiesTarget
					.addTransformation(new ExclusiveCanonicalXMLTransformation());
			builder.addSignatureTarget(signedPropertiesTarget);
		}
		return qualifyingPropertiesElement;
	}

	public List<IQualifyingPropertyProvider> getPropertyProviders() {
		// Returns a copy, so callers and the filter getters can't change the registered list by
		// modifying the result.
		return new ArrayList<IQualifyingPropertyProvider>(propertyProviders);
	}

	/**
	 * The four getters split providers by isSignedProperty and isSignatureProperty, and every
	 * provider falls into exactly one group. For example, a provider that is signed but not a
	 * signature property lands here, among the signed data-object properties.
	 */
	public List<IQualifyingPropertyProvider> getSignedDataObjectPropertyProviders() {
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider obj) {
				return obj.isSignedProperty() && !obj.isSignatureProperty();
			}
		});
	}

	public List<IQualifyingPropertyProvider> getSignedSignaturePropertyProviders() {
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider obj) {
				return obj.isSignedProperty() && obj.isSignatureProperty();
			}
		});
	}

	public List<IQualifyingPropertyProvider> getUnsignedDataObjectPropertyProviders() {
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider obj) {
				return !obj.isSignedProperty() && !obj.isSignatureProperty();
			}
		});
	}

	public List<IQualifyingPropertyProvider> getUnsignedSignaturePropertyProviders() {
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider obj) {
				return !obj.isSignedProperty() && obj.isSignatureProperty();
			}
		});
	}

	protected void marshalSignedProperties(
			final XMLSignatureContainerBuilder builder,
			final DOMSignContext context, final Node parent,
			final String signedPropertiesId) throws MarshalException {
		// Each supplier builds its element on the first get call and returns that same element
		// afterwards. A container therefore appears only if some provider asks for it, and never
		// twice. SignedProperties receives its Id here, set through DOMTools as an ID attribute.
		Supplier<Node> signedPropertiesSupplier = new Supplier<Node>() {
			Element signedProperties = null;

			@Override
			public Node get() {
				if (signedProperties == null) {
					signedProperties = DOMTools.createChild(context, parent,
							"http://uri.etsi.org/01903/v1.3.2#",
							EL_SIGNED_PROPERTIES);
					DOMTools.setIdAttributeNS(signedProperties,
							"http://uri.etsi.org/01903/v1.3.2#", ATTR_ID,
							signedPropertiesId);
				}
				return signedProperties;
			}

		};

		Supplier<Node> signedSignaturePropertiesSupplier = new Supplier<Node>() {
			Element signedSignatureProperties = null;

			@Override
			public Node get() {
				if (signedSignatureProperties == null) {
					// Asking for SignedSignatureProperties first creates the shared
					// SignedProperties parent if it does not exist yet.
					signedSignatureProperties = DOMTools.createChild(context,
							signedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							EL_SIGNED_SIGNATURE_PROPERTIES);
				}
				return signedSignatureProperties;
			}

		};

		// Signature-property providers run before data-object providers, so when both are used
		// SignedSignatureProperties is requested before SignedDataObjectProperties.
		for (IQualifyingPropertyProvider provider : getSignedSignaturePropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					signedSignaturePropertiesSupplier);
		}

		Supplier<Node> signedDataObjectPropertiesSupplier = new Supplier<Node>() {
			Element signedDataObjectProperties = null;

			@Override
			public Node get() {
				if (signedDataObjectProperties == null) {
					signedDataObjectProperties = DOMTools.createChild(context,
							signedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							"SignedDataObjectProperties");
				}
				return signedDataObjectProperties;
			}

		};

		for (IQualifyingPropertyProvider provider : getSignedDataObjectPropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					signedDataObjectPropertiesSupplier);
		}

	}

	protected void marshalUnsignedProperties(
			final XMLSignatureContainerBuilder builder,
			final DOMSignContext context, final Node parent)
			throws MarshalException {
		// Uses the same lazy scheme as the signed side: UnsignedProperties is created under the
		// given parent only when an unsigned provider asks for one of its containers.
		Supplier<Node> unsignedPropertiesSupplier = new Supplier<Node>() {
			Element unsignedProperties = null;

			@Override
			public Node get() {
				if (unsignedProperties == null) {
					unsignedProperties = DOMTools.createChild(context, parent,
							"http://uri.etsi.org/01903/v1.3.2#",
							EL_UNSIGNED_PROPERTIES);
				}
				return unsignedProperties;
			}

		};

		Supplier<Node> unsignedSignaturePropertiesSupplier = new Supplier<Node>() {
			Element unsignedSignatureProperties = null;

			@Override
			public Node get() {
				if (unsignedSignatureProperties == null) {
					unsignedSignatureProperties = DOMTools.createChild(context,
							unsignedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							"UnsignedSignatureProperties");
				}
				return unsignedSignatureProperties;
			}

		};

		// Unsigned signature properties are marshalled before unsigned data-object properties, so
		// UnsignedSignatureProperties is requested first.
		for (IQualifyingPropertyProvider provider : getUnsignedSignaturePropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					unsignedSignaturePropertiesSupplier);
		}

		Supplier<Node> unsignedDataObjectPropertiesSupplier = new Supplier<Node>() {
			Element unsignedDataObjectProperties = null;

			@Override
			public Node get() {
				if (unsignedDataObjectProperties == null) {
					unsignedDataObjectProperties = DOMTools.createChild(
							context, unsignedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							"UnsignedDataObjectProperties");
				}
				return unsignedDataObjectProperties;
			}

		};

		for (IQualifyingPropertyProvider provider : getUnsignedDataObjectPropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					unsignedDataObjectPropertiesSupplier);
		}

	}

	/**
	 * Removes the first equal entry only; a provider added several times keeps its other entries.
	 */
	public void removePropertyProvider(IQualifyingPropertyProvider provider) {
		propertyProviders.remove(provider);
	}

}
