package tools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM parser behind GameXMLDocument. The document stays null until parseDocument has read one.
 */
public class XMLParser {
	private DocumentBuilder builder;
	private Document document = null;

	public XMLParser() throws SAXException, ParserConfigurationException {
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public void parseDocument(InputStream is) {
		try {
			document = builder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Document getDocument() {
		return document;
	}

	public Node getRootNode() {
		return document != null ? document.getDocumentElement() : null;
	}

	/**
	 * Every element of that name in the document, in document order.
	 */
	public Node[] getNodes(String name) {
		return toArray(document.getElementsByTagName(name));
	}

	/**
	 * All child nodes, text nodes included.
	 */
	public Node[] getChildNodes(Node node) {
		return toArray(node.getChildNodes());
	}

	private Node[] toArray(NodeList list) {
		Node[] result = new Node[list.getLength()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.item(i);
		}
		return result;
	}
}
