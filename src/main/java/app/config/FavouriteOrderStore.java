/*
 * Holds favourite orders in a replaceable singleton: setFavouriteOrders supplies the list and
 * getFavouriteOrder searches it by id. resetInstance swaps in a new store whose list stays null
 * until it is set.
 */
package app.config;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.FavouriteOrder;

public class FavouriteOrderStore {

	public static FavouriteOrderStore getInstance() {
		return instance;
	}

	public List<FavouriteOrder> getFavouriteOrders() {
		return favouriteOrders;
	}

	static FavouriteOrderStore instance = new FavouriteOrderStore();
	private List<FavouriteOrder> favouriteOrders;

	public FavouriteOrderStore() {
		super();
	}

	public static FavouriteOrderStore resetInstance() {
		instance = new FavouriteOrderStore();
		return instance;
	}

	/**
	 * Requires the list to be set; returns the first order whose id equals orderId, or null when
	 * none does.
	 */
	public FavouriteOrder getFavouriteOrder(Long orderId) {
		for (FavouriteOrder f : favouriteOrders) {
			if (f.getFavouriteOrderId().equals(orderId)) {
				return f;
			}
		}
		return null;

	}

	public void setFavouriteOrders(List<FavouriteOrder> favouriteOrders) {
		this.favouriteOrders = favouriteOrders;
	}

}
