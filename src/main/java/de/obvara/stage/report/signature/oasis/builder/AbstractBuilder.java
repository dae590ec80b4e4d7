/*
 * Base for the builders that each turn one validation state into one JAXB element of the OASIS
 * verification report. Every builder holds the VerificationReportBuilderContext with the report
 * options and implements getResult; subclasses pass their context on to the builders they create
 * for nested elements. The static ObjectFactory instances and conversion helpers are shared by all
 * builders. The helpers turn durations, dates and strings into XML schema types and rethrow
 * configuration failures as BuilderException.
 */
package de.obvara.stage.report.signature.oasis.builder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oasis.names.tc.dss._1_0.core.schema.ObjectFactory;

import org.w3c.dom.Element;

/**
 * Abstrakte Basis fuer die Builder
 * 
 * @param <T>
 */
abstract class AbstractBuilder<T> {

	protected final static ObjectFactory DssCoreOF = new ObjectFactory();

	protected final static oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ObjectFactory DssVrOF = new oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ObjectFactory();

	protected final static oasis.names.tc.saml._1_0.assertion.ObjectFactory SamlV1OF = new oasis.names.tc.saml._1_0.assertion.ObjectFactory();

	protected final static org.w3._2000._09.xmldsig.ObjectFactory XmlDSigOF = new org.w3._2000._09.xmldsig.ObjectFactory();

	protected final static org.etsi.uri._01903.v1_3.ObjectFactory XadesOF = new org.etsi.uri._01903.v1_3.ObjectFactory();

	protected final static org.etsi.uri._02231.v2_.ObjectFactory TslOF = new org.etsi.uri._02231.v2_.ObjectFactory();

	/**
	 * @param seconds
	 * @param milliseconds
	 * @param microseconds
	 * @return a Duration representing the given values or null
	 * @throws BuilderException
	 */
	public static Duration toDuration(BigInteger seconds, BigInteger milliseconds, BigInteger microseconds) throws BuilderException {
		// Only when all three parts are null is there no duration; a single non-null part is
		// enough to produce one.
		if(seconds == null && milliseconds == null && microseconds == null){
			return null;
		}
		// Adds the parts up in seconds. For example, seconds 2, milliseconds 500 and microseconds
		// 250 give 2 + 0.5 + 0.00025 = 2.50025. Dividing by a power of ten always terminates, so
		// the exact BigDecimal divide cannot throw.
		BigDecimal sec = BigDecimal.ZERO;
		if(seconds != null){
			sec = sec.add(BigDecimal.valueOf(seconds.longValue()));
		}		
		if(milliseconds != null){
			sec = sec.add(BigDecimal.valueOf(milliseconds.longValue()).divide(BigDecimal.valueOf(1000)));
		}
		if(microseconds != null){
			sec = sec.add(BigDecimal.valueOf(microseconds.longValue()).divide(BigDecimal.valueOf(1000000)));
		}
		try {
			// The whole value stays in the seconds field (90 seconds is not carried into minutes).
			// Duration rejects negative field values, so a negative sum raises
			// IllegalArgumentException.
			return DatatypeFactory.newInstance().newDuration(true, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, sec);
		} catch (DatatypeConfigurationException e) {
			throw new BuilderException(e.getLocalizedMessage(), e);
		}
	}
	
	public static Element toElement(String string) throws BuilderException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BuilderException(e);
		}
		// The element belongs to a new document that has no root, and it is not appended there.
		// setTextContent stores the string as text, so markup characters in it are escaped on
		// output rather than parsed.
		Element n = db.getDOMImplementation().createDocument(null, null, null).createElement("stringvalue");
		n.setTextContent(string);
		return n;
	}

	public static XMLGregorianCalendar toXMLGregorianCalender(Date date) throws BuilderException{
		if(date == null){
			return null;
		}
			// The calendar takes the default time zone, whose offset ends up in the XML value; the
			// cast requires the default locale's calendar to be Gregorian.
			GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
			gc.setTime(date);
			try {
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
			} catch (DatatypeConfigurationException e) {
				throw new BuilderException(e.getLocalizedMessage(), e);
			}
	}
	/**
	 * Shared down the builder tree, because sub-builders receive it through getContext().
	 */
	private final VerificationReportBuilderContext context;

	/**
	 * @param context
	 */
	public AbstractBuilder(VerificationReportBuilderContext context) {
		this.context = context;
	}

	public VerificationReportBuilderContext getContext() {
		return context;
	}
	
	/**
	 * Get the result of the build process.
	 * @return the result
	 * @throws BuilderException
	 */
	public abstract T getResult() throws BuilderException;
}
