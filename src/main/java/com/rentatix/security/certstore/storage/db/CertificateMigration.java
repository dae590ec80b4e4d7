/*
 * JPA entity for table t_certificatemigration that records a named migration and its state string;
 * META.selectByName fetches one row by name and isStateInstalled compares the state with
 * STATE_INSTALLED.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.TrackedPersistentObject;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_certificatemigration")
public class CertificateMigration extends TrackedPersistentObject {

	public static class DBMeta extends IdObject.DBMeta<CertificateMigration> {

		protected DBMeta() {
			super(CertificateMigration.class);
		}

		public CertificateMigration selectByName(String name) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
			return querySingle(params);
		}
	}

	public static final DBMeta META = new DBMeta();

	/**
	 * Public and not final, so isStateInstalled compares against whatever value the field holds at
	 * call time.
	 */
	public static String STATE_INSTALLED = "installed";

	/**
	 * Both columns are non-null, so name and state need values before save.
	 */
	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_state", nullable = false)
	private String state;

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public boolean isStateInstalled() {
		// Calling equals on the constant gives false instead of an exception when state is null.
		return STATE_INSTALLED.equals(getState());
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}

}
