/*
 * Result of a viewer flow: the name of the viewed document and a list of artifacts. The list is
 * filled either one entry at a time through addArtifact or replaced as a whole through
 * setArtifacts. Unknown JSON properties are ignored.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ServiceParam
@JsonIgnoreProperties(ignoreUnknown = true)
@ApiModel(description = "@apidoc/model/ResultViewer.md")
public class ResultViewer extends ResultCommon {

	@ApiModelProperty(value = "@apidoc/model/ResultViewer.documentName.md")
	private String documentName;

	/**
	 * Starts empty so addArtifact works on a fresh instance without a prior setArtifacts.
	 */
	@ApiModelProperty(value = "@apidoc/model/ResultViewer.artifacts.md")
	private List<DtoArtifact> artifacts = new ArrayList<>();

	public ResultViewer() {
	}

	/**
	 * Appends to whichever list is current, so after setArtifacts it writes into the list the
	 * caller passed in; if null was set there, this throws.
	 */
	public void addArtifact(DtoArtifact artifact) {
		artifacts.add(artifact);
	}

	public List<DtoArtifact> getArtifacts() {
		return artifacts;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setArtifacts(List<DtoArtifact> artifacts) {
		this.artifacts = artifacts;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

}
