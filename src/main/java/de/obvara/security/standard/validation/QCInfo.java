/*
 * Holds the qualified certificate facts a review reads from a certificate's extensions: compliance
 * and SSCD flags, a liability limit with its currency, a retention period, an ICC serial number, a
 * generation date and a list of QC types. A new instance has every flag false, no limit and no
 * retention period (both -1) and no types; the setters fill it in and the interface getters read
 * it back.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IQCInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The qualified certificate information found in a certificate's extensions, filled in by the
 * reviewers.
 */
public class QCInfo implements IQCInfo {

	private Date generationDate;

	private byte[] iccsn;

	private boolean liabilityLimited;

	private String limitCurrency;

	private double limitValue = -1;

	private boolean qcCompliant;

	/**
	 * Free of nulls and duplicates, in the order the types were first added, because addQcType is
	 * the only way in.
	 */
	private final List<QCType> qcTypes = new ArrayList<QCType>();

	private int retentionPeriod = -1;

	private boolean storedOnSSCD;

	public QCInfo() {
		super();
	}

	/**
	 * contains compares with equals, so adding ESIGN twice keeps one entry; a null type is dropped
	 * without error.
	 */
	public void addQcType(QCType type) {
		if (type != null && !qcTypes.contains(type)) {
			qcTypes.add(type);
		}
	}

	@Override
	public Date getGenerationDate() {
		return generationDate;
	}

	@Override
	public byte[] getICCSN() {
		return iccsn;
	}

	@Override
	public String getLimitCurrency() {
		return limitCurrency;
	}

	/**
	 * -1 if there is no limit.
	 */
	@Override
	public double getLimitValue() {
		return limitValue;
	}

	@Override
	public List<QCType> getQcTypes() {
		// Returns a fresh list each call, so a caller adding or removing types leaves this
		// object's list unchanged.
		return new ArrayList<QCType>(qcTypes);
	}

	/**
	 * The retention period in years, -1 if not given.
	 */
	@Override
	public int getRetentionPeriod() {
		return retentionPeriod;
	}

	@Override
	public boolean isLiabilityLimited() {
		return liabilityLimited;
	}

	@Override
	public boolean isQcCompliant() {
		return qcCompliant;
	}

	@Override
	public boolean isStoredOnSSCD() {
		return storedOnSSCD;
	}

	public void setGenerationDate(Date generationDate) {
		this.generationDate = generationDate;
	}

	public void setICCSN(byte[] iccsn) {
		this.iccsn = iccsn;
	}

	public void setLiabilityLimited(boolean liabilityLimited) {
		this.liabilityLimited = liabilityLimited;
	}

	public void setLimitCurrency(String limitCurrency) {
		this.limitCurrency = limitCurrency;
	}

	public void setLimitValue(double limitValue) {
		this.limitValue = limitValue;
	}

	public void setQcCompliant(boolean qcCompliant) {
		this.qcCompliant = qcCompliant;
	}

	public void setRetentionPeriod(int retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	public void setStoredOnSSCD(boolean storedOnSSCD) {
		this.storedOnSSCD = storedOnSSCD;
	}
}
