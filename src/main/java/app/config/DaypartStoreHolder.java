/*
 * Creates a DaypartStore on the first getDaypartStore call and returns that same static one
 * afterwards.
 */
package app.config;

public class DaypartStoreHolder {

	private static DaypartStore daypartStore;

	static DaypartStoreHolder instance = new DaypartStoreHolder();

	public static DaypartStoreHolder getInstance() {
		return instance;
	}

	public DaypartStore getDaypartStore() {
		if (daypartStore == null) {
			daypartStore = new DaypartStore();
		}
		return daypartStore;
	}

}
