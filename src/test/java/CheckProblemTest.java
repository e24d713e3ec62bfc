/*
 * Exercises the CheckProblem command-line checker from outside. Each test writes platform and
 * library XML bodies into a JUnit temporary folder, then either runs main on the three paths or
 * builds a checker from them. inputs creates the files and the argument array, and spec builds one
 * parameter element. check runs main and reduces each check element of the result file to "name:
 * description". The last test starts a separate JVM so it can capture what is printed when too few
 * arguments are given.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckProblemTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the platform and library bodies to the temporary folder and returns the program's
	 * three arguments.
	 */
	private String[] inputs(String platform, String library) throws Exception {
		// TemporaryFolder.newFile throws if the name already exists, so inputs can run only once
		// per test; the rule gives each test a fresh folder.
		File platformFile = tmp.newFile("platform.xml");
		File libraryFile = tmp.newFile("library.xml");
		Files.writeString(platformFile.toPath(), "<platform>" + platform + "</platform>");
		Files.writeString(libraryFile.toPath(), "<library>" + library + "</library>");
		// The result file is only named here, not created, so main must write it.
		return new String[] { platformFile.getPath(), libraryFile.getPath(), new File(tmp.getRoot(), "result.xml").getPath() };
	}

	/**
	 * Runs main and returns "name: description" of each check in the result file.
	 */
	private List<String> check(String platform, String library) throws Exception {
		String[] args = inputs(platform, library);
		CheckProblem.main(args);
		// getElementsByTagName returns matches in document order, so the list keeps the order main
		// wrote the checks in, and the tests compare that order exactly.
		NodeList checks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[2])).getElementsByTagName("check");
		List<String> found = new ArrayList<String>();
		for ( int i = 0; i < checks.getLength(); i++ ) {
			Element check = (Element)checks.item(i);
			// A check that lacks a problem, name or description element makes item(0) return null,
			// and the test then fails with a NullPointerException.
			assertEquals("Error", check.getElementsByTagName("problem").item(0).getTextContent());
			found.add(check.getElementsByTagName("name").item(0).getTextContent() + ": " + check.getElementsByTagName("description").item(0).getTextContent());
		}
		return found;
	}

	private static String spec(String name, String value) {
		// Name and value go in unescaped, so they must not contain XML markup characters.
		return "<parameter><name>" + name + "</name><value>" + value + "</value></parameter>";
	}

	@Test
	public void reportsEachKindOfProblemForItsItem() throws Exception {
		String platform = "<spec_list><spec>"
				+ spec("cpu", "rv32") + spec("isa", "rv128") + spec("clock", "250MHz") + spec("mem", "64")
				+ spec("board", "") + spec("pll", "1") + spec("pll", "1") + spec("led", "on") + spec("led", "on")
				+ "</spec></spec_list>"
				+ "<ip_list><ip_instance><name>uart</name><library_name>uart</library_name>"
				+ "<parameter><id>baud</id><value>115200</value></parameter></ip_instance></ip_list>";
		// cpu, the first item, is the only candidate of group core, which therefore passes.
		String library = "<spec_list>"
				+ "<spec><name>cpu</name><essential>core</essential><range>rv32,rv64</range></spec>"
				+ "<spec><name>isa</name><range>rv32,rv64</range></spec>"
				+ "<spec><name>clock</name><range>10~200MHz</range></spec>"
				+ "<spec><name>mem</name><range>1~128</range></spec>"
				+ "<spec><name>board</name><range>1~4</range></spec>"
				+ "<spec><name>pll</name><unique/></spec>"
				+ "<spec><name>ddr</name><essential/></spec>"
				+ "<spec><name>dma</name><essential>bus</essential></spec>"
				+ "</spec_list>"
				+ "<ip_list><ip><name>uart</name><essential/></ip></ip_list>";

		// The expected list is ordered by kind of problem, not by item. led repeats without a
		// report because only pll is declared unique. mem 64 lies inside 1~128, cpu rv32 is in its
		// list, and the uart instance matches the essential uart IP, so none of these appear.
		List<String> expected = List.of(
				"pll: pll should be unique! (Multiple items)",
				"ddr: Essential item is ommitted",
				"Not_defined: An essential group bus has no IP instance! (candiates are dma)",
				"board: Value missing!",
				"isa: Value out of range!",
				"clock: Value out of range!");
		assertEquals(expected, check(platform, library));
	}

	@Test
	public void signalWithoutValueIsSkippedAndOtherChecksStillWritten() throws Exception {
		String signal = "<signal><name>%s</name><width>1</width><port>out</port><comm_type>serial</comm_type><user_dependent>no</user_dependent></signal>";
		String platform = "<spec_list><spec>" + spec("clock", "250MHz") + "</spec></spec_list>"
				+ "<signal_list>" + String.format(signal, "uart_tx") + String.format(signal, "irq") + "</signal_list>";
		String library = "<spec_list><spec><name>clock</name><range>10~200MHz</range></spec>"
				+ "<spec><name>irq</name><value>9</value><range>0~7</range></spec></spec_list>";

		// Neither signal has a value, yet both range checks are still written: clock for 250MHz,
		// and irq, whose only value in either file is the library's 9, outside 0~7.
		assertEquals(List.of("clock: Value out of range!", "irq: Value out of range!"), check(platform, library));
	}

	@Test
	public void continuousRangeIncludesBothBoundsAndComparesLeadingIntegers() throws Exception {
		// Empty bodies are enough here, because only checkContinuedRange is called.
		CheckProblem checker = new CheckProblem(inputs("", ""));
		// True means out of range. 10MHz against the lower bound "10" counts as inside, so bounds
		// are compared by their leading integers, units are ignored and both ends are inclusive.
		assertFalse(checker.checkContinuedRange("10MHz", "10", "200MHz"));
		assertFalse(checker.checkContinuedRange("200MHz", "10MHz", "200MHz"));
		assertTrue(checker.checkContinuedRange("9MHz", "10MHz", "200MHz"));
		assertTrue(checker.checkContinuedRange("201MHz", "10MHz", "200MHz"));
		// A value with no leading integer is treated as out of range.
		assertTrue(checker.checkContinuedRange("fast", "10MHz", "200MHz"));
	}

	@Test
	public void missingLibraryStopsWithItsName() throws Exception {
		String[] args = inputs("", "");
		args[1] = new File(tmp.getRoot(), "missing.xml").getPath();
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> CheckProblem.main(args));
		// The message is passed as the assertion text, so a failure shows what was actually
		// thrown.
		assertTrue(e.getMessage(), e.getMessage().contains("missing.xml"));
	}

	@Test
	public void tooFewArgumentsPrintTheUsage() throws Exception {
		// java.home and java.class.path rebuild the current JVM and class path, so the child
		// process finds CheckProblem while receiving only one argument.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "CheckProblem", "platform.xml")
				.redirectErrorStream(true).start();
		// Reading the merged output to its end before waitFor keeps the child from blocking on a
		// full pipe.
		String printed = new String(java.getInputStream().readAllBytes());
		java.waitFor();
		assertTrue(printed, printed.contains("Usage: java CheckProblem platformFile.xml libraryFile.xml"));
	}
}
