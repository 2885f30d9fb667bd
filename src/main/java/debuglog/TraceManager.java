/*
 * Routes log requests from clients to a TraceWriter, filtering each one by the module and severity
 * set in a TraceConfigurator. Construction reads the configuration into a TraceInfo and builds the
 * writer from its size, location, save type and backup settings. Each log call then checks the
 * save type (text, XML or console), asks checkModuleSeverity whether the module accepts the
 * severity, and hands a timestamped line to the matching writer method. Objects are first turned
 * into text by reflection. Caught failures are appended to a shared error file, which exit closes.
 */
package debuglog;

import Framework.debuglogger.DebugLoggerInterface;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public class TraceManager implements DebugLoggerInterface{
	/**
	 * This class contains definition of log() methods which will be called
	 * by clients to write a String or char array or byte array in the configured
	 * file in the specified location. This class also contains the method called by the
	 * clients to write an object. 
	 */
	private TraceConfigurator cfgxml = null;
	private TraceInfo traceinfo = null;
	private TraceWriter writer = null;
	/**
	 * Shared by every instance and by TraceWriter's calls to createErrorFile; it is opened on the
	 * first error and closed only by exit.
	 */
	protected static PrintWriter fp=null;

	private static String[] allPremitivetypes = {"java.lang.Integer","java.lang.String","java.lang.Boolean",
		"java.lang.Float","java.lang.Double","java.lang.Long"};

	/**
	 * Builds the writer only when the configuration yields a save type; otherwise writer stays
	 * null and log calls write nothing, because they test the same save type first.
	 */
	public TraceManager() {

		traceinfo = new TraceInfo();
		if (traceinfo != null) {
			cfgxml = new TraceConfigurator(traceinfo);
			if(cfgxml != null && cfgxml.getSaveType() != null) {
				writer = new TraceWriter(cfgxml.featureEnable,cfgxml.getLogFileSizeInMB(),
						cfgxml.getLogFileLocation(),cfgxml.getSaveType(),
						cfgxml.getLogbackup());
			} 
		} 
	}


	/**
	 * Passes readType and oem through to the configurator; unlike the no-argument constructor, it
	 * builds the writer even when the save type is null.
	 */
	public TraceManager(String readType,String oem) {

		traceinfo = new TraceInfo();
		if (traceinfo != null) {
			cfgxml = new TraceConfigurator(traceinfo,readType,oem);
			if(cfgxml != null) {
				writer = new TraceWriter(cfgxml.featureEnable,cfgxml.getLogFileSizeInMB(),
						cfgxml.getLogFileLocation(),cfgxml.getSaveType(),
						cfgxml.getLogbackup());
			}
		} 
	}


	public TraceConfigurator getConfigurator () {

		return cfgxml;
	}

	public TraceInfo getInfo () {

		return traceinfo;
	}

	public boolean isFeatureEnable () {

		return cfgxml.featureEnable;
	}

	/**
	 * Log() methods will be called by client to write messages,objects etc.
	 * in the specified file location based on the type of Log configured.
	 * 
	 * Most of the APIs are synchronized.
	 */
	/**
	 * The message is written only if the module is configured with the
	 * given severity.
	 */
	@Override
	public synchronized boolean log(String msg,String module,String severity) {

		// Output reads date + "-----" + msg + "----" + module, for example "Mon ... -----disk
		// full----IO". Any exception, including one from a null module or severity, is caught and
		// sent to the error file; the result is false on every path.
		try {
			if(cfgxml != null && cfgxml.getSaveType() != null) {
				if(cfgxml.getSaveType().equals(TraceConstants.SAVETEXT)){
					if(checkModuleSeverity(module,severity)) {

						writer.writeToTextFile(getLogDateTime() + "-----" + msg +"----"+module);
					}
				} else if(cfgxml.getSaveType().equals(TraceConstants.SAVEXML)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToXmlFile(getLogDateTime(),module,msg);

					}
				}else if(cfgxml.getSaveType().equals(TraceConstants.WRITECONSOLE)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToConsole(getLogDateTime() + "-----" + msg +"----"+module);

					}
				}
			}
		} catch(Exception e) {

			createErrorFile(e.toString());
		}
		return false;
	}

	/**
	 * The module key is upper-cased and trimmed, and so is the severity before the equals test, so
	 * configured severities match only as upper-case strings: module " net " with severity "error"
	 * looks for NET and ERROR. An unknown module or a missing list gives false.
	 */
	private boolean checkModuleSeverity (String module,String severity) {

		ModuleParams md=(ModuleParams)cfgxml.getModules().get(module.toUpperCase().trim());
		
		if(md != null){
			ArrayList list = md.getSeverity();
			if(list != null){
				for(int i = 0;i< list.size();i++){
					if(list.get(i).equals(severity.trim().toUpperCase())){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean log(char[] msg,String module,String severity) {

		try {
			if(cfgxml != null && cfgxml.getSaveType() != null) {
				// Converted once before branching, so all three outputs get the same text.
				String strMsg = new String(msg);
				if(cfgxml.getSaveType().equals(TraceConstants.SAVETEXT)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToTextFile(getLogDateTime() + "-----" + strMsg +"----"+module);

					}
				} else if(cfgxml.getSaveType().equals(TraceConstants.SAVEXML)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToXmlFile(getLogDateTime(),module,strMsg);

					}
				}else if(cfgxml.getSaveType().equals(TraceConstants.WRITECONSOLE)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToConsole(getLogDateTime() + "-----" + strMsg +"----"+module);

					}
				}
			}
		} catch(Exception e) {

			createErrorFile(e.toString());
		}
		return false;

	}

	@Override
	public synchronized boolean log(byte[] msg,String module,String severity) {

		try {
			if(cfgxml != null && cfgxml.getSaveType() != null) {
				// Decoded with the platform default charset.
				String strMsg = new String(msg);
				if(cfgxml.getSaveType().equals(TraceConstants.SAVETEXT)){
					if(checkModuleSeverity(module,severity)) {

						writer.writeToTextFile(getLogDateTime() + "-----" + strMsg +"----"+module);
					}
				} else if(cfgxml.getSaveType().equals(TraceConstants.SAVEXML)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToXmlFile(getLogDateTime(),module,strMsg);

					}
				}else if(cfgxml.getSaveType().equals(TraceConstants.WRITECONSOLE)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToConsole(getLogDateTime() + "-----" + strMsg +"----"+module);

					}
				}
			}
		} catch(Exception e) {

			createErrorFile(e.toString());
		}

		return false;
	}

	@Override
	public synchronized boolean log(Throwable exp,String module,String severity) {

		// These two lines sit outside the try, so exceptions they raise go to the caller rather
		// than to the error file.
		StackTraceElement  [] allStackTrace = exp.getStackTrace();
		int depth = logDepth(module,allStackTrace.length);

		try {
			// The header line goes only to text or console output; in XML mode each frame entry
			// carries the date and module instead.
			if(cfgxml != null && cfgxml.getSaveType() != null) {				
				if(cfgxml.getSaveType().equals(TraceConstants.SAVETEXT)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToTextFile(getLogDateTime() + "-----" +module);
					}
				}else if(cfgxml.getSaveType().equals(TraceConstants.WRITECONSOLE)){
					if(checkModuleSeverity(module,severity)) {
						writer.writeToConsole(getLogDateTime() + "-----" +module);
					}
				}
			}
		} catch(Exception e) {

			createErrorFile(e.toString());
		}

		// depth is -1 for an unknown module, so no frames are written.
		for(int i = 0;i<depth; i++) {
			// Each frame is checked and written on its own, so a failure on one frame is recorded
			// and the loop goes on to the next.
			try {
				if(cfgxml != null && cfgxml.getSaveType() != null) {
					if(cfgxml.getSaveType().equals(TraceConstants.SAVETEXT)){
						if(checkModuleSeverity(module,severity)) {
							writer.writeToTextFile(allStackTrace[i].toString());
						}
					}else if(cfgxml.getSaveType().equals(TraceConstants.SAVEXML)){
						if(checkModuleSeverity(module,severity)) {
							writer.writeToXmlFile(getLogDateTime(),module,allStackTrace[i].toString());
						}
					}else if(cfgxml.getSaveType().equals(TraceConstants.WRITECONSOLE)){
						if(checkModuleSeverity(module,severity)) {
							writer.writeToConsole(allStackTrace[i].toString());
						}

					}
				}
			} catch(Exception e) {

				createErrorFile(e.toString());
			}
		}

		return false;
	}

	private int logDepth (String module,int len) {

		// The key is upper-cased and trimmed, as in checkModuleSeverity; an unknown module gives
		// -1. Depth is capped at the stack length: a depth of 10 with 4 frames gives 4.
		ModuleParams md=(ModuleParams)cfgxml.getModules().get(module.toUpperCase().trim());
		if(md != null){
			int depth = md.getDepth();
			return depth > len ? len :depth;
		}
		return -1;
	}
	/**
	 * To write to the text file the Log Date and time first.
	 */
	private String getLogDateTime() {
		return new Date().toString();
	}

	/**
	 * Logs an Object to Text, XML or console.
	 */
	@Override
	public synchronized boolean logObject (Object obj,String type) {

		// type is matched against the configured object list and is not taken from obj, so the
		// caller decides which configured name an object is logged under.
		if(checkAllowedObj(type)) {
			return logObjects(obj);
		} else {
			return false ;
		}
	}


	/**
	 * To check, whether the passed type is one of the configured
	 * Objects.
	 */
	private boolean checkAllowedObj(String type) {

		// Matching ignores case and surrounding spaces on both sides: " Order " matches "ORDER".
		ArrayList msmObjs = cfgxml.getMsmObjects();

		for(int i=0;i<msmObjs.size();i++) {
			if(((String)msmObjs.get(i)).toUpperCase().trim().equals(type.toUpperCase().trim())) {
				return true;
			}
		} // End Of For Loop.
		return false;
	}


	/**
	 * Method to log any object with no. of embedded objects.
	 * Uses Reflection Classes
	 */
	private synchronized boolean logObjects(Object o) {
		// Builds the class name, a newline, then [e1,e2,...] for arrays or {f1=v1,f2=v2,...} for
		// other objects, with values given by their toString; a null value leaves an empty slot.
		StringBuffer buffer = new StringBuffer();
		Class oClass = o.getClass();         
		buffer.append(oClass.getName());
		buffer.append("\n");
		if (oClass.isArray()) {
			buffer.append("[");
			for (int i = 0; i < Array.getLength(o); i++) {
				if (i > 0) {
					buffer.append(",");
				}
				Object value = Array.get(o, i);
				if (value != null) {
					// A nested array is written as its own entry by the recursive call, and the
					// boolean that call returns is what goes into this buffer.
					buffer.append((value.getClass().isArray())?logObjects(value):value);
				}
			}
			buffer.append("]");
		} else {
			buffer.append("{");
			// Testing the length against this mark puts a comma before every field except the
			// first, across all classes in the hierarchy.
			int fieldsStart = buffer.length();
			// Walks from the runtime class up through each superclass, so inherited, private and
			// static fields are included; the loop ends after Object, whose superclass is null.
			while (oClass != null) {
				Field[] fields = oClass.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					if (buffer.length()>fieldsStart) {
						buffer.append(",");
					}
					fields[i].setAccessible(true);
					buffer.append(fields[i].getName());
					buffer.append("=");
					try {
						Object value = fields[i].get(o);
						if (value != null) {
							buffer.append((value.getClass().isArray())?logObjects(value):value);
						}
					} catch (IllegalAccessException e) {

						createErrorFile(e.toString());
					}
				}
				oClass = oClass.getSuperclass();
			}
			buffer.append("}");
		}

		try {
			// Writer errors turn into false here; the field reading above only records access
			// failures and carries on.
			if(cfgxml.getSaveType().equals(TraceConstants.SAVETEXT)){
				writer.writeToTextFile(buffer.toString());
			} else if(cfgxml.getSaveType().equals(TraceConstants.SAVEXML)){
				writer.writeToXmlFile(getLogDateTime(),o.getClass().getName(),buffer.toString());
			} else if(cfgxml.getSaveType().equals(TraceConstants.WRITECONSOLE)){
				writer.writeToConsole(buffer.toString());
			}
		} catch(Exception e) {
			createErrorFile(e.toString());
			return false;
		}
		return true;
	}   
	
	/**
	 * Static so that TraceWriter reports its own failures through the same writer. PrintWriter
	 * buffers, so lines may reach the file only when it flushes or when exit closes it.
	 */
	protected static void createErrorFile(String str) {
				
		try {
			if(fp == null){
				fp = new PrintWriter(new File(TraceConstants.error_file));
			}
			fp.println(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Closes the shared error writer, which affects every instance.
	 */
	public void exit () {
		
		if(fp != null) {
			fp.close();
		}
	}

} // End Of Class.
