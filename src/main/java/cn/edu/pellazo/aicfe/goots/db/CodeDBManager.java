/*
 * Holds one shared manager, created when the class loads and bound to the total_code table through
 * setTable. getManager rebuilds it only if null.
 */
package cn.edu.pellazo.aicfe.goots.db;

public class CodeDBManager extends BaseDBManager {
	private static CodeDBManager manager = new CodeDBManager();
	
	private CodeDBManager() {
		super();
		setTable(DatabaseHelper.TOTAL_CODE);
	}

	public static CodeDBManager getManager() {
		if (manager == null) {
			synchronized (CodeDBManager.class) {
				if (manager == null) {
					manager = new CodeDBManager();
				}
			}
		}
		return manager;
	}

}
