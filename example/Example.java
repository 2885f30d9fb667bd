import debuglog.TraceManager;

/**
 * A caller of the debug logger. Run from the project's root, where debugcfg.xml and
 * debugschema.xsd lie: java -cp target/classes example/Example.java
 */
public class Example {

	static class Point {
		int x = 3;
		String name = "abc";
	}

	public static void main(String[] args) {
		TraceManager trace = new TraceManager();
		trace.log("example started", "app", "info");
		trace.log(new IllegalStateException("example failure"), "app", "warn");
		trace.logObject(new Point(), "point");
		trace.exit();
	}
}
