// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type EvidenceRecordValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Validity of an evidence record (RFC 4998).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvidenceRecordValidityType", propOrder = {"formatOK", "digestAlgorithm", "archiveTimeStampSequence"})
public class EvidenceRecordValidityType {

	@XmlElement(name = "FormatOK", required = true)
	protected VerificationResultType formatOK;

	@XmlElement(name = "DigestAlgorithm")
	protected List<AlgorithmValidityType> digestAlgorithm;

	@XmlElement(name = "ArchiveTimeStampSequence")
	protected EvidenceRecordValidityType.ArchiveTimeStampSequence archiveTimeStampSequence;

	@XmlAttribute(name = "Id")
	protected String id;

	public VerificationResultType getFormatOK() {
		return formatOK;
	}

	public void setFormatOK(VerificationResultType value) {
		this.formatOK = value;
	}

	/**
	 * Live list of the DigestAlgorithm elements, created on first use.
	 */
	public List<AlgorithmValidityType> getDigestAlgorithm() {
		if (digestAlgorithm == null) {
			digestAlgorithm = new ArrayList<AlgorithmValidityType>();
		}
		return digestAlgorithm;
	}

	public EvidenceRecordValidityType.ArchiveTimeStampSequence getArchiveTimeStampSequence() {
		return archiveTimeStampSequence;
	}

	public void setArchiveTimeStampSequence(EvidenceRecordValidityType.ArchiveTimeStampSequence value) {
		this.archiveTimeStampSequence = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/**
	 * The archive time-stamp chains.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"archiveTimeStampChain"})
	public static class ArchiveTimeStampSequence {

		@XmlElement(name = "ArchiveTimeStampChain")
		protected List<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain> archiveTimeStampChain;

		/**
		 * Live list of the ArchiveTimeStampChain elements, created on first use.
		 */
		public List<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain> getArchiveTimeStampChain() {
			if (archiveTimeStampChain == null) {
				archiveTimeStampChain = new ArrayList<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain>();
			}
			return archiveTimeStampChain;
		}

		/**
		 * The archive time-stamps of one chain.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"archiveTimeStamp"})
		public static class ArchiveTimeStampChain {

			@XmlElement(name = "ArchiveTimeStamp")
			protected List<ArchiveTimeStampValidityType> archiveTimeStamp;

			/**
			 * Live list of the ArchiveTimeStamp elements, created on first use.
			 */
			public List<ArchiveTimeStampValidityType> getArchiveTimeStamp() {
				if (archiveTimeStamp == null) {
					archiveTimeStamp = new ArrayList<ArchiveTimeStampValidityType>();
				}
				return archiveTimeStamp;
			}
		}
	}
}
