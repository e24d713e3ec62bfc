/**
 * Shared constants and the FpgaType enum for implementing classes; CHECK_ITEM_NUM ties the four
 * strings each check appends to the four tags written per result record.
 */
public interface Types {
	// 1) system
	final static String	fileSep		 = System.getProperty("file.separator");
	final static String	lineSep		 = System.getProperty("line.separator");

	// 2) file name
	final static int CHECK_ITEM_NUM = 4;    // problem, location, name, description
	final static String RVX_LOG_DIR   = System.getenv("RVX_PLATFORM_HOME") + fileSep + ".log";
	final static String CHECK_RESULT_FILE_NAME = RVX_LOG_DIR + fileSep + ".result.xml";

	final static String ESSENTIAL = "essential";
	final static String UNIQUE = "unique";

	enum FpgaType {
		SPEC, EXTERN, IP, ALL
	}
}
