package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;

/**
 * This is a special reply denoting that the conversation has been canceled by
 * the user.
 */
@ApiModel(description = "@apidoc/model/DtoCancelStage.md")
@ServiceParam
public class DtoCancelStage extends DtoReplyStage {

	/**
	 * The discriminator for identifying the type
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Cancel";

	/**
	 * Passes the fixed scheme so Jackson can pick this subtype from the "scheme" property when
	 * reading a reply.
	 */
	public DtoCancelStage() {
		super(SCHEME);
	}

	/**
	 * Cancel always ends the conversation.
	 */
	@Override
	public boolean isFinal() {
		return true;
	}

}
