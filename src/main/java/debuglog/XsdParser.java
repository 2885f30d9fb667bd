/*
 * Builds a tree of XsElement nodes from an .xsd file by scanning its bytes for angle brackets,
 * without using an XML parser. parse reads the whole file, cuts out each text between a '<' and
 * the next '>', and sorts it by substring. Opening elements, attributes, enumerations and
 * restrictions are pushed on a shared stack. Each closing element tag calls popFrmStack, which
 * folds everything above the nearest open element into that element. The scan position and the
 * stack are instance fields used by the bracket finders and the stack helpers, and parse returns a
 * result only when exactly one item, the root, is left.
 */
package debuglog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Stack;

public class XsdParser {
    private final String xselement = "xs:element";
    private final String xsattribute = "xs:attribute";
    private final String xsenumr = "xs:enumeration";
    private final String xsrest = "xs:restriction";
    private final String name_start = "name=\"";
    private final String type_start = "type=\"";
    private final String value_start = "value=\"";
    private final String base_start = "base=\"";
    /**
     * Scan position into the file bytes, moved forward by both bracket finders; parse does not
     * reset it.
     */
    private int offset = 0;
    private int startIndex = 0;
    private int endIndex;
    /**
     * Raw stack holding XsElement, XsAttribute, XsEnum and XsRestriction objects; an opened
     * element stays here until its closing tag.
     */
    private Stack stack = new Stack();

    public XsdParser() {
    }

    public XsElement parse(String filename) {
        int startOffset = -1;
        int endOffset = -1;
        try {
            RandomAccessFile in = getTheFile(filename);
            this.endIndex = (int) in.length() - 1;
            byte[] allbytes = new byte[(int) in.length()];
            in.read(allbytes, 0, (int) in.length() - 1);
            while (this.offset < in.length()) {
                // The search for '>' starts at the '<' just found, so the tag runs up to the
                // following '>'. The next round resumes from that '>'. If either finder returns
                // -1, offset has reached the end and the loop stops.
                startOffset = getOffset_for__start_angularBracket(allbytes);
                endOffset = getOffset_for_end_angularBracket(allbytes);
                if (startOffset != -1 && endOffset != -1) {
                    // endOffset + 1 because getBytes leaves out its end index, so the closing '>'
                    // is kept.
                    byte[] tag = getBytes(allbytes, startOffset, endOffset + 1);
                    // Order matters: the self-closing test runs before the closing test. So
                    // <xs:element name="b"/> becomes a leaf with children not allowed, while a
                    // bare opening tag falls to the third branch and is marked as open.
                    if (new String(tag).contains(xselement) && new String(tag).endsWith("/>")) {
                        pushInStack(createNode(false, new String(tag)));
                    } else if (new String(tag).contains(xselement) && new String(tag).startsWith("</")) {
                        popFrmStack();
                    } else if (new String(tag).contains(xselement)) {
                        pushInStack(createNode(true, new String(tag)));
                    } else if(new String(tag).contains(xsattribute) && !new String(tag).startsWith("</")){
                        // Closing attribute tags are skipped; an opening one is pushed so a later
                        // element close can collect it.
                        pushInStack(createNode(new String(tag)));
                    } else if(new String(tag).contains(xsenumr)&&(new String(tag).endsWith("/>"))){
                        pushInStack(createNodeEnum(new String(tag)));
                    } else if(new String(tag).contains(xsrest)){
                        // Matches both the opening and the closing restriction tag; the closing
                        // one has no base= and is pushed with a null base.
                        pushInStack(createNodeRest(new String(tag)));
                    }
                }
            }
            in.close();
            // Any other stack size, including zero, gives null; so does any exception, after it is
            // printed.
            if (stack.size() == 1) {
                return (XsElement) stack.pop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * val true marks an opened element still waiting for its closing tag; popFrmStack uses this
     * flag to find where a group starts.
     */
    private XsElement createNode(boolean val, String tag) {
        XsElement element = new XsElement();
        element.isChildrenAllowed(val);
        element.setName(findName(tag));
        element.setType(findType(tag));
        return element;
    }
    
     private XsAttribute createNode(String tag) {
        XsAttribute attribute = new XsAttribute();
        attribute.setName(findName(tag));
        attribute.setType(findType(tag));
        return attribute;
    }
     
     private XsEnum createNodeEnum(String tag){
         XsEnum enumeration = new XsEnum();
         enumeration.setVal(findValue(tag));
         return enumeration;
     }
     
     private XsRestriction createNodeRest(String tag){
         XsRestriction restriction = new XsRestriction();
         restriction.setBase(findBase(tag));
         return restriction;
     }
     
     /**
      * Returns the text after the first base=" up to the next quote or the end of the tag, or null
      * when the key is absent. findName, findValue and findType work the same way with their own
      * keys; e.g. findName on <xs:element name="id" type="xs:int"/> gives id.
      */
     private String findBase(String tag){
           if (tag.contains(base_start)) {
            int startIndex = tag.indexOf(base_start) + base_start.length();
            char[] temp = tag.toCharArray();
            int endIndex = startIndex;
            while (endIndex < temp.length && temp[endIndex] != '"') {
                endIndex++;
            }
            return tag.substring(startIndex, endIndex);
        }
        return null;
     }

    private String findName(String tag) {
        if (tag.contains(name_start)) {
            int startIndex = tag.indexOf(name_start) + name_start.length();
            char[] temp = tag.toCharArray();
            int endIndex = startIndex;
            while (endIndex < temp.length && temp[endIndex] != '"') {
                endIndex++;
            }
            return tag.substring(startIndex, endIndex);
        }
        return null;
    }

    private String findValue(String tag) {
        if (tag.contains(value_start)) {
            int startIndex = tag.indexOf(value_start) + value_start.length();
            char[] temp = tag.toCharArray();
            int endIndex = startIndex;
            while (endIndex < temp.length && temp[endIndex] != '"') {
                endIndex++;
            }
            return tag.substring(startIndex, endIndex);
        }
        return null;
    }

    private String findType(String tag) {
        if (tag.contains(type_start)) {
            int startIndex = tag.indexOf(type_start) + type_start.length();
            char[] temp = tag.toCharArray();
            int endIndex = startIndex;
            while (endIndex < temp.length && temp[endIndex] != '"') {
                endIndex++;
            }
            return tag.substring(startIndex, endIndex);
        }
        return null;
    }

    private void pushInStack(Object ele) {
        this.stack.push(ele);
    }

    /**
     * Pops until it meets an element still flagged as open. It gives that element everything
     * collected, clears the flag and pushes it back, so it counts as a finished child at the next
     * closing tag. Items come off in reverse push order, so children and attributes are listed
     * last-first. Example: pushes of attribute a, restriction base xs:string, enum x and the
     * closing restriction pop as type null, enums [x], type xs:string; then a gets type xs:string
     * and enums [x].
     */
    private void popFrmStack() {
        ArrayList<XsElement> children = new ArrayList<XsElement>();
        ArrayList<XsAttribute> attributes = new ArrayList<XsAttribute>();
        ArrayList<XsEnum> enums = new ArrayList<XsEnum>();
        String type = null;
        XsElement obj = null;
        // If no open element is found, the stack is emptied and the collected items are dropped.
        while (!this.stack.empty()) {
            Object item = this.stack.pop();
            if (item instanceof XsElement) {
                obj = (XsElement) item;
                if (!obj.isChildrenAllowed()) {
                    children.add(obj);
                } else {
                    // type holds the base of the restriction popped last, so an element with an
                    // inner restriction takes that base as its type.
                    if (type != null) {
                        obj.setType(type);
                    }
                    obj.setChildren(children);
                    obj.setAttribute(attributes);
                    obj.setEnumr(enums);
                    obj.isChildrenAllowed(false);
                    pushInStack(obj);
                    break;
                }
            } else if(item instanceof XsAttribute){
                XsAttribute attribute = (XsAttribute) item;
                if (type != null) {
                  attribute.setType(type);
                 }
                attribute.setEnumr(enums);
                attributes.add(attribute);
            } else if(item instanceof XsEnum) {
                enums.add((XsEnum)item);
            } else if(item instanceof XsRestriction){
                XsRestriction rest = (XsRestriction) item;
                type = rest.getBase();
            }
        }
    }

    /**
     * Throws if the file cannot be opened. With a null result, parse fails at in.length() and
     * returns null through its catch.
     */
    private RandomAccessFile getTheFile(String filename) throws IOException {
        File xsdFile = new File(filename);
        RandomAccessFile in = new RandomAccessFile(xsdFile, "r");
        // For any path not ending in ".xsd" the file is closed and this returns null.
        if (xsdFile.getAbsolutePath().endsWith(".xsd")) {
            return in;
        }
        in.close();
        return null;
    }

    /**
     * Moves offset forward to the next '<' and returns it, or returns -1 with offset equal to the
     * array length. Each byte is cast to char on its own, which is enough to match the single-byte
     * bracket characters.
     */
    private int getOffset_for__start_angularBracket(byte[] in) throws IOException {
        while (in.length > this.offset) {
            char chr = (char) in[this.offset];
            if (chr == '<') {
                return this.offset;
            }
            this.offset++;
        }
        return -1;
    }

    /**
     * Same scan for '>', starting at the current offset, which parse leaves on the '<'.
     */
    private int getOffset_for_end_angularBracket(byte[] in) throws IOException {
        while (in.length > this.offset) {
            char chr = (char) in[this.offset];
            if (chr == '>') {
                return this.offset;
            }
            this.offset++;
        }
        return -1;
    }

    /**
     * Copies in from startOffset up to but not including endOffset into a new array; e.g. 3 and 8
     * give 5 bytes.
     */
    private byte[] getBytes(byte[] in, int startOffset, int endOffset) throws IOException {
        byte[] result = new byte[endOffset - startOffset];
        int j = 0;
        for (int i = startOffset; i < endOffset; i++) {
            result[j] = in[i];
            j++;
        }
        return result;
    }
}
