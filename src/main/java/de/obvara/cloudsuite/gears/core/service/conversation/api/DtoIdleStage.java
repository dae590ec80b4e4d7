package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;

/**
 * A reply stage denoting that the conversation is idle.
 */
@ApiModel(description = "@apidoc/model/DtoIdleStage.md")
@ServiceParam
public class DtoIdleStage extends DtoReplyStage {

	/**
	 * The discriminator for identifying the type
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Idle";

	/**
	 * Carries only scheme and id; an idle stage is not final, so the conversation goes on.
	 */
	public DtoIdleStage() {
		super(SCHEME);
	}

}
