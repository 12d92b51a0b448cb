package app.config;

/**
 * The product catalog that StoreInfoHolder extends with the catalog's store.
 */
public class RequestExecutor extends ProductCatalog {
}
