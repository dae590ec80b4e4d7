/*
 * Final reply stage that carries the error detail for a conversation that ended in failure. Both
 * constructors fix the scheme to SCHEME, so the type lookup in the reply-stage base class maps the
 * JSON back to this class.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoErrorDetail;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A final reply denoting that the conversation ended with an error.
 */
@ApiModel(description = "@apidoc/model/DtoErrorStage.md")
@ServiceParam
public class DtoErrorStage extends DtoReplyStage {

	/**
	 * The discriminator for identifying the type
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Error";

	@ApiModelProperty("The error detail information")
	private DtoErrorDetail error;

	public DtoErrorStage() {
		super(SCHEME);
	}

	public DtoErrorStage(DtoErrorDetail error) {
		super(SCHEME);
		this.error = error;
	}

	public DtoErrorDetail getError() {
		return error;
	}

	/**
	 * Returns true, so no further stage is expected after an error.
	 */
	@Override
	public boolean isFinal() {
		return true;
	}

	public void setError(DtoErrorDetail error) {
		this.error = error;
	}

}
