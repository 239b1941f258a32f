package tools;

public class Tools {

	/**
	 * The trimmed value; a null or blank value gives null when nullIfEmpty is true, "" when false.
	 */
	public static String initPara(String value, boolean nullIfEmpty)
	{
		if(value == null || value.trim().isEmpty()){
			return nullIfEmpty ? null : "";
		}
		// Inner spaces stay: "  a b " gives "a b".
		return value.trim();
	}
}
