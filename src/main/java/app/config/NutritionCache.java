/*
 * Caches nutrition reference data (allergens, ingredients, nutrition types, classifications and
 * per-product nutrition info) in a replaceable singleton. Each setter stores its list and, in the
 * same pass, builds an index by code: a SparseArray for int codes and a HashMap for product codes.
 * The per-code getters read only those indexes. getAllergensForProduct and
 * getIngredientsForProduct first find a product's info by code, then resolve each listed code
 * through the matching index. The setters must run before the lookups, and resetInstance drops
 * everything.
 */
package app.config;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.MarketUtils.ImageSize;
import sg.com.brabera.wos.rests.v2.data.business.Allergen;
import sg.com.brabera.wos.rests.v2.data.business.Image;
import sg.com.brabera.wos.rests.v2.data.business.Ingredient;
import sg.com.brabera.wos.rests.v2.data.business.NutritionClassification;
import sg.com.brabera.wos.rests.v2.data.business.NutritionType;
import sg.com.brabera.wos.rests.v2.data.business.ProductNutritionInfo;

public class NutritionCache {

	static NutritionCache instance = new NutritionCache();
	/**
	 * Indexes rebuilt by the setters; when a code repeats in a list, the last element with that
	 * code is kept.
	 */
	private SparseArray<Allergen> allergensById;
	private SparseArray<Ingredient> ingredientsById;
	private SparseArray<NutritionType> nutritionTypesById;
	private SparseArray<NutritionClassification> classificationsById;
	private List<Allergen> allergens;
	private List<Ingredient> ingredients;
	private List<ProductNutritionInfo> productNutritionInfos;
	private Map<String, ProductNutritionInfo> productInfoByCode;

	private List<NutritionType> nutritionTypes;

	private List<NutritionClassification> classifications;

	public static NutritionCache getInstance() {
		return instance;
	}

	public NutritionCache() {
	}

	public static NutritionCache resetInstance() {
		instance = new NutritionCache();
		return instance;
	}

	/**
	 * Unboxes the code, so a null code throws; a code missing from the index gives null from
	 * SparseArray.get.
	 */
	public Allergen getAllergen(Integer allergenCode) {
		return allergensById.get(allergenCode.intValue());
	}

	public List<Allergen> getAllergenList() {
		return allergens;
	}

	/**
	 * Requires the product to have nutrition info. An allergen code missing from the index adds a
	 * null element, so the result always has one entry per listed code.
	 */
	public List<Allergen> getAllergensForProduct(String productCode) {

		ProductNutritionInfo info = getProductNutritionInfo(productCode);

		List<Allergen> result = new ArrayList<Allergen>();

		List<Integer> allergenCodes = info.getAllergenCodes();
		if (allergenCodes.size() > 0) {
			for (Integer code : allergenCodes) {
				result.add(getAllergen(code));
			}
		}
		return result;

	}

	/**
	 * Returns the first image whose numeric type equals the size's code, or null when none
	 * matches.
	 */
	public Image getClassificationImage(NutritionClassification productNutritionClass, ImageSize type) {

		for (Image image : productNutritionClass.getImages()) {
			if (type.getCode() == image.getImageType().intValue()) {
				return image;
			}
		}
		return null;
	}

	/**
	 * Same matching as getClassificationImage, over the product's own images.
	 */
	public Image getProductImage(ProductNutritionInfo productNutritionInfo, ImageSize type) {

		for (Image image : productNutritionInfo.getImages()) {
			if (type.getCode() == image.getImageType().intValue()) {
				return image;
			}
		}
		return null;
	}

	public Ingredient getIngredient(Integer ingredientCode) {
		return ingredientsById.get(ingredientCode.intValue());
	}

	public List<Ingredient> getIngredients() {
		return ingredients;
	}

	/**
	 * Same join as getAllergensForProduct: the product must have info, and unknown ingredient
	 * codes add null elements.
	 */
	public List<Ingredient> getIngredientsForProduct(String productCode) {

		ProductNutritionInfo info = getProductNutritionInfo(productCode);

		List<Ingredient> result = new ArrayList<Ingredient>();

		List<Integer> ingredientCodes = info.getIngredientCodes();
		if (ingredientCodes.size() > 0) {
			for (Integer code : ingredientCodes) {
				result.add(getIngredient(code));
			}
		}
		return result;
	}

	public List<NutritionClassification> getClassifications() {
		return classifications;
	}

	public NutritionType getNutritionType(Integer nutritionTypeCode) {
		return nutritionTypesById.get(nutritionTypeCode.intValue());
	}

	public List<NutritionType> getNutritionTypes() {
		return nutritionTypes;
	}

	public List<ProductNutritionInfo> getProductNutritionInfos() {
		return productNutritionInfos;
	}

	/**
	 * Null both before setProductNutritionInfos and for an unknown product code.
	 */
	public ProductNutritionInfo getProductNutritionInfo(String productCode) {
		if (productInfoByCode != null) {
			return productInfoByCode.get(productCode);
		}
		return null;
	}

	/**
	 * Keeps, in list order, every product whose class codes contain code; iterates the stored list
	 * directly, so setProductNutritionInfos must run first.
	 */
	public List<ProductNutritionInfo> getProductsByClass(Integer code) {

		List<ProductNutritionInfo> list = new ArrayList<ProductNutritionInfo>();

		for (ProductNutritionInfo product : getProductNutritionInfos()) {

			if (product.getClassCodes().contains(code)) {
				list.add(product);
			}
		}

		return list;
	}

	/**
	 * The argument must be non-null and is kept by reference. Later changes to it show in
	 * getAllergenList but not in the index built here.
	 */
	public void setAllergens(List<Allergen> allergens) {
		this.allergens = allergens;
		this.allergensById = new SparseArray<Allergen>(allergens.size());
		for (Allergen allergen : allergens) {
			this.allergensById.put(allergen.getAllergenCode(), allergen);
		}
	}

	public void setIngredients(List<Ingredient> ingredients) {
		this.ingredients = ingredients;
		this.ingredientsById = new SparseArray<Ingredient>(ingredients.size());
		for (Ingredient ingredient : ingredients) {
			this.ingredientsById.put(ingredient.getIngredientCode(), ingredient);
		}
	}

	public void setClassifications(List<NutritionClassification> classifications) {
		this.classifications = classifications;
		this.classificationsById = new SparseArray<NutritionClassification>(classifications.size());
		for (NutritionClassification classification : classifications) {
			this.classificationsById.put(classification.getClassCode(), classification);
		}
	}

	public void setNutritionTypes(List<NutritionType> nutritionTypes) {
		this.nutritionTypes = nutritionTypes;
		this.nutritionTypesById = new SparseArray<NutritionType>(nutritionTypes.size());
		for (NutritionType nutritionType : nutritionTypes) {
			this.nutritionTypesById.put(nutritionType.getNutritionTypeCode(), nutritionType);
		}
	}

	public void setProductNutritionInfos(List<ProductNutritionInfo> productNutritionInfos) {
		this.productNutritionInfos = productNutritionInfos;
		// Sized to the list and keyed by product code; for a duplicate code the later entry wins.
		this.productInfoByCode = new HashMap<String, ProductNutritionInfo>(productNutritionInfos.size());
		for (ProductNutritionInfo info : productNutritionInfos) {
			this.productInfoByCode.put(info.getProductCode(), info);
		}
	}

}
