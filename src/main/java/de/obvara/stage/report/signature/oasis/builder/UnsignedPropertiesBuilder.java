/*
 * Assembles the unsigned-properties section of a verification report for one signature entry.
 * getResult fills two parts: unsigned signature properties, gathered from a fixed sequence of
 * per-property creators into one mixed JAXB list, and unsigned data-object properties. Signature
 * timestamps are built by a TimestampValidityBuilder that shares this builder's context. Each part
 * comes back as null when it holds nothing, so the report leaves that element out instead of
 * writing an empty one.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBElement;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.UnsignedPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.UnsignedSignaturePropertiesType;

import org.etsi.uri._01903.v1_3.CompleteRevocationRefsType;
import org.etsi.uri._01903.v1_3.CounterSignatureType;
import org.etsi.uri._01903.v1_3.UnsignedDataObjectPropertiesType;

/**
 * Package-private, so it is created only by other builders in this package, each passing its
 * shared context and the signature's validation state.
 */
class UnsignedPropertiesBuilder extends AbstractBuilder<UnsignedPropertiesType> {

	/**
	 * Validation state of the signature being reported; it supplies the timestamp states and the
	 * underlying entry with its attributes.
	 */
	private final IVSSignatureEntry signatureEntryState;

	public UnsignedPropertiesBuilder(VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	private List<JAXBElement<?>> createArchiveTimeStamp() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttrAuthoritiesCertValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttributeCertificateRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttributeRevocationRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttributeRevocationValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createCertificateValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<CompleteRevocationRefsType>> createCompleteCertificateRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createCompleteRevocationRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<CounterSignatureType>> createCounterSignature() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createRefsOnlyTimeStamp() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createRevocationValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createSigAndRefsTimeStamp() {
		return Collections.emptyList();
	}

	/**
	 * Yields one SignatureTimeStamp element per timestamp state, in the order the entry returns
	 * them; with two timestamps, two elements result, and with none, an empty list. A
	 * BuilderException from any timestamp aborts the whole result.
	 */
	private List<JAXBElement<TimeStampValidityType>> createSignatureTimestamp() throws BuilderException {
		List<JAXBElement<TimeStampValidityType>> ret = new ArrayList<JAXBElement<TimeStampValidityType>>();
		for (IVSTimestamp timestampState: signatureEntryState.getTimestampStates()) {
			// Each timestamp gets its own builder over the same context, so report options such as
			// detail level apply uniformly.
			TimeStampValidityType timestampValidity = new TimestampValidityBuilder(getContext(), timestampState).getResult();
			// The factory wraps the validity DTO in the element name that the unsigned signature
			// properties schema expects, which lets it sit in the mixed list.
			ret.add(DssVrOF.createUnsignedSignaturePropertiesTypeSignatureTimeStamp(timestampValidity));
		}
		return ret;
	}

	private UnsignedDataObjectPropertiesType createUnsignedDataObjectProperties() {
		UnsignedDataObjectPropertiesType unsignedDataObjectProperties = XadesOF.createUnsignedDataObjectPropertiesType();
		if (unsignedDataObjectProperties.getUnsignedDataObjectProperty().isEmpty()) {
			return null;
		}
		return unsignedDataObjectProperties;
	}

	private UnsignedSignaturePropertiesType createUnsignedSignatureProperties() throws BuilderException {
		UnsignedSignaturePropertiesType unsignedSignatureProperties = DssVrOF.createUnsignedSignaturePropertiesType();
		// This is the DTO's own content list, so additions land directly in the DTO; the order of
		// the addAll calls below fixes the order of the child elements in the output.
		List<Object> signatureProperties = unsignedSignatureProperties.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
		signatureProperties.addAll(createCounterSignature());
		signatureProperties.addAll(createSignatureTimestamp());
		signatureProperties.addAll(createCompleteCertificateRefs());
		signatureProperties.addAll(createCompleteRevocationRefs());
		signatureProperties.addAll(createAttributeCertificateRefs());
		signatureProperties.addAll(createAttributeRevocationRefs());
		signatureProperties.addAll(createSigAndRefsTimeStamp());
		signatureProperties.addAll(createRefsOnlyTimeStamp());
		signatureProperties.addAll(createCertificateValues());
		signatureProperties.addAll(createRevocationValues());
		signatureProperties.addAll(createAttrAuthoritiesCertValues());
		signatureProperties.addAll(createAttributeRevocationValues());
		signatureProperties.addAll(createArchiveTimeStamp());
		// Returning null when nothing was added keeps an empty UnsignedSignatureProperties element
		// out of the marshalled report.
		if (signatureProperties.isEmpty()) {
			return null;
		}
		return unsignedSignatureProperties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.stage.report.signature.oasis.builder.AbstractBuilder#getResult()
	 */
	@Override
	public UnsignedPropertiesType getResult() throws BuilderException {
		UnsignedPropertiesType dto = DssVrOF.createUnsignedPropertiesType();
		// Either setter may receive null, and JAXB does not marshal null properties, so the parent
		// can end up with no children.
		dto.setUnsignedSignatureProperties(createUnsignedSignatureProperties());
		dto.setUnsignedDataObjectProperties(createUnsignedDataObjectProperties());
		return dto;
	}

	/**
	 * @return the entry
	 */
	protected ISignatureEntry getSignatureEntry() {
		// Protected access for subclasses that need the signature entry itself rather than its
		// validation state.
		return signatureEntryState.getEntry();
	}

	/**
	 * @return the unsignedAttributes
	 */
	protected IAttributeMap getUnsignedAttributes() {
		// Reads through the entry each time, so it reflects the entry's current unsigned attribute
		// map.
		return signatureEntryState.getEntry().getUnsignedAttributes();
	}

}
