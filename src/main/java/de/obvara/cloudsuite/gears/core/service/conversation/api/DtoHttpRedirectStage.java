/*
 * Reply stage that hands the user over to another application by URL, optionally opening it in a
 * window described by name and specs. The no-argument constructor fixes the scheme to SCHEME, and
 * the two-argument constructor calls it first through this(). Error, cancel and result stages
 * override isFinal, but this class does not, so it stays non-final and the conversation can go on
 * after the redirect.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The stage for handing over the control of user experience to another
 * application via an HTTP redirect.
 */
@ApiModel(description = "@apidoc/model/DtoHttpRedirectStage.md")
@ServiceParam
public class DtoHttpRedirectStage extends DtoReplyStage {

	/**
	 * The discriminator for identifying the type
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect";

	@ApiModelProperty("Flag if the target application is re-entering the calling application.\r\n"
			+ "true: The target application will terminate without directly informing the "
			+ "calling application.\r\n"
			+ "false: The target application supports a \"callback\" at the end of execution.\r\n")
	private boolean outOfBand;

	@ApiModelProperty("The URL to redirect to.")
	private String url;

	/**
	 * Left out of the JSON when null, as specs is, so a plain redirect carries only url and
	 * outOfBand besides the base fields.
	 */
	@ApiModelProperty("The \"name\" property of a window that will be "
			+ "opened via JavaScript (see \"window.open\" JavaScript "
			+ "reference)")
	@JsonInclude(Include.NON_NULL)
	private String name;

	@ApiModelProperty("The specs that should be used for opening a window "
			+ "via JavaScript (see \"window.open\" JavaScript reference)")
	@JsonInclude(Include.NON_NULL)
	private String specs;

	public DtoHttpRedirectStage() {
		super(SCHEME);
	}

	/**
	 * this() sets the scheme before url and the flag are filled in; name and specs stay null until
	 * their setters are called.
	 */
	public DtoHttpRedirectStage(String url, boolean outOfBand) {
		this();
		this.outOfBand = outOfBand;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getSpecs() {
		return specs;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOutOfBand() {
		return outOfBand;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOutOfBand(boolean outOfBand) {
		this.outOfBand = outOfBand;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
