/*
 * Loads an XML library description into a DOM when the object is built, then walks the root's list
 * elements (such as spec_list and ip_list) and their items to build parameter and item records.
 * getParameterBySpec collects the child elements of one spec. getItemInfoListByPlatform turns
 * spec, ip_instance and signal items into ItemInfoRecord lists. getUniqueItemInfoList and
 * getEssentialItemInfoList report items whose key element is empty, and the essential variant also
 * files items into groups through addEssentialGroup. Every reader shares the doc field that
 * parseXml sets, and getElementName is the helper that reads a matching element's trimmed text.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each reader method rescans the whole document from the root on every call, so nothing is cached
 * between calls and repeated calls return fresh lists.
 */
public class XmlParser implements Types
{
	/************************************************************************
	 * property
	 ************************************************************************/
	private Document doc; 					/* XML Document status */
	/**
	 * Set only by the constructor; a later direct call to parseXml replaces doc but leaves this
	 * field naming the first file.
	 */
	private String xmlFileName;				/* FPGA dependent library file */
	
	/************************************************************************
	 * constructor
	 ************************************************************************/
	public XmlParser(String file_name)
	{
		// Parsing happens eagerly here, so a constructed parser already holds the document, or the
		// constructor throws why it could not.
		xmlFileName = file_name;
		
		/* open xml file */
		parseXml(xmlFileName);		
	}

	/************************************************************************
	 * parseXml
	 *   parse dependent file
	 ************************************************************************/
	public void parseXml(String fileName) 
	{
		
		DocumentBuilderFactory dbf = null;		// Document Builder Factory
		DocumentBuilder db = null;				

		/* open Document xml file */
		System.out.println("parseXml =" + fileName);
		try
		{
			// A new factory per call, so the feature settings below apply only to this parse.
			dbf = DocumentBuilderFactory.newInstance();
			/* do not resolve external entities or DTDs */
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws ParserConfigurationException when the factory does not support a
			// feature, and that exception is caught below.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db = dbf.newDocumentBuilder();
			// doc is assigned only after the whole file has parsed, so a failing parse leaves any
			// earlier document in place.
			doc = db.parse(new File(fileName));						// open Document from xml file
		} 
		catch (ParserConfigurationException e)
		{
			// This exception is printed rather than rethrown, so the method returns normally and
			// doc keeps its previous value, which is null when called from the constructor.
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			// Read failures become an unchecked exception that keeps the cause, so the constructor
			// can propagate it without declaring checked exceptions.
			throw new IllegalArgumentException("Cannot read " + fileName, e);
		} 
		catch (SAXException e)
		{
			// Malformed XML is reported the same way as an unreadable file, with the SAX error
			// kept as the cause.
			throw new IllegalArgumentException("Cannot read " + fileName, e);
		}
		
		return;
	}
	
	/**
	 * Parse a specific spec, or the first spec found if no name is specified
	 * @param name particular spec to be searched, null selects the first spec found
	 * @return list of parameters
	 */
	public ArrayList<FpgaParameterRecord> getParameterBySpec(String name)
	{
		String tag_name = "";
		String text = "";
		Element element;
		String localName = "";
		ArrayList<FpgaParameterRecord> specParamList = new ArrayList<FpgaParameterRecord>();

		
		/***********************************
		 * get spec item
		 ***********************************/
		/* spec list */
		NodeList docNodeList = doc.getDocumentElement().getChildNodes();
		// Only direct children of the root are visited, and of these only spec_list elements are
		// searched.
		for (int i1 = 0; i1 < docNodeList.getLength(); i1++) 
		{
			if (docNodeList.item(i1).getNodeType() == Node.ELEMENT_NODE) // "spec_list", "ip_list"
			{
				element = (Element) docNodeList.item(i1);
				tag_name = element.getNodeName();

				if(tag_name.equals("spec_list"))
				{
					/* spec */
					NodeList specNodeList = element.getChildNodes();
					for (int i2 = 0; i2 < specNodeList.getLength(); i2++) 
					{
						if (specNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE) // "spec"
						{
							/* parameter */
							NodeList parameterNodeList = ((Element) specNodeList.item(i2)).getChildNodes();
							// Reset for each spec so a spec that lacks a name element cannot match
							// under the previous spec's name.
							localName = "";
							for (int i3 = 0; i3 < parameterNodeList.getLength(); i3++)
							{
								if (parameterNodeList.item(i3).getNodeType() == Node.ELEMENT_NODE) // "id", "value", ...
								{
									element = (Element) parameterNodeList.item(i3);
									tag_name = element.getNodeName();

									if(tag_name.equals("name"))
									{
										text = "";
										// An empty element such as <name/> has no child node, so
										// the name stays "" instead of failing on a null value.
										if (element.getChildNodes().item(0) != null)
										{
											text = element.getChildNodes().item(0).getNodeValue();
										}
										text = text.trim();
										localName = text; // put spec name
									}

									// if name isn't specified, take the first spec found
									if(name == null && tag_name.equals("name"))
										name = localName;
									
									// Recording starts at the name element itself, so elements
									// placed before name inside a spec are missed. Example: with
									// name "A" and a spec <name>A</name><version>1</version>, the
									// list is (name, A), (version, 1). When name was null, the
									// first spec's name is adopted, so only specs sharing that
									// name are collected, and several specs with the same name all
									// add to one list.
									if(localName.equals(name))
									{
										if (element.getChildNodes().item(0) != null)
										{
											// An element with no child gets null text, so the
											// record can carry a null value.
											text = element.getChildNodes().item(0).getNodeValue().trim();
										}
										else 
											text = null;
										specParamList.add(new FpgaParameterRecord(false, tag_name, text));	// e.g., "version"
									}
								}
							}
						}
					}
				}
			}
		}

		return specParamList;
	}
	
	/*****************************
	 * Get Item Information List
	 * @return list of spec, ip and signal items
	 *****************************/
	public ArrayList<ItemInfoRecord> getItemInfoListByPlatform()
	{
		String tagName = "";
		String typeName = "";
		String specName = null;
		String ipName = null;
		String signalName = null;
		String localName = null;
		String localValue = null;
		String paramValue = null;
		Element element;

		// Carries the record under construction from one sibling element to the next, so results
		// depend on the order of children within each item.
		ArrayList<FpgaParameterRecord> itemInfo = null;
		ArrayList<ItemInfoRecord> itemInfoList = new ArrayList<ItemInfoRecord>();

		/* list */
		NodeList docNodeList = doc.getDocumentElement().getChildNodes();
		// Every list element under the root is visited, and the item's own tag (spec, ip_instance
		// or signal) decides how its children are read.
		for (int i1 = 0; i1 < docNodeList.getLength(); i1++) 
		{
			if (docNodeList.item(i1).getNodeType() == Node.ELEMENT_NODE) // "spec_list", "ip_list"
			{
				element = (Element) docNodeList.item(i1);
				tagName = element.getNodeName();  	/* "spec_list" */
		    	System.out.println("listElementName=" + tagName);
	
				/* item */
				NodeList listNodeList = element.getChildNodes();
				for (int i2 = 0; i2 < listNodeList.getLength(); i2++) 
				{
					if (listNodeList.item(i2).getNodeType() == Node.ELEMENT_NODE) // ex) "spec", "ip_instance", "signal"
					{
						element = (Element) listNodeList.item(i2);
						typeName = element.getNodeName();  /* ex) "spec", "ip_instance", "signal" */
						System.out.println("typeElementName=" + typeName);
						
						/* additional parameters */
						NodeList itemNodeList = element.getChildNodes();
						for (int i3 = 0; i3 < itemNodeList.getLength(); i3++) 
						{
							if (itemNodeList.item(i3).getNodeType() == Node.ELEMENT_NODE)
							{
								element = (Element) itemNodeList.item(i3);
								tagName = element.getNodeName();
								
								if (typeName.equals("spec"))
								{
									// For a spec, each child is searched one level deeper for name
									// and value elements; the child's own tag is not checked.
									itemInfo = null;
									NodeList parameterNodeList = element.getChildNodes();
									for (int i4 = 0; i4 < parameterNodeList.getLength(); i4++) 
									{
										if (parameterNodeList.item(i4).getNodeType() == Node.ELEMENT_NODE) // "name", "value", ...
										{
											element = (Element) parameterNodeList.item(i4);
											
											// A name element starts a new parameter list, and each
											// later value element closes it into a SPEC record of
											// its own. A value that comes before the name is skipped.
											if ((paramValue = getElementName(element,"name")) != null)
											{
												specName = paramValue;
												itemInfo = new ArrayList<FpgaParameterRecord>(); 
												itemInfo.add(new FpgaParameterRecord(false,"name", specName));
											}
											if ((paramValue = getElementName(element,"value")) != null && itemInfo != null)
											{
												itemInfo.add(new FpgaParameterRecord(true,"value", paramValue));
												itemInfoList.add(new ItemInfoRecord(FpgaType.SPEC, specName, itemInfo));
												// Restarting from a copy of only the name entry
												// gives each value its own list, because the
												// previous list now belongs to the record just
												// added. Example: name X with values 1 and 2 gives
												// two SPEC records, [(name, X), (value, 1)] and
												// [(name, X), (value, 2)].
												itemInfo = new ArrayList<FpgaParameterRecord>(itemInfo.subList(0, 1));
											}
										}
									}
								}
								else if (typeName.equals("ip_instance"))
								{
									// An instance's name element must come first, since it creates
									// the list that later library_name and parameter elements
									// append to.
									if ((paramValue = getElementName(element,"name")) != null)
									{
										ipName = paramValue;
										itemInfo = new ArrayList<FpgaParameterRecord>(); 
										itemInfo.add(new FpgaParameterRecord(true,"instance_name", ipName));
									}
									else if ((paramValue = getElementName(element,"library_name")) != null)
									{
										itemInfo.add(new FpgaParameterRecord(false,"library_name", paramValue));
										// The record is added as soon as library_name is read, and
										// later parameter elements of the same instance extend it.
										itemInfoList.add(new ItemInfoRecord(FpgaType.IP, ipName, itemInfo));
									}
									else if ((paramValue = getElementName(element,"parameter")) != null)
									{
										NodeList parameterNodeList = element.getChildNodes();
										for (int i4 = 0; i4 < parameterNodeList.getLength(); i4++) 
										{
											if (parameterNodeList.item(i4).getNodeType() == Node.ELEMENT_NODE) // "id", "value"
											{
												element = (Element) parameterNodeList.item(i4);

												// The last id seen is paired with each following
												// value, so a value that comes before any id uses
												// the previous id, or null.
												if ((localValue = getElementName(element,"id")) != null)
												{
													localName = localValue;
												}
												if ((localValue = getElementName(element,"value")) != null)
												{
													itemInfo.add(new FpgaParameterRecord(true, localName, localValue));
												}
											}
										}
										/* replace the record added for this instance with the completed one */
										ItemInfoRecord iir = new ItemInfoRecord(FpgaType.IP, ipName, itemInfo);
										// This takes the last list entry to be this instance's
										// record, so library_name must come before parameter; with
										// an empty list, set throws IndexOutOfBoundsException.
										itemInfoList.set(itemInfoList.size()-1, iir);
									}
								}
								else if (typeName.equals("signal"))
								{
									// A signal's name element starts a new list, and width, port
									// and comm_type append to it in any order.
									if ((paramValue = getElementName(element,"name")) != null)
									{
										signalName = paramValue;
										itemInfo = new ArrayList<FpgaParameterRecord>(); 
										itemInfo.add(new FpgaParameterRecord(true,"name", signalName));
									}
									else if ((paramValue = getElementName(element,"width")) != null)
									{
										itemInfo.add(new FpgaParameterRecord(true,"width", paramValue));
									}
									else if ((paramValue = getElementName(element,"port")) != null)
									{
										itemInfo.add(new FpgaParameterRecord(true,"port", paramValue));
									}
									else if ((paramValue = getElementName(element,"comm_type")) != null)
									{
										itemInfo.add(new FpgaParameterRecord(false,"comm_type", paramValue));
									}
									else if ((paramValue = getElementName(element,"user_dependent")) != null)
									{
										itemInfo.add(new FpgaParameterRecord(false,"user_dependent", paramValue));
										// user_dependent completes the signal and emits its EXTERN
										// record, so it is expected to be the last of these
										// children.
										itemInfoList.add(new ItemInfoRecord(FpgaType.EXTERN, signalName, itemInfo));
									}
								}
							}
						}
					}
				}
			}
		}
		
		return itemInfoList;
	}

	/*****************************
	 * Get items whose element named by the key is empty
	 * @return list of items
	 *****************************/
	public List<ItemInfoRecord> getUniqueItemInfoList(String argkey)
	{
		String tagName = "";
		String itemName = "";
		String key = argkey;
		FpgaType type = FpgaType.SPEC;
		String value = "";
		Element element;
		List<ItemInfoRecord> itemInfoList = new ArrayList<ItemInfoRecord>();
		
		/* spec list */
		NodeList docNodeList = doc.getDocumentElement().getChildNodes();
		for (int i1 = 0; i1 < docNodeList.getLength(); i1++) 
		{
			if (docNodeList.item(i1).getNodeType() == Node.ELEMENT_NODE) // "spec_list", "ip_list"
			{
				element = (Element) docNodeList.item(i1);
				tagName = element.getNodeName();  

		    	// For any other list tag only a message is printed, and type keeps the value from
		    	// the previous list, or SPEC if none came before.
		    	if(tagName.equals("spec_list")) 
		    		type = FpgaType.SPEC;
				else if(tagName.equals("ip_list"))
					type = FpgaType.IP;
				else
					System.out.println("Error in rvx_library.xml");
				
				/* spec */
				NodeList specListNode = element.getChildNodes();
				for (int i2 = 0; i2 < specListNode.getLength(); i2++) 
				{
					if (specListNode.item(i2).getNodeType() == Node.ELEMENT_NODE) // "spec"
					{
						NodeList parameterNodeList = ((Element)specListNode.item(i2)).getChildNodes();
						// Reset per item so an item without a name element is reported as ""
						// rather than under the previous item's name.
						itemName = "";
						for (int i3 = 0; i3 < parameterNodeList.getLength(); i3++) 
						{
							if (parameterNodeList.item(i3).getNodeType() == Node.ELEMENT_NODE) // "id", "value", ...
							{
								element = (Element) parameterNodeList.item(i3);
								tagName = element.getNodeName();
		
								if(tagName.equals("name"))
								{
									value = "";
									if (element.getChildNodes().item(0) != null)
									{
										value = element.getChildNodes().item(0).getNodeValue();
									}
									value = value.trim();
									itemName = value;
								}
		
								// The item name comes from a name element read earlier in the same
								// item, so a key element placed before name is reported under "".
								if(tagName.equals(key))
								{
									if (element.getChildNodes().item(0) != null)
									{
										value = element.getChildNodes().item(0).getNodeValue().trim();
									}
									else
									{	
										// Only a key element with no child node counts as empty;
										// whitespace-only text is a child node and is not
										// reported. Example: <essential/> gives a record with the
										// item name and null parameters.
										value = null;
									}
									if(value == null)
										itemInfoList.add(new ItemInfoRecord(type, itemName, null));
								}
							}
						}
					}
				}
			}
		}
		
		return itemInfoList;
	}
	
	/*****************************
	 * add EssentialGroupRecord object into List
	 * @param argGroupName name of the essential group
	 * @param argItemName item to be added to the group
	 * @param argEgroupList list of essential groups
	 *****************************/
	public void addEssentialGroup(String argGroupName, String argItemName, List<EssentialGroupRecord> argEgroupList)
	{
		List<EssentialGroupRecord> egroupList = argEgroupList;
		String groupName = argGroupName;
		String itemName = argItemName;
		boolean finded = false;
		EssentialGroupRecord egr = null;
		
		// Debug
		System.out.println("=== addEssentialGroup :" + groupName + ", " + itemName);
		
		// A linear search by group name; it stops at the first match, so with duplicate names only
		// the earliest group grows.
		for(int i=0; i < egroupList.size() ; i++)
		{
			egr = egroupList.get(i);
			if(groupName.equals(egr.getName()))
			{
				finded = true;
				break;
			}
		}
		
		// When found is true, egr is still the matching group because the loop broke on it.
		if(finded)
		{
			egr.addEssentialItem(itemName);
		}
		else
		{
			// An unknown name, or an empty list, creates a group that is appended at the end, so
			// groups keep the order in which they first appear.
			egr = new EssentialGroupRecord(groupName);
			egr.addEssentialItem(itemName);
			egroupList.add(egr);
		}
		
		return;
	}
	
	/*****************************
	 * Get Essential Item Information List 
	 * @return list of items whose element named by the key is empty
	 *****************************/
	public List<ItemInfoRecord> getEssentialItemInfoList(String argkey, List<EssentialGroupRecord> EGroupList)
	{
		String tagName = "";
		String itemName = "";
		String key = argkey;
		String value = "";
		String essentialGroup = null;
		Element element;
		FpgaType type = FpgaType.SPEC;
		List<ItemInfoRecord> itemInfoList = new ArrayList<ItemInfoRecord>();
		
		/* spec list */
		NodeList docNodeList = doc.getDocumentElement().getChildNodes();
		for (int i1 = 0; i1 < docNodeList.getLength(); i1++) 
		{
			if (docNodeList.item(i1).getNodeType() == Node.ELEMENT_NODE) // "spec_list", "ip_list"
			{
				element = (Element) docNodeList.item(i1);
				tagName = element.getNodeName();  

		    	if(tagName.equals("spec_list")) 
		    		type = FpgaType.SPEC;
				else if(tagName.equals("ip_list"))
					type = FpgaType.IP;
				else
					System.out.println("Error in rvx_library.xml");
				
				/* spec */
				NodeList specListNode = element.getChildNodes();
				for (int i2 = 0; i2 < specListNode.getLength(); i2++) 
				{
					if (specListNode.item(i2).getNodeType() == Node.ELEMENT_NODE) // "spec"
					{
						NodeList parameterNodeList = ((Element)specListNode.item(i2)).getChildNodes();
						itemName = "";
						for (int i3 = 0; i3 < parameterNodeList.getLength(); i3++) 
						{
							if (parameterNodeList.item(i3).getNodeType() == Node.ELEMENT_NODE) // "id", "value", ...
							{
								element = (Element) parameterNodeList.item(i3);
								tagName = element.getNodeName();
		
								if(tagName.equals("name"))
								{
									value = "";
									if (element.getChildNodes().item(0) != null)
									{
										value = element.getChildNodes().item(0).getNodeValue();
									}
									value = value.trim();
									itemName = value;
								}
		
								// A key element with text names a group and files the current item
								// under it. An empty key element instead yields an ItemInfoRecord
								// with null parameters, as in getUniqueItemInfoList.
								if(tagName.equals(key))
								{
									if (element.getChildNodes().item(0) != null)
									{
										essentialGroup = element.getChildNodes().item(0).getNodeValue().trim();
										System.out.println(tagName +": " + essentialGroup);
										// EGroupList is changed in place, so the caller's list
										// gathers groups across all lists and items of the
										// document.
										addEssentialGroup(essentialGroup, itemName, EGroupList);
									}
									else
									{	
										value = null;
									}
									// value is reset only by a name element, so whether the item
									// is reported depends on name coming before the key element
									// within each item.
									if(value == null)
										itemInfoList.add(new ItemInfoRecord(type, itemName, null));
								}
							}
						}
					}
				}
			}
		}
		
		return itemInfoList;
	}
	
	
	/*****************************
	 * Get Value of XML Element 
	 * @return trimmed text of the element if its name matches, otherwise null
	 *****************************/
	public String getElementName(Element arge, String name)
	{
		String v = null;
		// Returns null when the tag does not match, "" for a matching element with no text, and
		// otherwise the trimmed text of its first child. Example: <width> 8 </width> gives "8" for
		// "width" and null for "port"; callers use null to mean "not this tag".
		if (arge.getNodeName().equals(name))
		{
			// Only the first child node is read, so text split by a comment or CDATA section
			// returns just its first part.
			if(arge.getChildNodes().item(0) != null)
				v = arge.getChildNodes().item(0).getNodeValue();
			
			if(v != null)
				v = v.trim();
			else
				v = "";
		}
		return v;
	}
	
	
}
