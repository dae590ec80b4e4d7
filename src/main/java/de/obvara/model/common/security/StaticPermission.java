/*
 * Grants access only to a StaticResource whose id equals the stored definition string, and it
 * shares the permission table as rows marked StaticPermission.
 */
package de.obvara.model.common.security;

import de.obvara.aaa.resource.IResource;
import de.obvara.aaa.resource.StaticResource;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("StaticPermission")
public class StaticPermission extends Permission {

	@Column(name = "c_definition", nullable = false)
	private String definition;

	public String getDefinition() {
		return definition;
	}

	public boolean isAccessGranted(IResource resource) {
		if (resource instanceof StaticResource) {
			// The match is exact and case-sensitive: a definition of reports grants a resource
			// with id reports but not one with id Reports. Any other resource type is refused.
			return ((StaticResource) resource).getId().equals(getDefinition());
		}
		return false;
	}

	public void setDefinition(String definition) {
		if (!willChange("definition", null, null)) {
			return;
		}
		this.definition = definition;
	}

}
