/*
 * Abstract base of the conversation reply stages. Jackson reads the existing "scheme" field and
 * maps its value to one of the listed subclasses, so each subclass must pass its own SCHEME
 * constant to this constructor. Getters and setters are hidden from auto-detection, so
 * serialization uses the fields alone and writes scheme and id first.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

/**
 * The "base" for a hierarchy of reply types
 */
@JsonTypeInfo(use = Id.NAME, include = As.EXISTING_PROPERTY, property = "scheme", visible = true)
@JsonSubTypes({
		// Each name must equal the value its subclass stores in scheme; the request-input entry
		// gives a literal string instead of a constant.
		@Type(value = DtoCancelStage.class, name = DtoCancelStage.SCHEME),
		@Type(value = DtoErrorStage.class, name = DtoErrorStage.SCHEME),
		@Type(value = DtoHttpRedirectStage.class, name = DtoHttpRedirectStage.SCHEME),
		@Type(value = DtoIdleStage.class, name = DtoIdleStage.SCHEME),
		@Type(value = DtoProcessingStage.class, name = DtoProcessingStage.SCHEME),
		@Type(value = DtoRequestInputStage.class, name = "urn:obvara:names:conversation:1.0:schemes:RequestInput"),
		@Type(value = DtoResultStage.class, name = DtoResultStage.SCHEME) })
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
@JsonPropertyOrder({ "scheme", "id" })
abstract public class DtoReplyStage {

	private String id;

	private String scheme;

	public DtoReplyStage(String scheme) {
		this.scheme = scheme;
	}

	public String getId() {
		return id;
	}

	public String getScheme() {
		return scheme;
	}

	// Subclasses that end a conversation return true. The annotation keeps the flag out of the
	// JSON.
	@JsonIgnore
	public boolean isFinal() {
		return false;
	}

	public void setId(String id) {
		this.id = id;
	}

	protected void setScheme(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		return "ReplyStage(" + getScheme() + "," + getId() + ")";
	}

}
