/*
 * Holds one process-wide store list that callers set and read. Nothing here loads or clears it,
 * and it stays null until set.
 */
package app.config;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.StoreLocationInfo;

/**
 * Holds the stores of the store locator.
 */
public class SessionCleaner {

	private static SessionCleaner instance = new SessionCleaner();

	private List<StoreLocationInfo> storeList;

	public static SessionCleaner getInstance() {
		return instance;
	}

	public List<StoreLocationInfo> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<StoreLocationInfo> storeList) {
		this.storeList = storeList;
	}
}
