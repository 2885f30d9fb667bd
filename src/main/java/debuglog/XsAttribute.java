package debuglog;

import java.util.ArrayList;

public class XsAttribute {

	/**
	 * JAVA Representation of an xs:attribute of the XS, with the
	 * enumerations of its restriction.
	 */

	private String name;
	private String type;
	private ArrayList enumr = new ArrayList();

	public void setName (String name) {

		this.name = name;
	}

	public String getName () {

		return name;
	}

	public void setType(String type) {

		this.type = type;
	}

	public String getType () {

		return type;
	}

	public void setEnumr(ArrayList enumr) {

		this.enumr = enumr;
	}

	public ArrayList getEnumr () {

		return enumr;
	}
} // End of Class.
