// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class ItemToBeProcessed.
package de.bdr.signme.api.v2.gen;

/**
 * An item to be signed in a signature process.
 */
public class ItemToBeProcessed {

	private String name;

	private byte[] content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
