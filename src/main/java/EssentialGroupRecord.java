/*
 * Holds one essential group: its name and the candidate item names, of which a platform must
 * contain at least one. The constructor always starts the list empty, and getEssentialList returns
 * that same list, so callers can add to it directly.
 */
import java.util.ArrayList;

public class EssentialGroupRecord implements Types {
	private String name = null;
	private ArrayList<String> essentialList = null;
	private static final long serialVersionUID = 1L;

	public EssentialGroupRecord (
		String name )
	{
		this.name = name;
		this.essentialList = new ArrayList<String>();
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public ArrayList<String> getEssentialList() { return essentialList; }
	public void addEssentialItem(String essential_item) { essentialList.add(essential_item); }
	public void addEssentialItem(int index, String essential_item) { essentialList.add(index, essential_item); }

	public String toString() {
		return "EssentialGroupRecord: " + name + ", essentialList";
	}
}
