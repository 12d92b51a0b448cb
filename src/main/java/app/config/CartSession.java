package app.config;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.OrderedCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * What the ordering menu loaded for the current cart: the ordered categories and the menu
 * products. Both stay null until loaded and after a clear.
 */
public class CartSession {

	private static CartSession instance = new CartSession();

	private List<OrderedCategory> categoryList;
	private List<Product> productList;

	public static CartSession getInstance() {
		return instance;
	}

	public static void clear() {
		instance = new CartSession();
	}

	public static void reset() {
		clear();
	}

	public List<OrderedCategory> getCategoryList() {
		return categoryList;
	}

	public List<OrderedCategory> getItems() {
		return categoryList;
	}

	public void setCategoryList(List<OrderedCategory> categoryList) {
		this.categoryList = categoryList;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
}
