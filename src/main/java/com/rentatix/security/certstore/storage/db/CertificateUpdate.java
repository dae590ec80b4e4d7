/*
 * JPA entity for table t_certificateupdate that stores an update's name and state;
 * META.selectByName returns the single row matching a name, and isStateInstalled checks the state
 * against STATE_INSTALLED.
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
@Table(name = "t_certificateupdate")
public class CertificateUpdate extends TrackedPersistentObject {
	/**
	 * Declared non-null together with state, so both must be set before the entity is saved.
	 */
	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_state", nullable = false)
	private String state;

	public static class DBMeta extends IdObject.DBMeta<CertificateUpdate> {

		protected DBMeta() {
			super(CertificateUpdate.class);
		}

		/**
		 * Builds a one-entry parameter map and returns at most one matching row.
		 */
		public CertificateUpdate selectByName(String name) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
			return querySingle(params);
		}
	}

	public static final DBMeta META = new DBMeta();

	/**
	 * A public non-final static, read by isStateInstalled on each call.
	 */
	public static String STATE_INSTALLED = "installed";

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isStateInstalled() {
		// Null-safe: a null state yields false.
		return STATE_INSTALLED.equals(getState());
	}
}
