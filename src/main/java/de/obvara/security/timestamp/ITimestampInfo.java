package de.obvara.security.timestamp;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Extension;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Information contained in a timestamp.
 * 
 */
public interface ITimestampInfo extends X509Extension {

	/**
	 * The extension methods inherited from X509Extension report the timestamp's own extensions.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * Each accuracy part is null when the timestamp does not carry it.
	 */
	public BigInteger getAccuracySeconds();

	public BigInteger getAccuracyMillis();

	public BigInteger getAccuracyMicros();

	public Date getGenTime();

	public String getMessageImprintAlgorithmOID();

	public String getMessageImprintAlgorithmName();

	public byte[] getMessageImprintAlgorithmParams();

	public BigInteger getNonce();

	/**
	 * Null when the ordering field is absent, as opposed to false.
	 */
	public Boolean getOrdering();

	public String getPolicy();

	public BigInteger getSerialNumber();

	public X500Principal getTsa();

	/**
	 * Returns the digest of the concerned data 
	 * @return the digest of the concerned data
	 */
	public byte[] getMessageImprintHash();

}
