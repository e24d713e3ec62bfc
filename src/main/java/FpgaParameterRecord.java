/**
 * Holds one parameter as three untyped fields: editable, name and value. Columns 0, 1 and 2 map to
 * these fields in both setValue(int, Object) and getValue(int), and getObjects returns them in the
 * same order; CheckProblem compares the name with a String and casts the value to String.
 */
@SuppressWarnings("serial")
public class FpgaParameterRecord
{
	private Object editable, name, value;

	private static final long serialVersionUID = 1L;

	public FpgaParameterRecord (
		Object editable,
		Object name,
		Object value)
	{
		this.editable = editable;
		this.name = name;
		this.value = value;
	}

	public Object getEditable() { return editable; }
	public void setEditable( Object editable ) { this.editable = editable; }
	public Object getName() { return name; }
	public void setName( Object name ) { this.name = name; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
	public Object[] getObjects() { return new Object[]{editable, name, value}; }
	/**
	 * Any column other than 0, 1 or 2 prints a message and changes nothing; getValue(int) returns
	 * null for such a column.
	 */
	public void setValue( int column, Object objectValue ) {
		switch(column)
		{
			case 0: editable=objectValue; break;
			case 1: name=objectValue; break;
			case 2: value=objectValue; break;
			default: System.out.println("objectValue not caught abobe.");
		}
	}

	public Object getValue(int column) {
		Object object=null;
		switch(column)
		{
			case 0: object=editable; break;
			case 1: object=name; break;
			case 2: object=value; break;
			default: System.out.println("value not caught abobe.");
		}
		return object;
	}

 	public String toString() {
		return "FpgaParameterRecord: " + editable + ", " + name + ", " + value;
	}
}
