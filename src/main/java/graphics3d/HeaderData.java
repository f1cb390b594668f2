package graphics3d;

/**
 * Object header data.
 */
final class HeaderData
{
	/**
	 * Header fields all start at zero, false or null until they are read.
	 */
	byte versionMajor = 0;
	byte versionMinor = 0;
	boolean hasExternalRefs = false;
	long idHigh = 0;
	long idLow = 0;
	String	name  = null;

	public HeaderData() {}
}
