package debuglog;

import java.io.Serializable;
import java.util.ArrayList;

/*\
|                                                                                                *|
|  Class Name: ModuleParams                                                                      *|
|                                                                                                *|
|  DESCRIPTION: ModuleParams holds the trace types that should be printed for a particular       *|
|                module and also the trace depth of this module.                                 *|
|                                                                                                *|
\*/
public class ModuleParams implements Serializable {
	/**
	 * Serialized inside the module table stored in preferences, so elements must be serializable;
	 * the XML reader fills it with trimmed, upper-cased strings.
	 */
	private ArrayList severity = new ArrayList();
	/*Trace types that should be printed for this module*/
	
	private int depth;
	/*Depth to which tracing is enabled for this module*/

	public ModuleParams(){ /*Default constructor*/}

	/**
	 * The list is kept by reference, not copied, and getSeverity returns that same list.
	 */
	public ModuleParams(ArrayList severity, int depth){ /*Constructor to initialise the fields*/
		this.severity= severity;
		this.depth=depth;
	}
	
	/*Getter and Setter methods*/
	public ArrayList getSeverity(){
		return severity; /*Returns the trace type */
	}

	public int getDepth(){
		return depth; /*Returns the depth*/
	}

	public void setSeverity(ArrayList severity){
		this.severity= severity; /*Sets the tracetypes*/
	}

	public void setDepth(int depth){
		this.depth= depth; /*sets the depth*/
	}
}
