/*
 * Models a document item in transport, holding its binary data through one of three locators:
 * inline content, a shared-filesystem path, or a handle acting as a link. Each of setContent,
 * setPath and setHandle stores its own field and also makes that locator the active one through
 * setLocator, which fills an empty name from the locator's typed name; the most recent of these
 * calls wins. getLocator exposes the active locator. The builder applies content, path and handle
 * in that order, so a handle overrides the others as the active locator.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorContentDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorContentSerializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorPathDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemLocatorHandleDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemLocatorHandleSerializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemLocatorPathSerializer;
import de.obvara.tools.jaxrs.ServiceParam;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.File;
import java.io.IOException;

/**
 * The document entity class.
 */
@ApiModel(description = "@apidoc/model/TransportDocument.md")
@ServiceParam
public class TransportDocument
		extends TransportItem {

	/**
	 * Fluent builder that records the three locators and applies only the non-null ones to the
	 * instance built by the base builder.
	 */
	public static class TransportDocumentBuilder
			extends
				TransportItem.TransportItemBuilder<TransportDocument> {

		protected ILocator content;
		protected ILocator handle;
		protected ILocator path;

		@Override
		public TransportDocument build() {
			TransportDocument result = super.build();
			// Order matters because each setter replaces the active locator: with both content and
			// handle given, the handle ends up active and isLink returns true.
			if (content != null) {
				result.setContent(content);
			}
			if (path != null) {
				result.setPath(path);
			}
			if (handle != null) {
				result.setHandle(handle);
			}
			return result;
		}

		public TransportDocumentBuilder content(ILocator content) {
			this.content = content;
			return this;
		}

		@Override
		protected TransportDocument createResult() {
			return new TransportDocument();
		}

		public TransportDocumentBuilder handle(ILocator handle) {
			this.handle = handle;
			return this;
		}

		/**
		 * Overridden only to narrow the return type, so chains like builder().name(n).content(c)
		 * keep access to the document-specific methods.
		 */
		@Override
		public TransportDocumentBuilder name(String name) {
			return (TransportDocumentBuilder) super.name(name);
		}

		public TransportDocumentBuilder path(ILocator path) {
			this.path = path;
			return this;
		}

		@Override
		public TransportDocumentBuilder property(String key, Object value) {
			return (TransportDocumentBuilder) super.property(key, value);
		}

	}

	public static TransportDocumentBuilder builder() {
		return new TransportDocumentBuilder();
	}

	/**
	 * The contentType of the binary content
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ApiModelProperty(dataType = "java.lang.String", value = "@apidoc/model/TransportDocument.contentType.md")
	private String contentType;

	/**
	 * The transmitted binary content (only used if not a link).
	 */
	@JsonSerialize(using = TransportDocumentLocatorContentSerializer.class)
	@JsonDeserialize(using = TransportDocumentLocatorContentDeserializer.class)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ApiModelProperty(dataType = "java.lang.String", value = "@apidoc/model/TransportDocument.content.md")
	private ILocator content;

	/**
	 * The reference on a shared filesystem for the transmitted binary content
	 * (only used if not a link).
	 */
	@JsonSerialize(using = TransportItemLocatorPathSerializer.class)
	@JsonDeserialize(using = TransportDocumentLocatorPathDeserializer.class)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ApiModelProperty(hidden = true, dataType = "java.lang.String", value = "The reference on a shared filesystem. This is currently unused.")
	private ILocator path;

	/**
	 * A link to a (shared) result. The location type the link points to is
	 * unspecified. References a binary content that can be retrieved using this
	 * link.
	 */
	@JsonSerialize(using = TransportItemLocatorHandleSerializer.class)
	@JsonDeserialize(using = TransportItemLocatorHandleDeserializer.class)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ApiModelProperty(dataType = "java.lang.String", value = "@apidoc/model/TransportDocument.handle.md")
	private ILocator handle;

	/**
	 * Omitted from JSON when null; setHandle fills it from the handle, otherwise only setLength
	 * sets it.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ApiModelProperty(required = false, dataType = "java.lang.Long", value = "@apidoc/model/TransportDocument.length.md")
	private Long length;

	/**
	 * The active locator, last set by setContent, setPath or setHandle; kept out of JSON because
	 * each source locator has its own field and serializer.
	 */
	@JsonIgnore
	private ILocator locator;

	public TransportDocument() {
	}

	/**
	 * The name is still empty here, so setLocator takes it from the file locator's typed name.
	 */
	public TransportDocument(File content) {
		setContent(new FileLocator(content));
	}

	public TransportDocument(ILocator content) {
		setContent(content);
	}

	public TransportDocument(String name) {
		super(name);
	}

	protected ILocator getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public ILocator getHandle() {
		return handle;
	}

	public Long getLength() {
		return length;
	}

	/**
	 * When no locator is active, each call builds a new empty locator named after the document, so
	 * anything written to it is not kept on the document.
	 */
	@Override
	public ILocator getLocator() {
		if (locator == null) {
			return new ByteArrayLocator(new byte[0], getName());
		}
		return locator;
	}

	protected ILocator getPath() {
		return path;
	}

	@Override
	@ApiModelProperty(value = "The discriminator for this type ([d]ocument)", example = "d")
	public String getType() {
		return "d"; //$NON-NLS-1$
	}

	@Override
	public boolean isDocument() {
		return true;
	}

	/**
	 * A document counts as a link exactly when a handle is set, whatever content or path it holds.
	 */
	@Override
	public boolean isLink() {
		return handle != null;
	}

	@Override
	public void setContent(ILocator content) {
		this.content = content;
		setLocator(content);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Also makes the handle the active locator. The length is taken from the handle, and an
	 * IOException or a null handle leaves the previous length in place.
	 */
	@Override
	public void setHandle(ILocator handle) {
		this.handle = handle;
		// Passing null clears the active locator even if content or path is still set, so
		// getLocator then falls back to an empty one.
		setLocator(handle);
		if (handle == null) {
			return;
		}
		try {
			setLength(handle.getLength());
		} catch (IOException e) {
			// ignore
		}
	}

	public void setLength(Long length) {
		this.length = length;
	}

	/**
	 * Fills the name only while it is empty, so an explicit name, such as one read from JSON
	 * before the content, is kept; a null locator clears the active locator but never changes the
	 * name.
	 */
	protected void setLocator(ILocator locator) {
		if (StringTools.isEmpty(basicGetName()) && locator != null) {
			setName(locator.getTypedName());
		}
		this.locator = locator;
	}

	@Override
	public void setPath(ILocator path) {
		this.path = path;
		setLocator(path);
	}

}
