/*
 * Holds one element of a schema as plain data: its name, its type, lists of child elements,
 * attributes and enumeration values, and a flag for whether children are allowed.
 */
package debuglog;

import java.util.ArrayList;

public class XsElement {
	
	/**
	 * This class will help create a JAVA Representation of the
	 * XS.
	 */

	private ArrayList children = new ArrayList();
	private ArrayList attributes=new ArrayList();
	private boolean childrenAllowed = false;
	private String name;
	private String type;
	private ArrayList enumr = new ArrayList();
	
	/**
	 * Stores the given list itself, so later changes the caller makes to it show here; the lists
	 * start empty, but a setter can replace one with null.
	 */
	public void setChildren (ArrayList ls) {
		
		children = ls;
	}
	
	/**
	 * Sets the flag despite its name; the overload with no arguments reads it.
	 */
	public void  isChildrenAllowed (boolean val) {
		
		childrenAllowed= val;
		
	}
	
	public boolean isChildrenAllowed () {
		
		return childrenAllowed;
	}
	
	public ArrayList getChildren(){
		
		return children;
	}
	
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
	
	public void setAttribute(ArrayList attr) {

		attributes=attr;
	}
	
	public ArrayList getAttribute() {
		
		return attributes;
	}
	public void setEnumr(ArrayList enumr) {
		
		this.enumr = enumr;
	}
	
	public ArrayList getEnumr () {
		
		return enumr;
	}
} // End of Class.
