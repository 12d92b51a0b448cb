/*
 * Holds the additional dayparts in a static field, so every DaypartStore instance, including ones
 * DaypartStoreHolder creates, shares one list.
 */
package app.config;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.AdditionalDaypart;

public class DaypartStore {
	
	static DaypartStore instance = new DaypartStore();
	
	private static List<AdditionalDaypart> dayparts;


	public static DaypartStore getInstance() {
		return instance;
	}

	public List<AdditionalDaypart> getDayparts() {
		return dayparts;
	}

    public void setDayparts(List<AdditionalDaypart> dayParts) {
		dayparts = dayParts;
	}

}
