package app.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.MarketUtils.ImageSize;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.Image;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * The loaded menu: products, choices and customizations, looked up by code. The current catalog
 * is the StoreInfoHolder instance, which also holds the catalog's store; StoreInfoHolder.newInstance()
 * starts an empty catalog.
 */
public class ProductCatalog {

	private List<Product> products;
	private Map<String, Product> productsByCode;
	private Map<String, Choice> choicesById;
	private Map<String, Customization> customizationsByCode;

	public static ProductCatalog getInstance() {
		return StoreInfoHolder.instance;
	}

	public static ProductCatalog getCurrent() {
		return StoreInfoHolder.instance;
	}

	public static ProductCatalog getCurrentStoreInfo() {
		return StoreInfoHolder.instance;
	}

	/**
	 * Drops the loaded menu, so that the next screen that needs it loads it again from the server, in
	 * the language now set.
	 */
	public static void load() {
		StoreInfoHolder.newInstance();
		CartSession.clear();
	}

	public static CartSession getCartSession() {
		return CartSession.getInstance();
	}

	public List<Product> getProducts() {
		return products;
	}

	/**
	 * The lookup keeps the last product for a repeated code.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
		this.productsByCode = new HashMap<String, Product>(products.size());
		for (Product product : products) {
			this.productsByCode.put(product.getProductCode(), product);
		}
	}

	/**
	 * Returns null for an unknown code or before the products are loaded.
	 */
	public Product getProduct(String productCode) {
		if (productsByCode != null) {
			return productsByCode.get(productCode);
		}
		return null;
	}

	public Product getProductByCode(String productCode) {
		return getProduct(productCode);
	}

	public Product findProduct(String productCode) {
		return getProduct(productCode);
	}

	/**
	 * The products of the product's dimensions (its sizes), in order; a code not in the catalog
	 * gives a null entry. A product without dimensions is its own only variant.
	 */
	public List<Product> getVariants(Product product) {
		List<Product> variants = new ArrayList<Product>();
		if (product.getDimensions() == null || product.getDimensions().isEmpty()) {
			variants.add(product);
			return variants;
		}
		for (String code : product.getDimensions()) {
			variants.add(getProduct(code));
		}
		return variants;
	}

	/**
	 * Returns the first image whose type equals the size code, or null when none matches.
	 */
	public Image getProductImage(Product product, ImageSize type) {
		if (product.getImages() != null) {
			for (Image image : product.getImages()) {
				if (type.getCode() == image.getImageType().intValue()) {
					return image;
				}
			}
		}
		return null;
	}

	public void setChoices(List<Choice> choices) {
		this.choicesById = new HashMap<String, Choice>(choices.size());
		for (Choice choice : choices) {
			this.choicesById.put(choice.getChoiceId(), choice);
		}
	}

	public Choice getChoice(String choiceId) {
		if (choicesById != null) {
			return choicesById.get(choiceId);
		}
		return null;
	}

	public void setCustomizations(List<Customization> customizations) {
		this.customizationsByCode = new HashMap<String, Customization>(customizations.size());
		for (Customization customization : customizations) {
			this.customizationsByCode.put(customization.getCustomizationCode(), customization);
		}
	}

	public Customization getCustomization(String customizationCode) {
		if (customizationsByCode != null) {
			return customizationsByCode.get(customizationCode);
		}
		return null;
	}
}
