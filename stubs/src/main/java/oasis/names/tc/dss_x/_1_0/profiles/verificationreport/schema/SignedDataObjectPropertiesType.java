// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SignedDataObjectPropertiesType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.DataObjectFormatType;

/**
 * Signed data object properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedDataObjectPropertiesType", propOrder = {"dataObjectFormat", "commitmentTypeIndication", "reason", "allDataObjectsTimeStamp", "individualDataObjectsTimeStamp"})
public class SignedDataObjectPropertiesType {

	@XmlElement(name = "DataObjectFormat")
	protected List<DataObjectFormatType> dataObjectFormat;

	@XmlElement(name = "CommitmentTypeIndication")
	protected List<CommitmentTypeIndicationType> commitmentTypeIndication;

	@XmlElement(name = "Reason")
	protected String reason;

	@XmlElement(name = "AllDataObjectsTimeStamp")
	protected List<TimeStampValidityType> allDataObjectsTimeStamp;

	@XmlElement(name = "IndividualDataObjectsTimeStamp")
	protected List<TimeStampValidityType> individualDataObjectsTimeStamp;

	/**
	 * Live list of the DataObjectFormat elements, created on first use.
	 */
	public List<DataObjectFormatType> getDataObjectFormat() {
		if (dataObjectFormat == null) {
			dataObjectFormat = new ArrayList<DataObjectFormatType>();
		}
		return dataObjectFormat;
	}

	/**
	 * Live list of the CommitmentTypeIndication elements, created on first use.
	 */
	public List<CommitmentTypeIndicationType> getCommitmentTypeIndication() {
		if (commitmentTypeIndication == null) {
			commitmentTypeIndication = new ArrayList<CommitmentTypeIndicationType>();
		}
		return commitmentTypeIndication;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String value) {
		this.reason = value;
	}

	/**
	 * Live list of the AllDataObjectsTimeStamp elements, created on first use.
	 */
	public List<TimeStampValidityType> getAllDataObjectsTimeStamp() {
		if (allDataObjectsTimeStamp == null) {
			allDataObjectsTimeStamp = new ArrayList<TimeStampValidityType>();
		}
		return allDataObjectsTimeStamp;
	}

	/**
	 * Live list of the IndividualDataObjectsTimeStamp elements, created on first use.
	 */
	public List<TimeStampValidityType> getIndividualDataObjectsTimeStamp() {
		if (individualDataObjectsTimeStamp == null) {
			individualDataObjectsTimeStamp = new ArrayList<TimeStampValidityType>();
		}
		return individualDataObjectsTimeStamp;
	}
}
