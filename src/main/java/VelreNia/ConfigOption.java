package VelreNia;

/**
 * A setting "Name=Value", or a query for its value when there is no "=".
 */
public class ConfigOption {
	public String name;
	public String value = "";
	public boolean query;

	public ConfigOption(String option) {
		int eq = option.indexOf('=');
		query = eq == -1;
		name = query ? option.trim() : option.substring(0, eq).trim();
		if (!query) value = option.substring(eq + 1).trim();
	}
	public boolean nameIs(String n) {
		return name.equalsIgnoreCase(n);
	}
	public boolean boolValue() {
		return value.equalsIgnoreCase("true");
	}
	public int intValue() {
		return Integer.parseInt(value);
	}
}
