/*
 * Loads an XML file with dom4j and collects the trimmed text of each link element directly under a
 * root item element, in document order.
 */
package com.baidu.global.mobile.hao123.toolkit.plato.simplers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLUtil {

	public static org.dom4j.Document ReadXMLFile(String filePath)
			throws DocumentException {
		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// Feature errors are rethrown as DocumentException so callers handle one exception
			// type.
			throw new DocumentException(e.getMessage(), e);
		}

		org.dom4j.Document document = reader.read(new File(filePath));

		return document;
	}
	
	public static List getURLList(String filePath) throws DocumentException
	{
		List urlList = new ArrayList();

		org.dom4j.Document xmlDoc = null;

		xmlDoc = XMLUtil.ReadXMLFile(filePath);
		
		// This absolute path matches only when the root element is item; any other layout yields
		// an empty list.
		List<Node> nodeList = xmlDoc.selectNodes("/item/link");
		
		for (Node node : nodeList) {
			// The cast holds because the path selects elements only.
			urlList.add(((Element) node).getTextTrim());
		}

		return urlList;
	}
	
	
}
