/*
 * Final reply stage carrying the conversation's result, which may be an object of any type. The
 * result is written and read through the typed serializer and deserializer pair, so an arbitrary
 * object can make the round trip. Disposing the stage passes disposal on to the result when that
 * object is itself disposable.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.jackson.TypedDeserializer;
import de.obvara.tools.jackson.TypedSerializer;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The conversation has a result.
 */
@ApiModel(description = "@apidoc/model/DtoResultStage.md")
@ServiceParam
public class DtoResultStage extends DtoReplyStage implements IDisposable {

	/**
	 * The discriminator for identifying the type
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Result";

	@ApiModelProperty(dataType = "de.obvara.tools.jackson.DtoTypedObject", value = "The conversation result object. This is serialized using a 'typed wrapper'.")
	@JsonDeserialize(using = TypedDeserializer.class)
	@JsonSerialize(using = TypedSerializer.class)
	private Object result;

	public DtoResultStage() {
		super(SCHEME);
	}

	public DtoResultStage(Object result) {
		super(SCHEME);
		this.result = result;
	}

	/**
	 * A result that is not IDisposable, including null, is left untouched, because instanceof is
	 * false for null.
	 */
	@Override
	public void dispose() {
		if (getResult() instanceof IDisposable) {
			((IDisposable) getResult()).dispose();
		}
	}

	public Object getResult() {
		return result;
	}

	/**
	 * Returns false whether or not dispose has run.
	 */
	public boolean isDisposed() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	public void setResult(Object result) {
		this.result = result;
	}

}
