/*
 * Checks that XsdParser turns an XSD file into an XsElement tree: child elements with their types,
 * attributes, and attribute types and enumerations taken from a restriction. One test parses the
 * shipped schema two levels up; the other writes a small schema into the working directory and
 * parses it.
 */
package debuglog;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class XsdParserTest {

	/**
	 * Items are expected to be XsElement or XsAttribute; anything else would fail the cast.
	 */
	static List<String> names(ArrayList items) {
		List<String> names = new ArrayList<>();
		for (Object item : items) {
			names.add(item instanceof XsElement ? ((XsElement) item).getName() : ((XsAttribute) item).getName());
		}
		return names;
	}

	@Test
	void parsesTheShippedSchema() {
		XsElement root = new XsdParser().parse("../../debugschema.xsd");
		assertEquals("configurator", root.getName());
		assertEquals(List.of("module", "msmobjects", "backup", "savetype", "logfilelocation",
				"logfilesizeinmb", "oem", "featureEnable"), names(root.getChildren()));
		// Index 2 is backup and index 5 is logfilesizeinmb, following the order asserted just
		// above.
		XsElement backup = (XsElement) root.getChildren().get(2);
		assertEquals(List.of("type", "location"), names(backup.getAttribute()));
		assertEquals("xs:double", ((XsElement) root.getChildren().get(5)).getType());
	}

	@Test
	void parsesAttributeEnumerationsAndRestrictionBase() throws Exception {
		Files.writeString(Path.of("level.xsd"),
				"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
				+ "<xs:element name=\"level\">\n<xs:complexType>\n"
				+ "<xs:attribute name=\"kind\">\n<xs:simpleType>\n<xs:restriction base=\"xs:token\">\n"
				+ "<xs:enumeration value=\"on\"/>\n<xs:enumeration value=\"off\"/>\n"
				+ "</xs:restriction>\n</xs:simpleType>\n</xs:attribute>\n"
				+ "</xs:complexType>\n</xs:element>\n</xs:schema>\n");
		XsElement level = new XsdParser().parse("level.xsd");
		assertEquals("level", level.getName());
		assertEquals(List.of("kind"), names(level.getAttribute()));
		XsAttribute kind = (XsAttribute) level.getAttribute().get(0);
		// The attribute's type is taken from its restriction base.
		assertEquals("xs:token", kind.getType());
		List<String> values = new ArrayList<>();
		for (Object e : kind.getEnumr()) {
			values.add(((XsEnum) e).getVal());
		}
		// The enumerations are written as on, off but expected as off, on, so the parser is
		// expected to return them in reverse of document order.
		assertEquals(List.of("off", "on"), values);
	}
}
