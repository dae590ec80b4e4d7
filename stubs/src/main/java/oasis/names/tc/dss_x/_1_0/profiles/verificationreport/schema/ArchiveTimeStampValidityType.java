// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type ArchiveTimeStampValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Validity of an archive time-stamp.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArchiveTimeStampValidityType", propOrder = {"formatOK", "digestAlgorithm", "reducedHashTree", "timeStamp"})
public class ArchiveTimeStampValidityType {

	@XmlElement(name = "FormatOK", required = true)
	protected VerificationResultType formatOK;

	@XmlElement(name = "DigestAlgorithm", required = true)
	protected AlgorithmValidityType digestAlgorithm;

	@XmlElement(name = "ReducedHashTree")
	protected ArchiveTimeStampValidityType.ReducedHashTree reducedHashTree;

	@XmlElement(name = "TimeStamp", required = true)
	protected TimeStampValidityType timeStamp;

	@XmlAttribute(name = "Id")
	protected String id;

	public VerificationResultType getFormatOK() {
		return formatOK;
	}

	public void setFormatOK(VerificationResultType value) {
		this.formatOK = value;
	}

	public AlgorithmValidityType getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(AlgorithmValidityType value) {
		this.digestAlgorithm = value;
	}

	public ArchiveTimeStampValidityType.ReducedHashTree getReducedHashTree() {
		return reducedHashTree;
	}

	public void setReducedHashTree(ArchiveTimeStampValidityType.ReducedHashTree value) {
		this.reducedHashTree = value;
	}

	public TimeStampValidityType getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(TimeStampValidityType value) {
		this.timeStamp = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/**
	 * The reduced hash tree.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"partialHashTree"})
	public static class ReducedHashTree {

		@XmlElement(name = "PartialHashTree")
		protected List<ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree> partialHashTree;

		/**
		 * Live list of the PartialHashTree elements, created on first use.
		 */
		public List<ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree> getPartialHashTree() {
			if (partialHashTree == null) {
				partialHashTree = new ArrayList<ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree>();
			}
			return partialHashTree;
		}

		/**
		 * One level of the reduced hash tree.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"hashValue"})
		public static class PartialHashTree {

			@XmlElement(name = "HashValue")
			protected List<HashValueType> hashValue;

			/**
			 * Live list of the HashValue elements, created on first use.
			 */
			public List<HashValueType> getHashValue() {
				if (hashValue == null) {
					hashValue = new ArrayList<HashValueType>();
				}
				return hashValue;
			}
		}
	}
}
