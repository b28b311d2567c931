package org.cysadex.util.xml;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads XML documents and picks nodes out of them by XPath.
 */
public class XMLHelper {

	/**
	 * Parses the stream into a DOM document.
	 */
	public static Document read(InputStream in) throws Exception {
		// A new factory with default settings is made on each call, so documents are parsed
		// without namespace awareness.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * Evaluates the XPath against the node.
	 * 
	 * @return the matching nodes, or null when none match.
	 */
	public static ArrayList getNodesFromDocument(Node node, String xpath)
			throws Exception {
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
				.evaluate(xpath, node, XPathConstants.NODESET);
		// Callers must test for null, as an empty list is never returned.
		if (0 == nodes.getLength()) {
			return null;
		}
		ArrayList result = new ArrayList();
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add(nodes.item(i));
		}
		return result;
	}
}
