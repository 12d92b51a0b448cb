package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A component product of a product.
 */
public class ComponentInfo {
    private String productCode;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
