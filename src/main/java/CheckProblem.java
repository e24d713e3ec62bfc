/*
 * Validates a platform description against a library description and writes the problems it finds
 * to an XML result file. The constructor does all the work in order: it parses the platform items,
 * appends library parameters to every non-IP item, reads the essential items, essential groups and
 * unique items from the library, runs the checks, then saves. Each check appends exactly four
 * strings per problem (problem, location, name, description) to one shared list.
 * saveCheckResultXmlFile cuts that list into records of CHECK_ITEM_NUM strings, so a check that
 * appended any other count would shift every later record.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CheckProblem implements Types {
	/**
	 * Parameter names looked up in each item's merged list by getIndexOfFpgaParameterList.
	 */
	private final String RANGE = "range";
	private final String VALUE = "value";

	/**
	 * Every item from the platform file; the checks read it after the constructor has merged
	 * library parameters into the non-IP entries.
	 */
	private ArrayList<ItemInfoRecord> itemInfoList = null;
	/**
	 * Only the constructor's merge loop uses these; fpList is the item's own list, so appending to
	 * it changes the record itself.
	 */
	private ArrayList<FpgaParameterRecord> fpList = null;
	private ArrayList<FpgaParameterRecord> fpLibList = null;
	private String platformXmlFileName = null;

	/**
	 * All three are set by the constructor before any check runs, and the checks read them without
	 * null tests.
	 */
	private List<ItemInfoRecord> uniqueItemInfoList = null;
	private List<ItemInfoRecord> essentialItemInfoList = null;
	private List<EssentialGroupRecord> essentialGroupList = null;

	/**
	 * Expects the platform file, library file and result file as the first three arguments; main
	 * checks the count before calling.
	 */
	public CheckProblem(String args[]) {
		platformXmlFileName = args[0];
		String libraryXmlFileName = args[1];
		String resultXmlFileName = args[2];
		ArrayList<String> resultArray = new ArrayList<String>();

		XmlParser xmlParser = new XmlParser(platformXmlFileName);
		itemInfoList = xmlParser.getItemInfoListByPlatform();

		xmlParser = new XmlParser(libraryXmlFileName);

		// append the library parameters of its spec to each non-IP item
		for ( int i = 0; i < itemInfoList.size(); i++ ) {
			ItemInfoRecord itemInfoRecord = itemInfoList.get(i);

			if ( itemInfoRecord.getFpgaType() == FpgaType.IP ) {
			} else {
				fpList = itemInfoRecord.getFpgaParameterList();
				// The value of the item's first parameter is the spec key looked up in the
				// library; entries from index 1 on are appended, so the library list's first entry
				// is never copied.
				fpLibList = xmlParser.getParameterBySpec((String)fpList.get(0).getValue());
				for ( int j = 1; j < fpLibList.size(); j++ ) {
					fpList.add(fpLibList.get(j));
				}
			}
		}

		// The empty group list is handed to the library parser with the essential lookup, and the
		// loops below and checkForEssentialGroup read the groups from it afterwards.
		essentialGroupList = new ArrayList<EssentialGroupRecord>();
		essentialItemInfoList = xmlParser.getEssentialItemInfoList(ESSENTIAL, essentialGroupList);

		System.out.println("\nEssentialGroup List");
		for ( int i = 0; i < essentialGroupList.size(); i++ ) {
			EssentialGroupRecord essentialGroupRecord = essentialGroupList.get(i);
			System.out.println("* = " + essentialGroupRecord.getName());
			
			for ( int j = 0; j < essentialGroupRecord.getEssentialList().size(); j++ ) {
				System.out.println("\t* = " + essentialGroupRecord.getEssentialList().get(j));
			}
		}
		
		for ( int i = 0; i < essentialGroupList.size(); i++ ) {
			System.out.println("--- essentialGroupList = " + essentialGroupList.get(i));
		}

		uniqueItemInfoList = xmlParser.getUniqueItemInfoList(UNIQUE);

		System.out.println("\nUniqueItem List");		
		this.printItemInfoList(uniqueItemInfoList);

		// The checks run in a fixed order, which is also the order of records in the result file;
		// checkForDuplication reads uniqueItemInfoList, so it must come after the unique lookup
		// above.
		checkForDuplication(resultArray);
		checkForEssentials(resultArray);
		// The boolean each group check returns is ignored here; only the records a failing group
		// appends matter.
		for ( int i = 0; i < essentialGroupList.size(); i++ ) {
			checkForEssentialGroup(resultArray, i);
		}
		checkForNoInput(resultArray);
		checkForRangeOver(resultArray);

		saveCheckResultXmlFile(resultXmlFileName, resultArray);
	}

	/**
	 * Linear search by exact item name; an empty list gives false.
	 */
	public boolean isContains(String instItem, List<ItemInfoRecord> list) {
		boolean isContains = false;

		for ( int i = 0; i < list.size(); i++ ) {
			String instName = list.get(i).getName();
			if(instItem.equals(instName)) {
				isContains = true;
				break;
			}
		}

		return isContains;
	}

	public boolean isContains(List<String> list, String itemName) {
		boolean isContains = false;

		for ( int i = 0; i < list.size(); i++ ) {
			if(itemName.equals(list.get(i))) {
				isContains = true;
				break;
			}
		}

		return isContains;
	}

	/**
	 * Sorting puts equal names next to each other, so each adjacent equal pair adds one entry:
	 * names a, b, a, a sort to a, a, a, b and give a twice, hence two error records for a. A
	 * repeated name is recorded only when it is in the unique list; other repeats are just
	 * printed.
	 */
	public void checkForDuplication(List<String> resultArray) {
		List<String> itemNameList = new ArrayList<String>();
		List<String> dupNameList = new ArrayList<String>();

		for ( int i = 0; i < itemInfoList.size(); i++ ) {
			itemNameList.add(itemInfoList.get(i).getName());
		}
		Collections.sort(itemNameList);

		for ( int i = 1; i < itemNameList.size(); i++ ) {
			if ( itemNameList.get(i-1).equals(itemNameList.get(i)) ) {
				dupNameList.add(itemNameList.get(i));
			}
		}

		for ( int i = 0; i < dupNameList.size(); i++ ) {
			String dupItemName = dupNameList.get(i);
			
			if(!isContains(dupItemName, uniqueItemInfoList)) {
				System.out.println("-- not unique = " + dupItemName);
			} else {
				System.out.println("Duplicate Elements: " + dupItemName);
				resultArray.add("Error");
				resultArray.add("Platform Table");
				resultArray.add(dupItemName);
				resultArray.add(dupItemName + " should be unique! (Multiple items)");
			}
		}
	}

	/**
	 * An essential item counts as present when any platform item has exactly the same name;
	 * missing ones are gathered first and then reported in essential-list order.
	 */
	public void checkForEssentials(List<String> resultArray) {
		List<String> omittedList = new ArrayList<String>();
		String instItem = null;
		boolean isExist = false;

		for ( int i = 0; i < essentialItemInfoList.size(); i++ ) {
			String essentialItem = essentialItemInfoList.get(i).getName();
			isExist = false;

			// find essential_item in itemInfoList
			for ( int j = 0; j < itemInfoList.size(); j++ ) {
				instItem = itemInfoList.get(j).getName();
				if ( essentialItem.equals(instItem) ) {
					isExist = true;
					break;
				}
			}

			if( isExist == false ) {
				omittedList.add(essentialItem);
			}
		}

		for (int i = 0; i < omittedList.size(); i++) {
			String itemName = omittedList.get(i);
			System.out.println("Omitted Element: " + itemName);
			resultArray.add("Error");
			resultArray.add("Platform Table");
			resultArray.add(itemName);
			resultArray.add("Essential item is ommitted");
		}
	}

	/**
	 * Returns true as soon as any platform item's name is one of the group's candidates, recording
	 * nothing. Otherwise it records one error whose name field is Not_defined and whose text lists
	 * the candidates joined by commas, such as a, b for candidates a and b; a group with no
	 * candidates always fails.
	 */
	public boolean checkForEssentialGroup(List<String> resultArray, int index) {
		EssentialGroupRecord essentialGroupRecord = null;
		String groupName = "";
		String instItem = "";
		ArrayList<String> essentialElementList = null;

		essentialGroupRecord = essentialGroupList.get(index);

		groupName = essentialGroupRecord.getName();
		essentialElementList = essentialGroupRecord.getEssentialList();

		for (int i = 0; i < itemInfoList.size(); i++) {
			instItem = itemInfoList.get(i).getName();

			for (int j = 0; j < essentialElementList.size(); j++) {
				if(isContains(essentialElementList, instItem)) {
					return true;
				}
			}
		}

		// create elementList
		String elementList = "";
		for (int j = 0; j < essentialElementList.size(); j++) {
			elementList += essentialElementList.get(j);
			System.out.println(".... e_item = " + essentialElementList.get(j));
			if(j != essentialElementList.size()-1) {
				elementList += ", ";
			}
		}

		{
			resultArray.add("Error");
			resultArray.add("Platform Table");
			resultArray.add("Not_defined");
			resultArray.add("An essential group " + groupName + " has no IP instance! (candiates are " + elementList + ")");
		}
		
		return false;
	}

	/**
	 * Records Value missing! for a non-IP item whose value parameter is empty after trimming, so a
	 * value made only of spaces also counts as missing.
	 */
	public void checkForNoInput(List<String> resultArray) {
		ItemInfoRecord itemInfoRecord = null;
		FpgaParameterRecord fpgaParameterRecord = null;
		List<FpgaParameterRecord> param = null;
		int index = 0;

		for (int i = 0; i < itemInfoList.size(); i++) {
			itemInfoRecord = itemInfoList.get(i);

			if ( itemInfoRecord.getFpgaType() == FpgaType.IP ) {
			} else {
				param = itemInfoRecord.getFpgaParameterList();

				// An item with at most one parameter got nothing from the library, and one with no
				// "value" parameter (a signal the library does not define) has no value; both are skipped.
				index = getIndexOfFpgaParameterList(VALUE, param);
				if ( param.size() <= 1 || index == -1 ) {
					continue;
				}
				
				fpgaParameterRecord = param.get(index);
				String value = ((String)fpgaParameterRecord.getValue()).trim();

				if(value.length() == 0) {
					resultArray.add("Error");
					resultArray.add("Platform Table");
					resultArray.add(itemInfoRecord.getName());
					resultArray.add("Value missing!");
				}
			}
		}

	}
	
	/**
	 * Returns true when the value is out of range, that is when it equals none of the entries; the
	 * match is exact and case-sensitive, and an empty list flags every value.
	 */
	public boolean checkDiscreteRange(String value, List<String> discreteList) {
		boolean check = true;
		
		for ( int i = 0; i < discreteList.size(); i++ ) {
			if ( value.equals(discreteList.get(i)) ) {
				check = false;
				break;
			}
		}
		
		return check;
	}
	
	/**
	 * Also returns true for out of range. Both bounds are inclusive: with 0~100, values 0 and 100
	 * pass and 101 is flagged. An empty value is not flagged here, since checkForNoInput reports
	 * it.
	 */
	public boolean checkContinuedRange(String value, String from, String to) {
		boolean check = true;
		String[] valueNum = null;
		int valueNumInt = 0;
		String[] fromNum = null;
		int fromNumInt = 0;
		String[] toNum =  null;
		int toNumInt = 0;

		if (value.isEmpty()) {
			return false;
		}
		
		// Splits where a digit is followed by a non-digit, so "100MHz" gives ["100", "MHz"] and
		// 100 is compared. A value that does not start with an integer is out of range; each
		// bound must start with one, or parseInt throws NumberFormatException.
		valueNum = value.split("(?<=\\d)(?=\\D)");
		fromNum = from.split("(?<=\\d)(?=\\D)");
		toNum = to.split("(?<=\\d)(?=\\D)");
		try {
			valueNumInt = Integer.parseInt(valueNum[0]);
		} catch (NumberFormatException e) {
			return true;
		}
		fromNumInt = Integer.parseInt(fromNum[0]);
		toNumInt = Integer.parseInt(toNum[0]);

		if ( valueNumInt >= fromNumInt && valueNumInt <= toNumInt ) {
			check = false;
		}

		return check;
	}
	
	/**
	 * Returns the position of the first parameter whose name equals the target, or -1 after
	 * printing a message; callers treat -1 as nothing to check.
	 */
	public int getIndexOfFpgaParameterList(String target, List<FpgaParameterRecord> param) {
		int index = -1;
		FpgaParameterRecord fpga = null;
		
		for ( int i = 0; i < param.size(); i++ ) {
			fpga = param.get(i);
			
			if ( fpga.getName().equals(target) ) {
				index = i;
				break;
			}
		}
		
		if ( index == -1 ) {
			System.out.println("Error - " + target + " item is not defined.");
		}
		
		return index;
	}

	/**
	 * Records Value out of range! for a non-IP item that has both a value and a range parameter. A
	 * range containing ~ is read as from~to, split at its first ~, so 1~10 with value 12 is
	 * flagged; any other range is a comma list such as 1,2,4 that the value must match exactly.
	 */
	public void checkForRangeOver(List<String> resultArray) {
		int index = 0;
		ItemInfoRecord itemInfoRecord = null;
		FpgaParameterRecord fpgaParameterRecord = null;
		// Reused for every item and cleared before each discrete range is tokenized.
		List<String> discreteRangeList = new ArrayList<String>();
		
		for ( int i = 0; i < itemInfoList.size(); i++ ) {
			itemInfoRecord = itemInfoList.get(i);
			
			if ( itemInfoRecord.getFpgaType() == FpgaType.IP ) {
			} else {
				List<FpgaParameterRecord> param = itemInfoRecord.getFpgaParameterList();
				
				index = getIndexOfFpgaParameterList(VALUE, param);
				if ( param.size() <= 1 || index == -1 ) {
					continue;
				}
				
				fpgaParameterRecord = param.get(index);

				String value = ((String)fpgaParameterRecord.getValue()).trim();
				index = getIndexOfFpgaParameterList(RANGE, param);
				if ( index == -1 ) {
					continue;
				}
				fpgaParameterRecord = param.get(index);
				String range = ((String)fpgaParameterRecord.getValue()).trim();
				int tildeIndex = range.indexOf('~');
				boolean check = true;
				if ( tildeIndex == -1 ) {
					discreteRangeList.clear();
					// StringTokenizer drops empty tokens and keeps spaces, so an empty value
					// always fails a discrete range, and the range 1, 2 yields the token " 2",
					// which the value 2 does not match.
					StringTokenizer st = new StringTokenizer(range, ",");
					
					while ( st.hasMoreTokens() ) {
						discreteRangeList.add(st.nextToken());
					}
					
					check = checkDiscreteRange(value, discreteRangeList);
				} else {
					check = checkContinuedRange(value, range.substring(0, tildeIndex), range.substring(tildeIndex+1, range.length()));
				}
				
				if(check) {
					resultArray.add("Error");
					resultArray.add("Platform Table");
					resultArray.add(itemInfoRecord.getName());
					resultArray.add("Value out of range!");
				}
			}
		}

	}

	/**
	 * Prints the parameters only of items that have more than one; an item with a null list is
	 * skipped.
	 */
	public void printItemInfoList(List<ItemInfoRecord> instInfoList) {
		ItemInfoRecord itemInfoRecord = null;
		FpgaParameterRecord fpgaParameterRecord = null;
		List<FpgaParameterRecord> param = null;
		for (int i = 0; i < instInfoList.size(); i++) {
			itemInfoRecord = instInfoList.get(i);
			param = itemInfoRecord.getFpgaParameterList();

			if ( param != null && param.size() > 1 ) {
				for ( int j = 0; j < param.size(); j++ ) {
					fpgaParameterRecord = param.get(j);
					
					System.out.println("  -- fpRecord = " + fpgaParameterRecord);
				}
			}
		}
	}
	
	/**
	 * Prints every platform item, plus its parameters when it has more than one; unlike the
	 * overload it does not test the list for null.
	 */
	public void printItemInfoList() {
		ItemInfoRecord itemInfoRecord = null;
		FpgaParameterRecord fpgaParameterRecord = null;
		ArrayList<FpgaParameterRecord> param = null;
		for (int i = 0; i < itemInfoList.size(); i++) {
			itemInfoRecord = itemInfoList.get(i);

			System.out.println("\n** itemInfoRecord = " + itemInfoRecord);
			param = itemInfoRecord.getFpgaParameterList();

			if ( param.size() > 1 ) {
				for ( int j = 0; j < param.size(); j++ ) {
					fpgaParameterRecord = param.get(j);
					
					System.out.println("  -- fpRecord = " + fpgaParameterRecord);
				}
			}
		}
	}

	/**
	 * Turns a null entry into an empty text node, so every tag of a record is still written.
	 */
	public Text createTextNodeWithNull(Document doc, String value) {
		Text textNode = null;
		
		if (value == null) {
			textNode = doc.createTextNode("");
		} else {
			textNode = doc.createTextNode(value);
		}
		
		return textNode;
	}
	
	/**
	 * Writes rvx, then check_list, then one check per record, each holding problem, location, name
	 * and description in that order.
	 */
	public void saveCheckResultXmlFile(String resultXmlFileName, ArrayList<String> resultArray) {
		Element[] checkElement = new Element[CHECK_ITEM_NUM];
		String[] checkTagName = {"problem", "location", "name", "description"};
		Element rootElement = null;
		
		System.out.println("* check result=*" + platformXmlFileName + "*");
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();

			rootElement = doc.createElement("rvx");
			doc.appendChild(rootElement);

			Element checkListElement = doc.createElement("check_list");
			rootElement.appendChild(checkListElement);

			// Integer division: 12 strings give 3 checks, and any leftover strings that do not
			// fill a whole record are not written.
			int numberOfItems = resultArray.size()/CHECK_ITEM_NUM;
			// check_item's number
			for( int i = 0; i < numberOfItems; i++ ) {
				Element checkEachElement = doc.createElement("check");
				checkListElement.appendChild(checkEachElement);
				
				//  problem, location, name, description
				for( int j = 0; j < CHECK_ITEM_NUM; j++ ) {
					checkElement[j] = doc.createElement(checkTagName[j]);
					// Record i starts at index i*4, so the second record's description is at index
					// 7.
					checkElement[j].appendChild(createTextNodeWithNull(doc,resultArray.get(i*CHECK_ITEM_NUM+j)));
					checkEachElement.appendChild(checkElement[j]);
				}
			}

			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets four spaces per nesting level on top of the indent switch above.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult( new File(resultXmlFileName).getPath());

			transformer.transform(source, result);
			
			System.out.println("File saved!");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot write " + resultXmlFileName, e);
		}
	}

	/**
	 * With fewer than three arguments it prints usage and exits with status 0; otherwise
	 * constructing CheckProblem runs the whole check.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("\nUsage: java CheckProblem platformFile.xml libraryFile.xml outpuyFile.xml");
			System.err.println("example: java CheckProblem ab.xml rvx_library.xml result.xml");
			System.exit(0);
		}
		
		CheckProblem checkProblem = new CheckProblem(args);
	}
}
