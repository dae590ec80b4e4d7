/*
 * Non-final reply stage reporting that work is still running, with an optional message, progress
 * figures and a delay before the next acknowledge. work and worked are nullable Floats, so
 * progress can be absent; for example, work 10 and worked 4 describe four tenths done. Fields left
 * null are dropped from the JSON.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "@apidoc/model/DtoProcessingStage.md")
@ServiceParam
public class DtoProcessingStage extends DtoReplyStage {

	private static final int DEFAULT_DELAY = 500;

	/**
	 * The discriminator for identifying the type
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Processing";

	@ApiModelProperty("An optional message indicating processing state")
	@JsonInclude(Include.NON_NULL)
	private String message;

	@ApiModelProperty("An optional value indicating the total amount of work")
	@JsonInclude(Include.NON_NULL)
	private Float work;

	@ApiModelProperty("An optional value indicating the amount of work already done")
	@JsonInclude(Include.NON_NULL)
	private Float worked;

	/**
	 * Starts at DEFAULT_DELAY, which is 500 ms, and has no NON_NULL rule like the other optional
	 * fields, so a sender that never sets it sends 500.
	 */
	@ApiModelProperty("Optional time in millis to wait before another acknowledge")
	private int pollDelay = DEFAULT_DELAY;

	public DtoProcessingStage() {
		super(SCHEME);
	}

	public String getMessage() {
		return message;
	}

	public int getPollDelay() {
		return pollDelay;
	}

	public Float getWork() {
		return work;
	}

	public Float getWorked() {
		return worked;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPollDelay(int pollDelay) {
		this.pollDelay = pollDelay;
	}

	public void setWork(Float work) {
		this.work = work;
	}

	public void setWorked(Float worked) {
		this.worked = worked;
	}

}
