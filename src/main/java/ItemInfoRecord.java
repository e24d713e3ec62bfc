/*
 * Holds one platform item: its FpgaType, its name and its parameter list. The constructor keeps
 * the list it is given and getFpgaParameterList returns that same list, so appending to the
 * returned list, as CheckProblem does when merging library parameters, changes the record.
 */
import java.util.ArrayList;

public class ItemInfoRecord implements Types {
	private FpgaType fpgaType = null;
	private String name = null;
	private ArrayList<FpgaParameterRecord> fpgaParameterList = null;
	private static final long serialVersionUID = 1L;

	public ItemInfoRecord ( FpgaType fpgaType, String name, ArrayList<FpgaParameterRecord> fpgaParameterList ) {
		this.fpgaType = fpgaType;
		this.name = name;
		this.fpgaParameterList = fpgaParameterList;
	}

	public FpgaType getFpgaType() { return fpgaType; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public ArrayList<FpgaParameterRecord> getFpgaParameterList() { return fpgaParameterList; }
	public void addParameterRecord(FpgaParameterRecord fpgaParameterRecord) { fpgaParameterList.add(fpgaParameterRecord); }
	public void addParameterRecord(int index, FpgaParameterRecord fpgaParameterRecord) { fpgaParameterList.add(index, fpgaParameterRecord); }

	public String toString() {
		return "ItemInfoRecord: " + fpgaType + ", " + name + ", fpgaParaList";
	}
}
