package com.lanretro.ccpa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This is a utility class that will search the log4j configuration
 * file for the RollingFileAppender and set the File parameter to point at the
 * specified path.
 */
public class ConfigCfg {

	/**
	 * Searches for the RollingFileAppender within the log4j.xml file and
	 * modifies the File parameter (when possible) to:  ???/logs/ccpa-application.log
	 * where the ??? is the full path specified as the first command line parameter.
	 * @param args - commandline parameters:
	 * [0] Root directory
	 */
	public static void main(String[] args){
		// Failures exit with status 1, mostly without a message; success exits with 0.
		if(args.length < 1){
			System.exit(1);
		}
	    try {
			String root = args[0];
			// Backslash separators resolve as nested directories only on Windows; elsewhere they
			// are part of one file name.
			File log4jXml = new File(root, "webapps\\ccpa\\WEB-INF\\classes\\log4j.xml");
			if(false == log4jXml.isFile()){
				System.exit(1);
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			/* The DTD is still needed, only external general entities are refused. */
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

		    /* Extract the log4j.dtd file from the log4j jar.                 */
		    File log4jJar = new File(root, "webapps\\ccpa\\WEB-INF\\lib\\log4j-1.2.8.jar");
		    // Placed beside log4j.xml so the parser, which still reads the DTD, finds it there.
		    File log4jDtd = new File(root, "webapps\\ccpa\\WEB-INF\\classes\\log4j.dtd");
		    ZipInputStream zin = new ZipInputStream(new FileInputStream(log4jJar));

		    boolean extractedDtd = false;
		    for(ZipEntry entry=zin.getNextEntry(); entry != null; entry = zin.getNextEntry()){
				// Takes the first entry whose name ends in log4j.dtd, at any path inside the jar.
				if(false == entry.getName().endsWith("log4j.dtd")){
				    continue;
				}
				FileOutputStream fos = new FileOutputStream(log4jDtd);
				byte[] buffer = new byte[4096];
				int read = -1;
				while((read = zin.read(buffer)) > 0){
					fos.write(buffer, 0, read);
				}
				fos.flush();
				fos.close();
				extractedDtd = true;
				break;
		    }
		    zin.closeEntry();
		    zin.close();
		    // Stops before log4j.xml is read or changed when the jar holds no such entry.
		    if(false == extractedDtd){
		        System.exit(1);
		    }
		    
		    /* Read the document.                                             */
		    Document document = builder.parse(log4jXml);
		    Node child = document.getFirstChild();

		    /* Find the log4j configuration element                           */
		    boolean matches = false;
		    // Only element nodes can match, so a doctype or comment before the root is passed
		    // over.
		    for(;child != null; child = child.getNextSibling()){
			    if(true == matchesAttribute(child, "xmlns:log4j", "http://jakarta.apache.org/log4j/")){
			        matches = true;
			        break;
			    }
		    }
		    if(true == matches){
		        matches = false;
		    } else {
		        System.exit(1);
		    }

		    /* Find the appender */
		    Node rollingAppender = null, fileParam = null;
		    // Both name and class must match on a direct child; only the first such appender is
		    // edited.
		    for(rollingAppender = child.getFirstChild();rollingAppender != null; rollingAppender = rollingAppender.getNextSibling()){
	            if((true == matchesAttribute(rollingAppender, "name", "ROLL")) && 
	                (true == matchesAttribute(rollingAppender, "class", "org.apache.log4j.RollingFileAppender"))){
                    matches = true;
		            break;
	            }
		    }
		    if(true == matches){
		        matches = false;
		    } else {
		        System.exit(1);
		    }
	        for(fileParam = rollingAppender.getFirstChild(); fileParam != null;){
	            // Stops at the first param named File. If it has no value attribute, nothing is
	            // written and the run exits with 1.
	            if(true == matchesAttribute(fileParam, "name", "File")){
	                // Canonical path with separators forced to '/': root "C:\Tools\..\App" gives
	                // "C:/App/logs/ccpa-application.log".
	                String path = new File(root, "logs\\ccpa-application.log").
	                  getCanonicalPath().replace('\\', '/');
	                boolean replaced = setAttributeIfPresent(fileParam,"value", path);
	                if(true == replaced){
	                	matches = true;
	                }
	                break;
	            }
	            fileParam = fileParam.getNextSibling();
	        }
	        
	        /* If found write out the new configuration and delete the dtd */
	        if(true == matches){
	            matches = false;
	            StreamResult streamResult = new StreamResult(log4jXml);
			    TransformerFactory transformerFactory = TransformerFactory.newInstance();
			    Transformer transformer = transformerFactory.newTransformer();
			    // An identity transform does not carry the DOCTYPE over from the DOM, so it is set
			    // again to keep log4j.xml pointing at log4j.dtd.
			    transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "log4j.dtd");
			    DOMSource source = new DOMSource(document);
			    transformer.transform(source, streamResult);
	        } else {
	        	System.exit(1);
	        }
		    // Only reached after a successful write; earlier exits leave the extracted DTD in
		    // place.
		    log4jDtd.delete();
	    } catch( Exception error ) {
	        error.printStackTrace();
	        System.exit(1);
	    }
	    System.exit(0);
	}

	/**
	 * Tests whether a node matches a requested attribute and value result.
	 * @param node - Node to test.
	 * @param attribute - Attribute to find
	 * @param value - Value parameter of the attribute to verify
	 * @return True - Found attribute matching the attribute and value 
	 * statement.
	 */
	private static boolean matchesAttribute(Node node, String attribute, String value){
		// Matching is exact and case sensitive on both attribute name and value.
		if(node.getNodeType() != Node.ELEMENT_NODE){
			return(false);
		}
		NamedNodeMap attrs = node.getAttributes();
		int size = attrs.getLength();
		for(int i=0; i<size; i++){
			String attributeName = attrs.item(i).getNodeName();
			String attributeValue = attrs.item(i).getNodeValue();
			if((true == attribute.equals(attributeName)) &&
			   (true == value.equals(attributeValue))) {
				return(true);
			}
		}
		return(false);
	}
	
	/**
	 * Sets the attribute of a node to the value specified if the attribute
	 * currently exists.
	 * @param node - Node to modify
	 * @param attribute - Attribute to set
	 * @param value - New value
	 * @return True - Attribute found and updated
	 * @return False - Attribute not found and not updated
	 */
	private static boolean setAttributeIfPresent(Node node, String attribute, String value){
		if(node.getNodeType() != Node.ELEMENT_NODE){
			return(false);
		}
		NamedNodeMap attrs = node.getAttributes();
		int size = attrs.getLength();
		for(int i=0; i<size; i++){
			String attributeName = attrs.item(i).getNodeName();
			if(true == attribute.equals(attributeName)){
				attrs.item(i).setNodeValue(value);
				return(true);
			}
		}
		return(false);
	}

}
