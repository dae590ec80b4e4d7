package de.obvara.stage.database;

public class DataSourceTools {

	/**
	 * Key format "datasource/&lt;id&gt;/&lt;user&gt;"; null parts appear as the text "null".
	 */
	public static String getUniqueId(String dataSourceId, String username) {
		return "datasource/" + dataSourceId + "/" + username;
	}

	private DataSourceTools() {
		// utility class
	}

}
