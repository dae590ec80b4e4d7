/*
 * Names a credential scope by a spec object and an optional prompt. Equality and hash code use
 * both, so two scopes with equal specs but different prompts are different keys.
 */
package de.obvara.tools.authenticate;

import java.util.Objects;

/**
 * A scope named by a credential description (for example a {@link UserPasswordCredentialSpec})
 * and a prompt.
 */
public class GenericCredentialScope implements ICredentialScope {

	private final Object spec;

	/**
	 * Because the prompt takes part in equals and hashCode, set it before the scope is used as a
	 * hash key.
	 */
	private String prompt;

	public GenericCredentialScope(Object spec) {
		this.spec = spec;
	}

	@Override
	public String getPrompt() {
		return prompt;
	}

	public Object getSpec() {
		return spec;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GenericCredentialScope)) {
			return false;
		}
		GenericCredentialScope other = (GenericCredentialScope) obj;
		return Objects.equals(spec, other.spec) && Objects.equals(prompt, other.prompt);
	}

	@Override
	public int hashCode() {
		return Objects.hash(spec, prompt);
	}
}
