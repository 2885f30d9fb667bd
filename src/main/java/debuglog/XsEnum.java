package debuglog;

public class XsEnum {

	/**
	 * JAVA Representation of an xs:enumeration of the XS.
	 */

	private String val;

	public void setVal (String val) {

		this.val = val;
	}

	public String getVal () {

		return val;
	}
} // End of Class.
