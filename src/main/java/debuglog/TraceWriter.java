package debuglog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TraceWriter {
	/**
	 * This class is responsible for writing the data to the Text file or
	 * XML file or system out (console), based on log configuration. 
	 */
	private double logFileSizeInMB = 0.0;
	private long logFileSizes = 0;
	private int zipFileCounter = 1;

	private String logFileLocation = null;
	private RandomAccessFile out = null;
	private Backup bak = null;
	private String filenamePath=null;
	private File file=null;

	private Document docu=null;
	private Element root=null;

	/**
	 * Constructor method.
	 * @param featureEnable true - log feature is enabled.
	 * @param logFileSizeInMB log file max size.
	 * @param logFileLocation log file location.
	 * @param type log save type - TEXT/XML.
	 * @param bak log file backup policy.
	 * Method also creates a XML file if the log is XML type.
	 */

	protected TraceWriter (boolean featureEnable,double logFileSizeInMB,String logFileLocation,
			String type,Backup bak) { 

		this.logFileLocation = logFileLocation;
		this.logFileSizeInMB = logFileSizeInMB;
		this.bak = bak;

		try {
			if(featureEnable) {
				String filename = null;
				if (type.equals(TraceConstants.SAVETEXT)) {
					filename = TraceConstants.outputtextfilename;

				} else{
					// Any type other than TEXT uses debuglog.xml, CONSOLE included.
					filename=TraceConstants.outputxmlfilename;		        
				}
				filenamePath=logFileLocation+File.separator+filename;
				file=new File(filenamePath);

				// Starting from the existing length means a restart continues after the old
				// entries instead of replacing them.
				logFileSizes = file.length();

				if(type.equals(TraceConstants.SAVETEXT)) {
					// "rw" opens the file without truncating it. Writes go where logFileSizes
					// points.
					out = new RandomAccessFile(file,"rw");
				} else if (type.equals(TraceConstants.SAVEXML)) {
					// An empty or absent file gets a fresh MSMLOG root. Otherwise the existing
					// document is parsed, and new entries are appended to its root.
					if(logFileSizes  == 0){
						createNewXml();
					} else {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setAttribute( TraceConstants.JAXP_SCHEMA_LANGUAGE,
						TraceConstants.W3C_XML_SCHEMA);
						factory.setNamespaceAware(true);
						// The parser validates against XML Schema and rejects DOCTYPE
						// declarations. A parse failure leaves docu null and is reported to the
						// error file.
						factory.setValidating(true);
						// no DOCTYPE, so no external entities
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						DocumentBuilder parser = factory.newDocumentBuilder();				
						docu=parser.parse(new File(filenamePath));
						root=docu.getDocumentElement();
					}
				}
			} // End of main if.
		} catch(Exception e) {

			TraceManager.createErrorFile(e.toString());
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//                       XML File Writes                                 //
	///////////////////////////////////////////////////////////////////////////


	/**
	 * To write XML file.
	 * @param logString date, module and the text to be written.
	 */
	protected boolean writeToXmlFile (String... logString) throws IOException {

		// The size is raised before the check. So the entry being added can itself trigger
		// rotation, and it then lands in the new document.
		updateXmlFileSize(logString);
		checkXmlFileSize();		
		Element e = docu.createElement(TraceConstants.logString);
		// Expects date, module, then text. With three strings the loop runs once. With more, each
		// text replaces the previous one and only the last remains.
		for(int i=0;i<logString.length-2;i++) {
			e.setAttribute(TraceConstants.MSMLOG_STR_DATE, logString[0]);
			e.setAttribute("module",logString[1]);
			e.setTextContent(logString[i+2]);
		}	  
		root.appendChild(e);
		writeXmlFile(docu);	
		return true;
	} 

	private void updateXmlFileSize(String... logString) {

		for(int i=0;i<logString.length;i++) {
			// Counts characters, not encoded bytes, and ignores attributes and indentation.
			// Example: a 28-char date, "APP" and "hello" add 28+3+5+11 = 47.
			logFileSizes = logFileSizes + logString[i].length();
		}
		//Add len of <log></log>
		logFileSizes = logFileSizes+ "<log></log>".length();
	}

	private void checkXmlFileSize() {

		// The limit in bytes is 1024*1024 times the configured megabytes, so 0.5 gives 524288.
		if (logFileSizes >  1024*1024*logFileSizeInMB) {
			if(bak.isBackup()) {
				doBackUp();

			} else {
				try {
					createOldXmlFile();

				} catch(Exception e) {

					e.printStackTrace();

				}
			}
			// The in-memory document is replaced. Earlier entries survive only in the backup or
			// the old copy.
			createNewXml();
		}
	}

	private void createOldXmlFile () throws FileNotFoundException,IOException {
		byte[] wholeFile = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(wholeFile);
		in.close();
		// Each rotation overwrites the previous debuglog_old.xml.
		FileOutputStream old = new FileOutputStream(new File(logFileLocation+File.separator+TraceConstants.outputxmlfilename_old));
		old.write(wholeFile);
		old.close();
		logFileSizes = 0;
	}

	private void doBackUp() {

		boolean searching = true;
		while(searching) {
			// Skips past existing archives. With backup1.zip and backup2.zip present, the log goes
			// to backup3.zip and the counter becomes 4.
			if(new File(bak.getLoc()+File.separator+TraceConstants.zipFilename+zipFileCounter+".zip").exists()) {
				zipFileCounter ++;
			} else {
				searching = false;
			}
		}
		backUpLog(bak.getLoc()+File.separator+TraceConstants.zipFilename+zipFileCounter+".zip");
		zipFileCounter ++;
		logFileSizes = 0;
	}

	private void createNewXml(){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			docu = builder.newDocument();
			root=docu.createElement(TraceConstants.msmlogroot);
			docu.appendChild(root);
			writeXmlFile(docu);

		} catch(Exception e) {
			TraceManager.createErrorFile(e.toString());

		}
	}

	/**
	 * Writes the XML File from the Document.
	 */
	public void writeXmlFile(Document doc) {

		try {
			Source source = new DOMSource(doc);
			Result result = new StreamResult(file);
			Transformer xformer =TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty( OutputKeys.INDENT, "yes");
			// The whole document is rewritten on every entry, so each write costs time in
			// proportion to the file size.
			xformer.transform(source, result);

		} catch (TransformerConfigurationException e){
			TraceManager.createErrorFile(e.toString());

		}catch(TransformerException e) {
			TraceManager.createErrorFile(e.toString());

		}
	}

	// End of XML File Handling/////////

	//////////////////////////////////////////////////////////////////////////
	//                      Text File Writes                                //
	/////////////////////////////////////////////////////////////////////////

	/** 
	 * @param logString is to be written to the Text File.
	 */
	protected boolean writeToTextFile (String... logString) throws IOException {			

		int size  = determineLogSize(logString);			
		checkTextFileSize(size);			
		// After rotation this is 0, so the file is cut to nothing and new text starts afresh.
		if(logFileSizes == 0) {
			out.setLength(0);
		}
		out.seek(logFileSizes);	

		for(int i=0;i<logString.length;i++) {
			out.write(logString[i].getBytes());
			out.write("\n".getBytes());
		} 		
		logFileSizes = logFileSizes + size; 
		return false;
	} 	

	private int determineLogSize(String... logString) {

		int size = 0;

		for(int i=0;i<logString.length;i++){
			// The bytes written, as writeToTextFile encodes them, and the newline after each
			// string. "abc" gives 4; a character that encodes to two bytes counts two.
			size = size+ logString[i].getBytes().length + 1;
		}
		return size;
	}

	private void checkTextFileSize(int size) {

		if ((logFileSizes + size ) > 1024*1024*logFileSizeInMB) {

			if(bak.isBackup()) {
				doBackUp();
			} else {
				try {
					createOldTextFile();

				} catch(Exception e) {
					TraceManager.createErrorFile(e.toString());

				}
			}		
		}
	}

	private void createOldTextFile() throws FileNotFoundException,IOException {
		// Copies only the bytes counted so far into debuglog_old.txt, replacing any earlier copy.
		byte[] wholeFile = new byte[(int)logFileSizes];
		FileInputStream in = new FileInputStream(file);
		in.read(wholeFile);
		in.close();
		FileOutputStream old = new FileOutputStream(new File(logFileLocation+File.separator+TraceConstants.outputtextfilename_old));
		old.write(wholeFile);
		old.close();
		logFileSizes = 0;
	}

	///////////////////////////////////////////////////////////////
	//                     Console Writes                        //
	//////////////////////////////////////////////////////////////

	/** 
	 * @param logString is to be written to the console.
	 */
	protected boolean writeToConsole(String... logString) {

		for(int i=0;i<logString.length;i++) {

			System.out.println(logString[i]);
		}
		return false;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////////
	//                 *** Back Up File Handling********                                             //
	// Method to Back up existing Logs. When it reaches the max log file Size.
	//////////////////////////////////////////////////////////////////////////////////////////////////


	protected void backUpLog(String location) {

		try {  

			byte[] buf = new byte[1024];
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(location));
			FileInputStream in = new FileInputStream(filenamePath);

			// The entry is named with the full log path. The archive holds that one file, copied
			// in 1024-byte chunks.
			zip.putNextEntry(new ZipEntry(filenamePath));
			int len;
			while((len = in.read(buf)) > 0) {
				zip.write(buf, 0, len);
			}
			in.close();
			zip.close();

		} catch(Exception e) {
			TraceManager.createErrorFile(e.toString());

		}
	}



} // End of Class.
