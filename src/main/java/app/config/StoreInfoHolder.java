/*
 * Holds one StoreInfo in a static field, so newInstance replaces the holder object but every
 * holder still sees the same stored StoreInfo.
 */
package app.config;

import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

public class StoreInfoHolder extends RequestExecutor {

	private static StoreInfo storeInfo;

	static StoreInfoHolder instance = new StoreInfoHolder();

	public static StoreInfoHolder newInstance() {
		instance = new StoreInfoHolder();
		return instance;
	}

	public StoreInfo getStoreInfo() {
		return storeInfo;
	}

	public void setStoreInfo(StoreInfo storeInfo) {
		StoreInfoHolder.storeInfo = storeInfo;
	}

}
