/*
 * A mutable bean holding one card key mechanism: its operation, the algorithm reference or id, the
 * hash and encoding algorithm names, and the security environment. It is created through the
 * no-argument constructor, filled through its setters and read through the IMechanism getters.
 * Fields that were never set stay null, or -1 for the two int fields.
 */
package de.obvara.security.smartcard.model;

/**
 * A configurable {@link IMechanism}.
 */
public class Mechanism implements IMechanism {

	private String algorithmId;

	/**
	 * Starts at -1, the interface's value for no algorithm reference, so an unset mechanism
	 * reports none.
	 */
	private int algorithmRef = -1;

	private String hashAlgorithmNames;

	private String id;

	private String inputEncodingAlgorithmName;

	private String operation;

	private String outputEncodingAlgorithmName;

	/**
	 * Starts at -1, the value for no security environment to restore.
	 */
	private int securityEnvironment = -1;

	public Mechanism() {
		super();
	}

	@Override
	public String getAlgorithmId() {
		return algorithmId;
	}

	@Override
	public int getAlgorithmRef() {
		return algorithmRef;
	}

	@Override
	public String getHashAlgorithmNames() {
		return hashAlgorithmNames;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getInputEncodingAlgorithmName() {
		return inputEncodingAlgorithmName;
	}

	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public String getOutputEncodingAlgorithmName() {
		return outputEncodingAlgorithmName;
	}

	@Override
	public int getSecurityEnvironment() {
		return securityEnvironment;
	}

	public void setAlgorithmId(String algorithmId) {
		this.algorithmId = algorithmId;
	}

	public void setAlgorithmRef(int algorithmRef) {
		this.algorithmRef = algorithmRef;
	}

	public void setHashAlgorithmNames(String hashAlgorithmNames) {
		this.hashAlgorithmNames = hashAlgorithmNames;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInputEncodingAlgorithmName(String inputEncodingAlgorithmName) {
		this.inputEncodingAlgorithmName = inputEncodingAlgorithmName;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setOutputEncodingAlgorithmName(String outputEncodingAlgorithmName) {
		this.outputEncodingAlgorithmName = outputEncodingAlgorithmName;
	}

	public void setSecurityEnvironment(int securityEnvironment) {
		this.securityEnvironment = securityEnvironment;
	}

	@Override
	public String toString() {
		// Shows only the id and the operation, for example Mechanism[sig1,sign]; null fields print
		// as null.
		return "Mechanism[" + id + "," + operation + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
