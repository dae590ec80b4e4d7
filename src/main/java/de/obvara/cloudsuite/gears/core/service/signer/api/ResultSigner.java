/*
 * Result of a signer flow, which GearsSigner receives through a promise; it uses only the first
 * entry of the signatures list as the signature container. Unknown JSON properties are ignored
 * when a result is read.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ServiceParam
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel(description = "@apidoc/model/ResultSigner.md")
public class ResultSigner extends ResultCommon {

	/**
	 * Starts as an empty list, so a fresh instance returns null here only if the setter was given
	 * null.
	 */
	@ApiModelProperty(value = "@apidoc/model/ResultSigner.documentNames.md")
	private List<String> documentNames = new ArrayList<>();

	/**
	 * Has no default and stays null until set; GearsSigner.basicSign streams this list without a
	 * null check, so it must be set before the result reaches it.
	 */
	@ApiModelProperty(value = "@apidoc/model/ResultSigner.signatures.md")
	private List<TransportDocument> signatures;

	public ResultSigner() {
	}

	public List<String> getDocumentNames() {
		return documentNames;
	}

	public List<TransportDocument> getSignatures() {
		return signatures;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

	public void setSignatures(List<TransportDocument> signatures) {
		this.signatures = signatures;
	}
}
