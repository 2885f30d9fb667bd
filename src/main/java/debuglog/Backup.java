package debuglog;

import java.io.Serializable;

/*\
|                                                                                                *|
|  Class Name: Backup                                                                            *|
|                                                                                                *|
|  DESCRIPTION: Backup class specifies whether a backup of the log is taken and its location.    *|
|                                                                                                *|
\*/
public class Backup implements Serializable {
	/**
	 * Serialized whole into preferences and cast back on read, so field changes affect reading
	 * earlier stored bytes.
	 */
	private boolean backup=false;
	private String loc="";
	
	/**
	 * Built by the package from the backup element's type and location attributes.
	 */
	protected Backup(boolean backup,String loc){ /*Constructor to initialise the fields*/
		this.backup=backup;
		this.loc=loc;
	}

	public void takeBackup(boolean backup){
		this.backup=backup;
	}

	public boolean isBackup(){
		return backup;
	}

	public void setLoc(String loc){
		this.loc=loc;
	}

	public String getLoc(){
		return loc;
	}
}
