package debuglog;

public class XsRestriction {

	/**
	 * JAVA Representation of an xs:restriction of the XS: its base type.
	 */

	private String base;

	public void setBase (String base) {

		this.base = base;
	}

	public String getBase () {

		return base;
	}
} // End of Class.
