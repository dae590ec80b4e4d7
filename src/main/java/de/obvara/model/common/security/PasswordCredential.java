/*
 * Stores a salted, hashed password credential in its own table, joined to the base credential row
 * through fk_credential and marked by discriminator P. setPasswordDecoded hashes plain text with
 * the salt held at that moment, so the salt has to be set before the password.
 */
package de.obvara.model.common.security;

import de.obvara.tools.authenticate.PasswordTools;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "t_credentialpassword")
@DiscriminatorValue("P")
@PrimaryKeyJoinColumn(name = "fk_credential")
public class PasswordCredential extends Credential {

	@Column(name = "c_salt", nullable = false)
	private String salt;

	@Column(name = "c_password", nullable = false)
	private String password;

	public String getPassword() {
		return password;
	}

	public String getSalt() {
		return salt;
	}

	public void setPasswordDecoded(String passwordDecoded) {
		// The hash uses the current salt, and changing the salt afterwards does not rehash the
		// stored password, so the two then no longer match.
		setPasswordEncoded(PasswordTools.hash(getSalt(),
				passwordDecoded.toCharArray()));
	}

	public void setPasswordEncoded(String passwordEncoded) {
		// If willChange returns false, the stored value stays as it was.
		if (!willChange("password", null, null)) {
			return;
		}
		this.password = passwordEncoded;
	}

	public void setSalt(String salt) {
		if (!willChange("salt", null, null)) {
			return;
		}
		this.salt = salt;
	}

}
