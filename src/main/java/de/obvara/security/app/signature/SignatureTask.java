package de.obvara.security.app.signature;

/**
 * Mutable holder for one item to sign; the signature field is filled in after signing.
 */
public class SignatureTask {

    /**
     * Used only by toString, to identify the task in messages.
     */
    public int index;

    /**
     * Bytes to be signed for this task.
     */
    public byte[] data;

	/**
	 * The name that should be used in the signature container for the task,
	 * e.g., a field name within the document or a substitute name like file
	 * name, or UUID.
	 */
    public String name;

	/**
	 * The PKCS#7 or CMS signature to be used for the task.
	 */
    public byte[] signature;

    /**
     * Gives a short label, such as "signature task 3", for logs and errors.
     */
    @Override
    public String toString() {
		return "signature task " + index; //$NON-NLS-1$
    }
}
