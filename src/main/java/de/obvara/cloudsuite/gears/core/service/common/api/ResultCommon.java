package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the results a flow ends with (the result of a result stage).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ResultCommon {

	protected ResultCommon() {
		super();
	}

}
