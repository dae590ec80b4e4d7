/*
 * Maps stored attachments to table t_attachment, with static helpers to list and count all rows
 * through the entity manager of the current JPARealm. The content is held either inline as a LOB
 * byte array or as a link string, along with a required path and optional encoding, MIME type and
 * extension. Most setters return without assigning when willChange reports false, so callers
 * cannot assume a set took effect.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.AttachedPersistentObject;
import de.obvara.jpa.common.JPARealm;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Lob;
import javax.persistence.Query;
import javax.persistence.Table;

@Entity
@Table(name = "t_attachment")
public class Attachment extends AttachedPersistentObject {

	/**
	 * Runs an unfiltered JPQL query, so every stored attachment is loaded at once.
	 */
	public static List<Attachment> all() {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query query = em.createQuery(
				"SELECT x FROM Attachment x");
		return query.getResultList();
	}

	public static int count() {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query query = em.createQuery(
				"select count(x) from Attachment x");
		// The count is cast to Number rather than a concrete type so any numeric result works;
		// intValue truncates counts beyond the int range.
		Number number = (Number) query.getSingleResult();
		return number.intValue();
	}

	/**
	 * Only constructs the object; nothing is persisted until it is saved.
	 */
	public static Attachment create() {
		return new Attachment();
	}

	@Column(name = "c_data_value")
	@Lob
	private byte[] dataValue;

	@Column(name = "c_encoding")
	private String encoding;

	@Column(name = "c_data_link")
	private String dataLink;

	/**
	 * Non-nullable, so setPath must succeed before the entity is written.
	 */
	@Column(name = "c_path", nullable = false)
	private String path;

	@Column(name = "c_mimetype")
	private String mimeType;

	@Column(name = "c_extension")
	private String extension;

	/**
	 * Returns the dataLink field, the same value setDataLink assigns.
	 */
	public String getDataPath() {
		return dataLink;
	}

	public byte[] getDataValue() {
		return dataValue;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * 
	 * @return The file extension for this attachment
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * 
	 * @return The MIME type for this attachment
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * 
	 * @return The attachment context path
	 */
	public String getPath() {
		return path;
	}

	public void setDataLink(String dataLink) {
		if (willChange("dataLink", null, null) == false)
			return;
		this.dataLink = dataLink;
	}

	public void setDataValue(byte[] dataValue) {
		if (willChange("dataValue", null, null) == false)
			return;
		this.dataValue = dataValue;
	}

	/**
	 * Assigns directly, with no willChange check.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setExtension(String extension) {
		if (willChange("extension", null, null) == false)
			return;
		this.extension = extension;
	}

	public void setMimeType(String mimeType) {
		if (willChange("mimeType", null, null) == false)
			return;
		this.mimeType = mimeType;
	}

	public void setPath(String path) {
		if (willChange("path", null, null) == false)
			return;
		this.path = path;
	}
}
