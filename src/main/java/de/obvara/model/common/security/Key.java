package de.obvara.model.common.security;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.Realm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A cryptographic key.
 * 
 */
@Entity
@Table(name = "t_key")
@Realm(name = "common")
@SuppressWarnings("serial")
public class Key extends IdObject {

	public static class DBMeta extends IdObject.DBMeta<Key> {
		protected DBMeta() {
			super(Key.class);
		}

	}

	public static final Key.DBMeta META = new Key.DBMeta();

	/**
	 * The algorithm in which the key may be applied if the key itself was
	 * encrypted.
	 */
	@Column(name = "c_encryption_algorithm", nullable = true)
	private String encryptionAlgorithm;

	/**
	 * The algorithm parameters if the key itself was encrypted.
	 */
	@Column(name = "c_encryption_algorithm_parameters", nullable = true)
	private byte[] encryptionAlgorithmParameters;

	/**
	 * The binary representation of the key. This is probably DER encoded.
	 */
	@Column(name = "c_key", nullable = false)
	private byte[] key;

	/**
	 * The algorithm the key may be applied, hopeful in the DER representation
	 * in {@link #key}.
	 */
	@Column(name = "c_key_algorithm", nullable = false)
	private String keyAlgorithm;

	public Key() {
		super();
	}

	/**
	 * @return The algorithm in which the key may be applied if the key itself
	 *         was encrypted.
	 */
	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	/**
	 * @return The algorithm parameters if the key itself was encrypted.
	 */
	public byte[] getEncryptionAlgorithmParameters() {
		return encryptionAlgorithmParameters;
	}

	/**
	 * @return The binary representation of the key. This is probably DER
	 *         encoded.
	 */
	public byte[] getKey() {
		return key;
	}

	/**
	 * The algorithm the key may be applied, hopeful in the DER representation
	 * in {@link #key}.
	 * 
	 * @return {@link #keyAlgorithm}
	 */
	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	/**
	 * These setters do not go through willChange, unlike the setters in the other entities.
	 */
	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public void setEncryptionAlgorithmParameters(byte[] encryptionAlgorithmParameters) {
		this.encryptionAlgorithmParameters = encryptionAlgorithmParameters;
	}

	/**
	 * @see #getKey()
	 */
	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * @see #getKeyAlgorithm()
	 */
	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

}
