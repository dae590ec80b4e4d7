package de.obvara.security.validation;

import de.obvara.security.standard.validation.QCType;

import java.util.Date;
import java.util.List;

/**
 * The QCInfo defined in a Qualified Certificate.
 * 
 */
public interface IQCInfo {

	/**
	 * The currency unit as defined in ISO 4217 for the monetary limit that is
	 * claimed to apply. This may also be an arbitrary string identifying any
	 * currency.
	 * 
	 * @return the currency unit
	 */
	public String getLimitCurrency();

	/**
	 * The maximum value of transactions for which this certificate can be
	 * used. The currency unit is defined in the currency attribute.
	 * 
	 * @return the maximum transaction value
	 */
	public double getLimitValue();

	/**
	 * The time (UTC) when the creation of the certificate occurred.
	 * 
	 * @return the generation date
	 */
	public Date getGenerationDate();

	/**
	 * The IC unique card serial number. This attribute may (if present) be used
	 * as an additional means to distinguish the certificate from all other
	 * certificates used on other cards. Note, however, that the serial number
	 * is not necessarily globally unique and signing authorities should seek
	 * for combined uniqueness with any other means of identification (e.g.
	 * name) that is included in the certificate.
	 * 
	 * @return the card serial number
	 */
	public byte[] getICCSN();

	/**
	 * The period, in years, for which any registration information of the
	 * subject can be expected to be available.
	 * 
	 * @return the retention period
	 */
	public int getRetentionPeriod();

	/**
	 * An indication of whether the key has been generated in a SSCD (this means
	 * whether the user key is inside the card).
	 * 
	 * @return
	 */
	public boolean isStoredOnSSCD();

	/**
	 * Indicates if the liability is limited by attributes in the service
	 * directory.
	 * 
	 * @return the liabilityLimited
	 */
	public boolean isLiabilityLimited();

	/**
	 * Indicates whether the certificate includes a statement that it is issued
	 * as a Qualified Certificate.
	 * 
	 * @return
	 */
	public boolean isQcCompliant();

	/**
	 * The one or more OIDs identifying statements according to ETSI TS 101 862 -
	 * QcEuCompliance, QcSSCD or QcEuLimitValue.
	 * 
	 * @return the qcTypes
	 */
	public List<QCType> getQcTypes();
}
