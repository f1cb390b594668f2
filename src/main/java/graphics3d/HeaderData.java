package graphics3d;

/**
 * Header object record: version, external reference flag, file sizes and authoring field.
 */
final class HeaderData
{
	/**
	 * Header fields all start at zero, false or null until they are read.
	 */
	byte versionMajor = 0;
	byte versionMinor = 0;
	boolean hasExternalRefs = false;
	/**
	 * Sizes are longs, so values above Integer.MAX_VALUE fit.
	 */
	long totalFileSize = 0;
	long approximateContentSize = 0;
	String	authoringField  = null;

	public HeaderData() {}
}
