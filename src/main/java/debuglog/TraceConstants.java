/*
 * Names shared across the package: element and attribute names for the configuration file, the
 * save-type values, output and config file names, JAXP and schema URIs, the preference node prefix
 * and the read-mode flags. The configurator uses these tag names both to read the file and to
 * build it again, so a name change alters the file format both ways.
 */
package debuglog;

/*\
|                                                                                                *|
|  Class Name: TraceConstants                                                                    *|
|                                                                                                *|
|  DESCRIPTION:  Contains all the constants.                                                     *|
|                                                                                                *|
\*/

public class TraceConstants {
    
	/*String constants*/
	protected static final String SAVEXML="XML";
	
	/**
	 * detSavType trims and upper-cases the savetype text, then returns SAVEXML, this value or
	 * WRITECONSOLE on a match, else null; e.g. " text " gives TEXT.
	 */
	protected static final String SAVETEXT="TEXT";
	
	protected static final String WRITECONSOLE="CONSOLE";
	
	protected static final String logString = "log";
	
	protected static final String msmlogroot = "MSMLOG";
                                                                  
	protected static final String ROOT_CONFIG = "configurator";

	/**
	 * Written files are reparsed and validated against schemaSource, so these names must agree
	 * with that schema.
	 */
	protected static final String STR_LOGSIZE = "logfilesizeinmb";

	protected static final String  STR_LOGLOC = "logfilelocation";

	protected static final String  STR_SAVTYP = "savetype";

	protected static final String  STR_MSMOBJ = "msmobjects";
      
	/**
	 * Only object children of the first msmobjects element are read; other children are skipped.
	 */
	protected static final String  STR_MSMOBJ_OBJ = "object";

        protected static final String  STR_MODULE = "module";
        
        protected static final String  STR_MODULE_DEPTH = "depth";
        
        protected static final String  STR_MODULE_TRACETYPE = "tracetype";
        
        protected static final String  STR_MODULE_NAME = "name";
        
        protected static final String  STR_BACKUP = "backup";

        /**
         * Location and type are attributes of the backup element, not child elements; type holds
         * "true" or "false".
         */
        protected static final String  STR_BACKUP_LOCATION = "location";

        protected static final String  STR_BACKUP_TYPE = "type";
	
	protected static final String oem="oem";
	
	protected static final String MSMLOG_STR_DATE = "date";

	/**
	 * Also used as the preference key for the same flag.
	 */
	protected static final String featureEnable = "featureEnable";

	protected static final String debugLogOffset = "debuglogoffset";

	protected static final String outputtextfilename = "debuglog.txt";

	protected static final String outputxmlfilename = "debuglog.xml";
	
	protected static final String outputxmlfilename_old = "debuglog_old.xml";
	
	protected static final String outputtextfilename_old = "debuglog_old.txt";
	
	protected static final String zipFilename = "backup";

	protected static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    protected static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    protected static final String schemaSource = "debugschema.xsd";

    public static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

    /**
     * Relative names like this one and schemaSource resolve against the process working directory.
     */
    protected static final String xmlFileName = "debugcfg.xml";
    
    protected static final String error_file = "debugerror";

    /**
     * The oem id is appended directly under the system preference root, so each id gets its own
     * child node.
     */
    protected static final String VIVALDI_NODE = "/com/LSI/Vivaldi/";
    
    /**
     * Only this value selects preferences; any other readType, this file's XML flag included,
     * reads the XML file.
     */
    public static final String READ_FROM_PREFERENCE = "readFrmPreference";
    
    public static final String READ_FROM_CONFIGXML = "readFrmXml";
    
}
