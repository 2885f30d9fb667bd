package debuglog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*\
|                                                                                                *|
|  Class Name: TraceConfigurator                                                                 *|
|                                                                                                *|
|  DESCRIPTION: TraceConfigurator class which reads the configuration file (or the preferences)  *|
|                into private fields and provides functionality to change the configuration.    *|
|                All the fields could be viewed and modified through their getters and setters. *|
|                                                                                                *|
\*/

public class TraceConfigurator {

	/*Configuration fields */
	private double logFileSizeInMB = 0;
	/**
	 * Set from the XML oem tag or by writeCfgToPreference; readCfgFromPreference does not set it.
	 */
	private String oem = null;
	/**
	 * Set from XML only when the text names an existing directory.
	 */
	private String logFileLocation=null;
	/**
	 * One of the three save constants, or null when the text matched none.
	 */
	private String saveType=null;
	/**
	 * Keys are trimmed, upper-cased module names; values are ModuleParams.
	 */
	private Hashtable modulesSpec = new Hashtable();
	private ArrayList msmObjects = new ArrayList();
	private TraceInfo traceinfo = null;
	/**
	 * The last parsed tree; parseXML reads this field, so it must be set first.
	 */
	private Document doc = null;
	/**
	 * Built from the backup element or read from preferences; writeCfgToPreference stores this
	 * field.
	 */
	private Backup logbackup = null;
	/**
	 * True only when the featureEnable tag, or its stored preference, reads "true" in any case.
	 */
	public boolean featureEnable = false;
	
	
	/*\
    |                                                                                              *|
    |  Function: TraceConfigurator(TraceInfo)                                                      *|
    |  Description: Constructor, taking name ,version and description information.                 *|
    |  Parameters:                                                                                 *|
    |    traceinfo - name , decription, version information of trace parser.                       *|
    |  Return Value: none                                                                          *|
    |                                                                                              *|
    \*/
	protected TraceConfigurator(TraceInfo traceinfo){
		/*Sets the traceinfo fields and calls the reading the xml configuration file*/
		this.traceinfo = traceinfo;
		// Parse failures are logged, not thrown, so construction completes even for a missing or
		// invalid file.
		readConfigurationXml();
		
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: TraceConfigurator(TraceInfo,String,String)                                        *|
    |  Description: Constructor, same as the above one, takes extra parameters that tell whether   *|
    |                to read from xml or preference                                                *|
    |  Parameters:                                                                                 *|
    |    traceinfo - name , decription, version information of trace parser.                       *|
    |    readType - READ_FROM_PREFERENCE to read from the preferences, otherwise from xml          *|
    |    oem - oem id of the preference node                                                       *|
    |  Return Value: none                                                                          *|
    |                                                                                              *|
    \*/
	
	public TraceConfigurator(TraceInfo traceinfo,String readType, String oem){
		/*Reads from the preferences or sets the traceinfo fields and reads the xml configuration file*/
		if(readType.equals(TraceConstants.READ_FROM_PREFERENCE))
			readCfgFromPreference(oem);
		else{
			// Reached for any readType other than READ_FROM_PREFERENCE; in this constructor
			// traceinfo is set only on this path, and readType must not be null.
			this.traceinfo = traceinfo;
			readConfigurationXml();
		}
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: readConfigurationXml                                                              *|
    |  Description: Function to call the parse tags                                                *|
    |  Parameters:                                                                                 *|
    |  Return Value: none                                                                          *|
    |                                                                                              *|
    \*/
	public void readConfigurationXml(){
		/*Calls the parseAllTags method which reads, validates and parses the configuration file.*/
		parseAllTags();
	}
	
	/*\
    |                                                                                              *|
    |  Function: parseAllTags                                                                      *|
    |  Description: It parses all tags , after reading the xml files and validates it against the  *|
    |                debugschema file. When both read and validated then it parses the elements and*|
    |                writes it to private fields                                                   *|
    |  Parameters:                                                                                 *|
    |  Return Value: none                                                                          *|
    |                                                                                              *|
    \*/
	private void parseAllTags(){
		// Reads the configuration file relative to the working directory, checks it against the
		// schema file, and only then copies values into fields. Failures are logged, never thrown.
		try {
			/*Creates DocumentBuilderFactory using newInstance */
			DocumentBuilderFactory factory =
			    DocumentBuilderFactory.newInstance();
			/*Sets the schema language used for validation */
			
			factory.setAttribute(TraceConstants.JAXP_SCHEMA_LANGUAGE, TraceConstants.W3C_XML_SCHEMA);
			/*Sets the namespace aware and the validation to true*/
			factory.setNamespaceAware(true);
			// With these settings the parser validates against the schema the document names;
			// validateXML repeats the check against the local schema file before any field is set.
			factory.setValidating(true);
			/*External entities are not resolved*/
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Each setFeature throws ParserConfigurationException when the parser lacks that
			// feature.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			/*Creates DocumentBuilder using newDocumentBuilder */
			DocumentBuilder parser = factory.newDocumentBuilder();
			// Kept in the field because parseXML reads doc from there rather than taking a
			// parameter.
			doc = parser.parse(new File(TraceConstants.xmlFileName));
			/*Calls the validateXml to check whether the read file is valid.*/
			if(validateXML(doc))
				/*If it is valid then call the parseXML to parse the tags as we read and set to private fields*/
				parseXML();
		} catch (ParserConfigurationException e) {
			// Only ParserConfigurationException, from setFeature or newDocumentBuilder, lands
			// here; I/O and parse errors take the general catch below.
			TraceManager.createErrorFile("Error while parsing the file"); /*If fails this will cause an exception and catch block will catch it*/
		}
		catch(Exception e){
			TraceManager.createErrorFile("Could not parse the file..."); /*If fails this will cause an exception and catch block will catch it*/
		}
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: validateXML(Document)                                                             *|
    |  Description: Validates the given document against the defined schema file                  *|
    |  Parameters:                                                                                 *|
    |    doc - Document that should be validated.                                                  *|
    |  Return Value: boolean - true if the document is valid, otherwise false                     *|
    |                                                                                              *|
    \*/
	private boolean validateXML(Document doc) {
		// True only when the schema file loads and the tree passes; every failure is logged and
		// returns false, so parseXML is skipped and fields keep their values.
		try {
			/*First it uses SchemaFactory to create a new instance of debugschema file.*/ 
			SchemaFactory schemaFactory = SchemaFactory
			.newInstance(TraceConstants.W3C_XML_SCHEMA);
			// The schema file is loaded again on every call and resolves against the working
			// directory.
			Schema schemaXSD = schemaFactory.newSchema(new File(TraceConstants.schemaSource));
			/*Creates new validator and call the validate function.*/ 
			Validator validator = schemaXSD.newValidator();
			
			// Validates the tree already in memory, so the file is not read a second time.
			validator.validate(new DOMSource(doc));
			return true;
		} catch (SAXException e) {
			TraceManager.createErrorFile("Error while parsing....please check schema file against xml file");
			TraceManager.createErrorFile(e.toString()); /*If XML file doesnt match schema file it catches the exception*/
		} catch (IOException e) {
			TraceManager.createErrorFile("Error while reading the file"); /*When it doesnt read from the file it catches the exception*/
		} 
		catch(Exception e){
			TraceManager.createErrorFile("TraceLogger parsing error..."); /*Any other error while validating*/
		}
		return false;
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: parseXML                                                                          *|
    |  Description: It parses the Document to extract all the XMl tags and stores them in private  *|
    |                fields                                                                        *|
    |  Parameters:                                                                                 *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	private void parseXML(){  /*Parses the XML document passed*/
		// Each tag is read from its first occurrence. A missing tag makes item(0) null; the
		// exception is caught below, and every field after that tag keeps its earlier value.
		try{ 
			NodeList features, oems, logfilesizeinmb, logfilelocation, savetype,msmobjects, modules,backup;/*fetchs all tags given */
			NodeList allmsmobjects;
			Node msmobject,module,dobackup;
			
			// Merges adjacent text nodes so each child list holds one text node per run.
			doc.getDocumentElement().normalize();
			features=doc.getElementsByTagName(TraceConstants.featureEnable);
			if(features!=null){
				// parseBoolean is true only for "true" in any case; other text, including
				// surrounding spaces, gives false.
				featureEnable = Boolean.parseBoolean(features.item(0).getTextContent());
			}
			doc.getDocumentElement().normalize();
			oems=doc.getElementsByTagName(TraceConstants.oem);
			if(oems!=null){
				// Stored as written, without trimming.
				oem=oems.item(0).getTextContent();
			}
			logfilesizeinmb=doc.getElementsByTagName(TraceConstants.STR_LOGSIZE);
			if(logfilesizeinmb!=null){
				// parseDouble ignores surrounding whitespace, so " 2.5 " gives 2.5; non-numeric
				// text throws and ends parsing here.
				logFileSizeInMB = Double.parseDouble(logfilesizeinmb.item(0).getTextContent());
			}
			
			logfilelocation=doc.getElementsByTagName(TraceConstants.STR_LOGLOC);
			// A path that is not an existing directory leaves the field as it was, which is null
			// on the first parse.
			if(logfilelocation!=null ){
				/*The given file location is only taken when it is a valid directory*/
				if(new File(logfilelocation.item(0).getTextContent()).isDirectory())
					this.logFileLocation=logfilelocation.item(0).getTextContent();
			}
			
			savetype=doc.getElementsByTagName(TraceConstants.STR_SAVTYP);
			if(savetype!=null){
				// Example: " xml " becomes "XML". Text matching no save type sets saveType to null
				// instead of keeping the old value.
				saveType=detSavType(savetype.item(0).getTextContent().toUpperCase().trim());
			}
			msmobjects=doc.getElementsByTagName(TraceConstants.STR_MSMOBJ);
			if(msmobjects!=null){
				// Only the first msmobjects element is read; whitespace text nodes and other
				// children are skipped by the name check below. A reparse starts a new list.
				msmObjects = new ArrayList();
				allmsmobjects=msmobjects.item(0).getChildNodes();
				if(allmsmobjects!=null){
					for(int i1=0;i1<allmsmobjects.getLength();i1++){
						msmobject=allmsmobjects.item(i1);
						if(msmobject!=null && msmobject.getNodeName().equals(TraceConstants.STR_MSMOBJ_OBJ))
							addMSMObjects(msmobject.getTextContent());
					}
					
				}
			}
			// Matches module elements anywhere in the document, not only directly under the root.
			modules=doc.getElementsByTagName(TraceConstants.STR_MODULE);
			if(modules!=null){
				// A reparse starts a new table, so modules no longer in the file are dropped.
				modulesSpec = new Hashtable();
				for(int i1=0;i1<modules.getLength();i1++){
					module=modules.item(i1);
					// A module without a name attribute throws and stops parsing of later modules
					// and the backup tag.
					createModule(module);
				}
			}
			
			backup=doc.getElementsByTagName(TraceConstants.STR_BACKUP);
			if(backup!=null){
				dobackup=backup.item(0);
				// Both attributes are required; a missing one throws before logbackup is replaced.
				// Type is true only for the text "true" in any case.
				logbackup = new Backup(Boolean.parseBoolean(dobackup.getAttributes().getNamedItem(TraceConstants.STR_BACKUP_TYPE).getTextContent()),
							dobackup.getAttributes().getNamedItem(TraceConstants.STR_BACKUP_LOCATION).getTextContent());
			}
			
		}catch(Exception e){
			// Only the exception text is logged; fields set before the failure keep their new
			// values.
			TraceManager.createErrorFile(e.toString());
		}
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: detSavType                                                                        *|
    |  Description: Determines the savetype(XML,TEXT,CONSOLE)                                     *|
    |  Parameters:                                                                                 *|
    |    str - save type                                                                           *|
    |  Return Value: String - the save type or null if unknown                                     *|
    |                                                                                              *|
    \*/
	private String detSavType(String str){
		// Trims and upper-cases again, so callers need not; for example " Text " gives "TEXT". The
		// result is always one of the three constants or null.
		if(str.trim().toUpperCase().equals(TraceConstants.SAVEXML))
			return TraceConstants.SAVEXML; /*Returns XML type*/
		else if(str.trim().toUpperCase().equals(TraceConstants.SAVETEXT))
			return TraceConstants.SAVETEXT; /*Returns TEXT */
		else if(str.trim().toUpperCase().equals(TraceConstants.WRITECONSOLE))
			return TraceConstants.WRITECONSOLE; /*Returns CONSOLE*/
		else return null; /*Else it returns null */
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: addMSMObjects                                                                     *|
    |  Description: Adds MSM objects for which we should to print                                  *|
    |  Parameters:                                                                                 *|
    |    java.lang.String - obj                                                                    *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	private void addMSMObjects(String obj){
		
		// Null is skipped; names are trimmed and upper-cased, so " abc " is stored as "ABC".
		// Repeated names are all kept.
		if(obj!=null){
			obj=obj.toUpperCase().trim();
			msmObjects.add(obj); /*adds to the arraylist for each MSM object entered*/
		}
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: createModule                                                                      *|
    |  Description: It creates modulesParams class seperately for each module                      *|
    |  Parameters:                                                                                 *|
    |    Node - Moudle tag the child nodes which contains interested fields                        *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	private void createModule(Node module){
		// One ModuleParams per module element; depth stays 0 when no depth child exists.
		ModuleParams param = new ModuleParams();
		ArrayList tracetypes =new ArrayList();
		Node child;
		NodeList allchilds=module.getChildNodes(); /*Gets all the child nodes*/
		if(allchilds!=null){
			for(int i=0;i<allchilds.getLength();i++) {
				// Depth text is not trimmed, so it must be a bare integer such as "3"; spaces or
				// other text throw and end parsing of the remaining modules and the backup tag.
				// With several depth children the last one wins.
				child=allchilds.item(i); /*Retrieves each childnode in succession */
				/*If node in the child is depth then asigns it to param variable using setDepth()*/
				if(child!=null && child.getNodeName().equals(TraceConstants.STR_MODULE_DEPTH))
					param.setDepth(new Integer(child.getTextContent()));
				/*If node in child is tracetype then adds it to tracetypes*/
				if(child!=null && child.getNodeName().equals(TraceConstants.STR_MODULE_TRACETYPE))
					tracetypes.add(child.getTextContent().trim().toUpperCase());
			}
		}
		
		// The list is empty when the module has no tracetype child. The name key is trimmed and
		// upper-cased, so "io" and " IO " share one entry and the later module replaces the
		// earlier one.
		param.setSeverity(tracetypes);
		/*Puts the filled params class into the Hashtable*/
		modulesSpec.put(module.getAttributes().getNamedItem(TraceConstants.STR_MODULE_NAME).getTextContent().trim().toUpperCase(),param);
	}




	/*\
    |                                                                                              *|
    |  Function: writeConfigurationXml                                                             *|
    |  Description: This writes the configuration specified by user into the configuration file,   *|
    |                using the createDocument(), and parses it again                               *|
    |  Parameters:                                                                                 *|
    |    int - oem, logsize                                                                        *|
    |    java.lang.String - location and savetype                                                  *|
    |    Backup - bck                                                                              *|
    |    ArrayList - objs                                                                          *|
    |    Hashtable - allModules                                                                    *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void writeConfigurationXml(int oem ,int logsize ,String location,String type,Backup bck,ArrayList objs,Hashtable allModules	){
		
		// Writing comes before reparsing so fields are refreshed from the file just written.
		// Example: logsize 5 is written as "5" and read back as 5.0. If the written file fails
		// validation, fields keep their earlier values. When createDocument fails (null), the
		// existing file is left as it is.
		Document written = createDocument(oem, logsize, location, type, bck, objs, allModules); /*All settings are noted in a document*/
		if(written != null)
			writeXmlFile(written,TraceConstants.xmlFileName);
		parseAllTags(); /*Calls parseAllTags()*/
		
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: getLogFileSizeInMB                                                                *|
    |  Description: Returns the logFileSizeInMB                                                    *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: double                                                                        *|
    |                                                                                              *|
    \*/
	public double getLogFileSizeInMB() {
		return logFileSizeInMB;
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: setLogFileSizeInMB                                                                *|
    |  Description: Sets the given logFileSizeInMB                                                 *|
    |  Parameters:                                                                                 *|
    |    int logFileSizeInMB                                                                       *|
    |  Return Value: void                                                                          *|
    |                                                                                              *|
    \*/
	public void setLogFileSizeInMB(int logFileSizeInMB) {
		// Takes an int though the field is a double, so fractional sizes come only from the XML or
		// preferences.
		this.logFileSizeInMB = logFileSizeInMB;
	}
	/* The above methods get and set logFileSizeInMB */
	
	
	/*\
    |                                                                                              *|
    |  Function: getSaveType                                                                       *|
    |  Description: Returns the save type.                                                         *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: String                                                                        *|
    |                                                                                              *|
    \*/
	
	public String getSaveType() {
		return saveType;
	}
	
	/*\
    |                                                                                              *|
    |  Function: setSaveType                                                                       *|
    |  Description: Sets the given saveType                                                        *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void setSaveType(String saveType) {
		// No check against the three save constants here, unlike the XML path.
		this.saveType = saveType;
	}
	/* The above two methods get and set the savetype */
	
	
	/*\
    |                                                                                              *|
    |  Function: getLogFileLocation                                                                *|
    |  Description: Returns the log file location.                                                 *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: String                                                                        *|
    |                                                                                              *|
    \*/
	
	public String getLogFileLocation() {
		return logFileLocation;
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: setLogFileLocation                                                                *|
    |  Description: Sets the log file location.                                                    *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void setLogFileLocation(String logFileLocation) {
		// No directory check here, unlike the XML path.
		this.logFileLocation = logFileLocation;
	}
	/* The above 2 methods do get and set for logfilelocation*/ 
	
	
	/*\
    |                                                                                              *|
    |  Function: setModules                                                                        *|
    |  Description: The following set of methods set and get the module specification for each module *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void setModules(Hashtable modules){
		// Keeps the caller's table by reference; later changes to it show here.
		modulesSpec=modules; /*Sets the module specification specified*/
	}

	public Hashtable getModules(){
		// Returns the live table, not a copy.
		return modulesSpec; /*Returns the module specification*/
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: setMsmObjects                                                                     *|
    |  Description: The following methods set and get MSM Objects                                  *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void setMsmObjects(ArrayList msmObjects){
		// Keeps the caller's list by reference.
		this.msmObjects=msmObjects; /*Sets MSM  specification specified*/
	}

	public ArrayList getMsmObjects(){
		// Returns the live list, not a copy.
		return msmObjects; /*Returns the MSM specification*/
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: readCfgFromPreference                                                             *|
    |  Description: Reads the preferences information                                              *|
    |  Parameters:                                                                                 *|
    |    java.lang.String oem - oem id of the preference node                                      *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void readCfgFromPreference(String oem){
		// A missing key yields "" and parseDouble throws here, outside the try, so the exception
		// reaches the caller, including the preference constructor.
		logFileSizeInMB=Double.parseDouble(get(oem,TraceConstants.STR_LOGSIZE));
		// Taken as stored: no directory check here.
		logFileLocation= get(oem,TraceConstants.STR_LOGLOC);
		// Taken as stored: not checked against the save constants.
		saveType= get(oem,TraceConstants.STR_SAVTYP);
		featureEnable= Boolean.parseBoolean(get(oem,TraceConstants.featureEnable));
		try {
			// Each value was written as its own object stream, so each needs a fresh
			// ObjectInputStream. A missing key yields null and the read throws, leaving this and
			// later fields unchanged.
			ByteArrayInputStream bais=new ByteArrayInputStream(getByteArray(oem,TraceConstants.STR_MSMOBJ));
			ObjectInputStream ois=new ObjectInputStream(bais);
			// Each cast must match the type writeCfgToPreference stored under that key, or a
			// ClassCastException ends the read.
			msmObjects = (ArrayList) ois.readObject();
			bais=new ByteArrayInputStream(getByteArray(oem,TraceConstants.STR_MODULE));
			ois=new ObjectInputStream(bais);
			modulesSpec= (Hashtable) ois.readObject();
			bais=new ByteArrayInputStream(getByteArray(oem,TraceConstants.STR_BACKUP));
			ois=new ObjectInputStream(bais);
			// Read last, so a failure on either earlier key leaves logbackup unchanged.
			logbackup = (Backup)ois.readObject();

		} catch (Exception e) {
			TraceManager.createErrorFile(e.toString());
		}
		
	}
	
	
	/*\
    |                                                                                              *|
    |  Function: writeCfgToPreference                                                              *|
    |  Description: Writes to the preferences information                                          *|
    |  Parameters:                                                                                 *|
    |    java.lang.String oem,long logFileSizeInMB,java.lang.String logFileLocation,               *|
    |    java.lang.String saveType,Hashtable module,ArrayList msmObjects                           *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	public void writeCfgToPreference(String oem,long logFileSizeInMB,String logFileLocation,
			String saveType, Hashtable module,ArrayList msmObjects){
		/*Sets the parameters into preference*/
		this.oem=oem;
		set(oem,TraceConstants.STR_LOGSIZE,String.valueOf(logFileSizeInMB));
		set(oem, TraceConstants.STR_LOGLOC,logFileLocation);
		set(oem, TraceConstants.STR_SAVTYP,saveType);
		// Like logbackup below, the current featureEnable field is stored, not a parameter.
		set(oem, TraceConstants.featureEnable,String.valueOf(featureEnable));
		
		// Keys match those readCfgFromPreference reads, and each cast there must match the type
		// written here.
		try {
			/*Each object is serialized into its own stream so it can be read back separately*/
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			ObjectOutputStream oos=new ObjectOutputStream(baos);
			oos.writeObject(msmObjects);
			set(oem, TraceConstants.STR_MSMOBJ, baos.toByteArray());
			oos.flush();
			baos=new ByteArrayOutputStream();
			oos=new ObjectOutputStream(baos);
			oos.writeObject(module);
			set(oem, TraceConstants.STR_MODULE, baos.toByteArray());
			oos.flush();
			baos=new ByteArrayOutputStream();
			oos=new ObjectOutputStream(baos);
			// This writes the current logbackup field, not a parameter, so it stores whatever the
			// last XML parse or preference read produced; a null field reads back as null.
			oos.writeObject(logbackup);
			set(oem, TraceConstants.STR_BACKUP, baos.toByteArray());
			
			
		} catch (Exception e) {
			TraceManager.createErrorFile(e.toString());
		}
		
	}
	
	/**
	 * Replaces any existing file at filename; transformer failures are logged, not thrown.
	 */
	public void writeXmlFile(Document doc, String filename) {
		try {
		   // Prepare the DOM document for writing
		   Source source = new DOMSource(doc);
		
		   // Prepare the output file
		   File file = new File(filename);
		   Result result = new StreamResult(file);
		   // Write the DOM document to the file
		   Transformer xformer = TransformerFactory.newInstance().newTransformer();
		   // Indenting adds whitespace text nodes; the readers skip them because they match
		   // children by name.
		   xformer.setOutputProperty(OutputKeys.INDENT,"yes");
		   xformer.transform(source, result);
		  } catch (TransformerConfigurationException e) {
			  TraceManager.createErrorFile(e.toString());
		  } catch (TransformerException e) {
			  TraceManager.createErrorFile(e.toString());
		  }
	}
	
	
	/**
	 * Builds the configuration tree: featureEnable, oem, log size, location, save type, backup,
	 * objects, then one element per module. Returns null after logging if any step throws.
	 */
	private Document createDocument(int oem ,int logsize ,String location,String type,Backup bck,ArrayList objs,Hashtable allModules){
		try {
	        Node n, nc;
	        Element root, e, ec;
	        DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document docu = builder.newDocument();
	         
	         // The root carries the namespace declarations and the schemaLocation hint naming
	         // debugschema.xsd, so the written file points parse-time validation at the same
	         // schema.
	         root = docu.createElement(TraceConstants.ROOT_CONFIG);
	         
	         root.setAttribute("xmlns","http://www.w3schools.com");
	         root.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
	         root.setAttribute("xsi:schemaLocation","http://www.w3schools.com debugschema.xsd");
	         
             
	         // parseXML finds tags by name, so the order of these blocks matters only to the
	         // schema.
	         e = docu.createElement(TraceConstants.featureEnable);
	         e.appendChild(docu.createTextNode(String.valueOf(featureEnable)));
	         root.appendChild(e);

	         e = docu.createElement(TraceConstants.oem);
	         // oem is written as a whole number although the field holds a String.
	         n = docu.createTextNode(String.valueOf(oem));
	         e.appendChild(n);
             root.appendChild(e);
             
             e = docu.createElement(TraceConstants.STR_LOGSIZE);
	         n = docu.createTextNode(String.valueOf(logsize));
	         e.appendChild(n);
             root.appendChild(e);
             
             e = docu.createElement(TraceConstants.STR_LOGLOC);
	         n = docu.createTextNode(location);
	         e.appendChild(n);
             root.appendChild(e);
             
             e = docu.createElement(TraceConstants.STR_SAVTYP);
	         n = docu.createTextNode(type);
	         e.appendChild(n);
             root.appendChild(e);
             
             e = docu.createElement(TraceConstants.STR_BACKUP);
             // bck must not be null; a null one throws here and the method returns null.
             e.setAttribute(TraceConstants.STR_BACKUP_LOCATION,bck.getLoc());
             e.setAttribute(TraceConstants.STR_BACKUP_TYPE,String.valueOf(bck.isBackup()));
             
             root.appendChild(e);
             
	         e = docu.createElement(TraceConstants.STR_MSMOBJ);
                 root.appendChild(e);
	         // Each object must be a String; any other type throws and the method returns null.
	         for(int i=0;i<objs.size();i++){
	        	 ec = docu.createElement(TraceConstants.STR_MSMOBJ_OBJ);
	        	 e.appendChild(ec);
                 nc = docu.createTextNode((String)objs.get(i));
                 ec.appendChild(nc);
	         }
	         e = docu.createElement(TraceConstants.STR_MODULE);
	         for(Enumeration em = allModules.keys(); em.hasMoreElements() ;)
	         {
	        	 Object name = em.nextElement();
	        	 // Keys that are not Strings are skipped; a value that is not a ModuleParams
	        	 // yields a module element carrying only its name.
	        	 if(name instanceof String ){
	        		 Object params = allModules.get(name);
	        		 
	        		 /*Each module gets its own element*/
	        		 e = docu.createElement(TraceConstants.STR_MODULE);
	        		 e.setAttribute(TraceConstants.STR_MODULE_NAME,(String)name);
	
	        		 root.appendChild(e);
	        		 if(params instanceof ModuleParams){
	        			 ModuleParams param=(ModuleParams)params;
	        			 ec = docu.createElement(TraceConstants.STR_MODULE_DEPTH);
	        			 e.appendChild(ec);

	                     // Written as a decimal integer to match the Integer parse on read.
	                     nc = docu.createTextNode(String.valueOf(param.getDepth()));
	                     ec.appendChild(nc);
	                     
	                     ArrayList tracetypes = param.getSeverity();
	                     for(int j=0;j<tracetypes.size();j++){
	        			 ec = docu.createElement(TraceConstants.STR_MODULE_TRACETYPE);
	        			 e.appendChild(ec);

	                     // Written as stored; the reader trims and upper-cases trace types again.
	                     nc = docu.createTextNode((String)tracetypes.get(j));
	                     ec.appendChild(nc);
	                     
	                     }
	        			 
	        		 }
	        	 }
	         }
             docu.appendChild(root);
        return docu;
		
		}catch(Exception we){
			TraceManager.createErrorFile(we.toString());
		}
		return null;
	}


	public Backup getLogbackup() {
		return logbackup;
	}
	/*\
    |                                                                                              *|
    |  Function: getOem                                                                            *|
    |  Description: Gets the OEM specification                                                     *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: String                                                                        *|
    |                                                                                              *|
    \*/
	public String getOem() {
		return oem;
	}
	/*\
    |                                                                                              *|
    |  Function: setOem                                                                            *|
    |  Description: Sets the OEM specification                                                     *|
    |  Parameters:                                                                                 *|
    |                                                                                              *|
    |  Return Value: None                                                                          *|
    |                                                                                              *|
    \*/
	
	public void setOem(String oem) {
		this.oem = oem;
	}
	
	
	/**
	 * node() rejects paths with consecutive slashes or a trailing slash, so an empty id or one
	 * ending in a slash throws; a null id becomes the text "null".
	 */
	private Preferences getNode(String oemId){
		// systemRoot is the tree shared by all users, not the per-user tree.
		return Preferences.systemRoot().node(TraceConstants.VIVALDI_NODE + oemId);
	}

	public void set(String oemId,String key,String val){
		try{
			Preferences userPrefs = getNode(oemId);
			// Preferences.put throws on a null key or value, or a value longer than
			// MAX_VALUE_LENGTH, 8192 characters; the exception is logged and the key keeps its
			// earlier value.
			userPrefs.put(key, val);
		}catch(Exception ex){
			 
			TraceManager.createErrorFile(ex.getMessage());
		}
	}

	public void set(String oemId,String key,byte[] val){
		try{
			Preferences userPrefs = getNode(oemId);
			// putByteArray rejects arrays longer than three quarters of
			// Preferences.MAX_VALUE_LENGTH, 6144 bytes, because the bytes are kept as Base64 text;
			// the exception is logged and the key keeps its earlier value.
			userPrefs.putByteArray(key,val);
		}catch(Exception ex){
			 
			TraceManager.createErrorFile(ex.getMessage());
		}
	}
	
	public String get(String oemId,String key ){
		String val = "";
		try{
			val = get(oemId, key, "");
		}catch(Exception ex){
			 
			TraceManager.createErrorFile(ex.getMessage());
		}
		return val;
	}

	/**
	 * A missing key returns defVal, but a failed read returns "" rather than defVal.
	 */
	public String get(String oemId,String key ,String defVal){
		String val = "";
		try{
			 Preferences userPrefs = getNode(oemId);
	         val = userPrefs.get(key , defVal);
		}catch(Exception ex){
			 
			TraceManager.createErrorFile(ex.getMessage());
		}
		return val;
	}
	/**
	 * Returns null for a missing key, a stored value that is not valid Base64, or any failure.
	 */
	public byte[] getByteArray(String oemId,String key ){
		byte[] temp=null;
		try{
			 Preferences userPrefs = getNode(oemId);
	         temp = userPrefs.getByteArray(key , temp);
		}catch(Exception ex){
			 
			TraceManager.createErrorFile(ex.getMessage());
			return null;
		}
		return temp;
	}
}
