// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class GetIdentityResponse.
package de.bdr.signme.api.v2.gen;

/**
 * An identity: a person or an organization.
 */
public class GetIdentityResponse {

	private Person person;

	private Object organization;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Object getOrganization() {
		return organization;
	}

	public void setOrganization(Object organization) {
		this.organization = organization;
	}
}
