package com.telnonor.spark.utils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ModifyXMLFile {
    /**
     * Rewrites the file in place. Only direct children of the document's root element are matched,
     * and keys with no matching element are ignored. Errors are printed rather than thrown; a
     * parse failure leaves the file untouched.
     */
    public static void updateXml(String xmlPath, JSONObject jsonObject) {
        try {


            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlPath);

            Node node = doc.getDocumentElement();
            NodeList childNodes = node.getChildNodes();

            // Replace the text of each child element whose name is a key in the JSON object
            for (int i = 0; i < childNodes.getLength(); i++) {

                Node child = childNodes.item(i);

                String nodeName = child.getNodeName();
                if (jsonObject.has(nodeName)) {
                    // Replaces all content of the element, including any nested elements, with the
                    // JSON value as text.
                    child.setTextContent(jsonObject.getString(nodeName));
                }

            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // Output goes back to the same path, overwriting the original file.
            StreamResult result = new StreamResult(new File(xmlPath));
            transformer.transform(source, result);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

}
