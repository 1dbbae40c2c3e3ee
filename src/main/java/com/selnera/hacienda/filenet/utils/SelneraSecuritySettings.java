/*
 * Loads access-control group names from one fixed XML file into a lazily created shared instance,
 * and on each call reads queue-to-position pairs for a given group from a second fixed XML file.
 * The private constructor parses the security file once; the getters then hand out what was
 * loaded. Each parse turns on namespace awareness and turns off external general and parameter
 * entities before building the DOM, and values are pulled out with XPath. Errors are printed and
 * swallowed, so callers get empty, partial or null results rather than exceptions.
 */
package com.selnera.hacienda.filenet.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SelneraSecuritySettings {
	
	/**
	 * Holds the text of the first name element under each element child of the first filtersAC
	 * element. It is null if loading failed before it was set.
	 */
	private String[]	groupsAC;
	private String[]	groupsLibPlanillaAC;	
	/**
	 * Holds the first text node matched by the filtersAC group name expression, or an empty string
	 * when nothing matches.
	 */
	private String		test;
	
	private static SelneraSecuritySettings ref=null;
	private SelneraSecuritySettings() {
		this.loadACFilterSettings();
	}
	
	/**
	 * Synchronized so that concurrent first calls build and parse only once; after that the same
	 * instance is returned and the file is never read again.
	 */
	public static synchronized SelneraSecuritySettings getSingleton() {
		if(ref == null) {
			System.out.println("ECASecuritySettings: CREATING Singleton");
			ref = new SelneraSecuritySettings();
		}
		return ref;
	}
	
	private void loadACFilterSettings(){
		try {
			DocumentBuilderFactory domFactory = 
					DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true); // never forget this!
			// do not resolve external entities
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// A failure from here on leaves every field not yet assigned as null, because the
			// catch below only prints.
			Document doc = builder.parse("C:\\Excellere\\Processors\\Config\\securityConfig.xml");
			test= extractNodeValue(doc, "//filtersAC//group//name/text()");
			groupsAC=extractValuesInStringArray(doc,"//filtersAC","name");
			groupsLibPlanillaAC=extractValuesInStringArray(doc,"//filtersACLP", "name");
		} catch (Exception e) {
			System.out.println("Got an exception! " );
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the node value of the first node the expression selects, which for a text() step is
	 * the text itself. Returns an empty string when nothing matches or the expression fails to
	 * compile.
	 */
	private String extractNodeValue(Document doc, String expression){
		XPathFactory factory =XPathFactory.newInstance();
		XPath xpath= factory.newXPath();
		Node theNode = null;
		try{
			XPathExpression xpex = xpath.compile(expression);
			theNode = (Node) xpex.evaluate(doc, XPathConstants.NODE);
		}catch(XPathExpressionException xpee){
			System.out.println("Got an exception!: "+ xpee.getMessage());
			xpee.printStackTrace();
		}
		if (theNode != null){
			return theNode.getNodeValue();
		}else{
			return "";
		}
		
	}

	/**
	 * Parses the orders file on every call and returns a map from queue name to position, sorted
	 * by queue name; a repeated queue name keeps the position seen last. Each pair is also written
	 * to a timestamped log file, which the finally block closes whether or not parsing succeeds.
	 */
	public Map<String, String> getQueueOrdersMap (String group) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		BufferedWriter fos;
		try {
			fos = new BufferedWriter(new FileWriter("C:\\Development\\logs\\"+sdf.format(new Date())+"-XML Sh.log"));
			fos.write("XMLLLL... \n");
		} catch (IOException e1) {
			e1.printStackTrace();
			// Without a log the queues are still read; their lines go nowhere.
			fos = new BufferedWriter(Writer.nullWriter());
		}
		Map<String, String> treeMap = new TreeMap<String, String>();
		try {
			
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			
			domFactory.setNamespaceAware(true); // never forget this!
			// do not resolve external entities
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse("C:\\Excellere\\Processors\\Config\\ordersConfig.xml");
			XPathFactory factory =XPathFactory.newInstance();
			XPath xpath= factory.newXPath();
			// The group is appended to the element name. For example, group "A" gives
			// //ordersA//queue, which matches queue elements anywhere below an ordersA element.
			XPathExpression expr = xpath.compile("//orders"+group+"//queue");
			NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				// Child indexes 1 and 3 count text nodes too, so when there is whitespace between
				// the tags they are the first and second element children of the queue element.
				String queue=nodes.item(i).getChildNodes().item(1).getTextContent();
				String position=nodes.item(i).getChildNodes().item(3).getTextContent();
				treeMap.put(queue, position);
				fos.write(queue+"-"+position+" \n");
			}			
			
	   } catch (ParserConfigurationException e) {
	       e.printStackTrace();
	   } catch (IOException e) {
	       e.printStackTrace();
	   } catch (SAXException e) {
	       e.printStackTrace();
	   } catch (XPathExpressionException e) {
	       e.printStackTrace();
	   } finally {
		   try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
		// After a caught error the map holds the pairs read before it, possibly none.
		return treeMap;
	}
	
	/**
	 * Selects the first node for expression, then evaluates expressionInside relative to each of
	 * its element children and keeps the text of the first result. If expression matches nothing,
	 * the null result fails at getLength and that exception reaches the caller; a child with no
	 * match fails the same way at item(0).
	 */
	private String[] extractValuesInStringArray(Document doc, String expression, String expressionInside)
		throws DOMException, IOException{
		
		XPathFactory factory =XPathFactory.newInstance();
		XPath xpath= factory.newXPath();
		Object theNodes = null;
		ArrayList<String> values = new ArrayList<String>();
		try{
			XPathExpression xpex = xpath.compile(expression);
			theNodes = xpex.evaluate(doc, XPathConstants.NODE);
			
			xpex = xpath.compile(expressionInside);
			// the matched element is iterated through its child nodes
			NodeList nodos = (NodeList)theNodes;
			for (int i = 0; i < nodos.getLength(); i++) {
				Node n = nodos.item(i);
				// Text and comment children between the group elements are skipped here.
				if (n!=null && n.getNodeType()==Node.ELEMENT_NODE) {
					Element group= (Element)n;
	    			NodeList nodes = (NodeList) xpex.evaluate(group, XPathConstants.NODESET);
	    			values.add(nodes.item(0).getTextContent());
	    		}
			}
		}catch(XPathExpressionException xpee){
			System.out.println("Got an exception!: "+ xpee.getMessage());
			xpee.printStackTrace();
		}
		
		// The array has one entry per element child, in document order.
		return values.toArray(new String[values.size()]);
}
	/**
	 * Cloning always fails, so no copy of the shared instance comes from clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
	/**
	 * Returns the stored array itself, not a copy, so a change a caller makes is seen by every
	 * later caller.
	 */
	public String[] getGroupsAC() {
		return groupsAC;
	}
	public String getTestAC() {
		return test;
	}
	
	public String[] getGroupsLibPlanillaAC() {
		return groupsLibPlanillaAC;
	}	
}
