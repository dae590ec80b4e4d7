package de.obvara.model.common.file;

import de.obvara.tools.string.StringTools;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * File node stored in t_dbfile, joined to t_dbnode by fk_dbnode and marked with discriminator 'F'.
 */
@Entity
@Table(name = "t_dbfile")
@DiscriminatorValue("F")
@PrimaryKeyJoinColumn(name = "fk_dbnode")
public class DBFile extends DBNode implements IDBFile {

	public static final String CHARSET_UTF_8 = "UTF-8";

	/**
	 * The default encoding to be assumed for string based text files.
	 */
	@Column(name = "c_encoding")
	private String encoding;

	/**
	 * the file content
	 */
	@Column(name = "c_content")
	@Lob
	private byte[] content;

	/**
	 * The file's mime type.
	 */
	@Column(name = "c_mimetype")
	private String mimeType;

	@Column(name = "c_length")
	private int length;

	@Override
	public byte[] getContent() {
		return content;
	}

	/**
	 * Return the file content as a String. The encoding specifies how binary
	 * file content is to be interpreted by this method.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String getContentString() throws UnsupportedEncodingException {
		// A null content yields null rather than an empty string.
		if (content == null) {
			return null;
		}
		String encoding = getEncoding();
		// A null or empty encoding falls back to UTF-8, the same default that setContentString
		// uses.
		if (StringTools.isEmpty(encoding)) {
			encoding = CHARSET_UTF_8;
		}
		return new String(content, encoding);
	}

	public String getEncoding() {
		return encoding;
	}

	@Override
	public int getLength() {
		return length;
	}

	/**
	 * Return the mime type of the original file.
	 */
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public void setContent(byte[] content) {
		if (willChange("content", null, null) == false)
			return;
		this.content = content;
		if (content == null) {
			length = 0;
		} else {
			length = content.length;
		}
	}

	/**
	 * Set the file content from a String. The encoding specifies how the
	 * text is converted to binary file content by this method.
	 */
	public void setContentString(String text) {
		// Like setContent, this path also updates length.
		if (willChange("content", null, null) == false)
			return;
		String encoding = getEncoding();
		if (StringTools.isEmpty(encoding)) {
			encoding = CHARSET_UTF_8;
		}
		// An unknown encoding falls back to the platform default charset instead of failing.
		try {
			this.content = text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			this.content = text.getBytes();
		}
		length = this.content.length;
	}

	/**
	 * Charset.forName throws on a null or unsupported name, so an invalid encoding is never
	 * stored.
	 */
	public void setEncoding(String encoding) {
		if (willChange("encoding", null, null) == false)
			return;
		// validate encoding - may trigger an exception
		Charset.forName(encoding);
		this.encoding = encoding;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setMimeType(String mimeType) {
		if (willChange("mimeType", null, null) == false)
			return;
		this.mimeType = mimeType;
	}
}
