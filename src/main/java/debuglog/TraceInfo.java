package debuglog;

/*\
|                                                                                                *|
|  Class Name:   TraceInfo                                                                       *|
|                                                                                                *|
|  DESCRIPTION: Stores the Trace information like name, version etc.                             *|
|                                                                                                *|
\*/
public class TraceInfo {
	

	/**
	 * Static and private with no setter, so every instance reports the same values and they never
	 * change.
	 */
	private static String version = "1.0"; /* version of the source */
	private static String name = "MSM Debug Trace"; /* Name of the source */
	private static String desc = "MSM Debug Trace"; /* Description of the source */
	
	/**
	 * Instance getters over static data; any instance answers alike.
	 */
	public String getName() {
		return name;
	}/*Returns the name of the source*/
	
	public String getVersion() {
		return version;
	}/*Returns the version of the source*/

	public String getDescription() {
		return desc;
	}/*Returns the description of the source*/
}
