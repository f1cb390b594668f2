package graphics3d;

/**
 * ExternalReference record: the URI of the referenced file.
 */
final class ExternalReferenceData {
	/**
	 * The URI stays null until a value is read into it.
	 */
	String uri = null;

	public ExternalReferenceData() {}
}
