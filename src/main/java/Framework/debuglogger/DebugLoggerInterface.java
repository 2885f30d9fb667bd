package Framework.debuglogger;

/**
 * The logging calls a program makes on its debug logger; debuglog.TraceManager implements them.
 */
public interface DebugLoggerInterface {

	public boolean log(String msg,String module,String severity);

	public boolean log(char[] msg,String module,String severity);

	public boolean log(byte[] msg,String module,String severity);

	public boolean log(Throwable exp,String module,String severity);

	public boolean logObject(Object obj,String type);
}
