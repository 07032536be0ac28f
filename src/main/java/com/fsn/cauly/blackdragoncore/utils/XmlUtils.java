/*
 * Reads text from DOM nodes: getChildText finds the first descendant element with a given tag and
 * returns its direct text, joined from its text and CDATA children.
 */
package com.fsn.cauly.blackdragoncore.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	public static String getTextContent(Node node) {
		String retString = null;
    	Node child = node.getFirstChild();
		while (child != null) {
			short type = child.getNodeType();

			// Element children are skipped, so nested text is not included; a node with no text
			// children gives null, not "".
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				if (retString == null)
					retString = child.getNodeValue();
				else {
					retString += child.getNodeValue();
				}
			}
			child = child.getNextSibling();
		}

		return retString;
	}
	
	public static String getChildText(Node node, String childName) {
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return null;
		
		Element ele = (Element)node;
		// getElementsByTagName searches all descendants in document order, so a deeper match can
		// come first.
		NodeList nodes = ele.getElementsByTagName(childName);
		if (nodes.getLength() == 0)
			return null;
		
		return getTextContent(nodes.item(0));
	}
}
