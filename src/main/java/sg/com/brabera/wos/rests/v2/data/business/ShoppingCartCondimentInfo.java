/*
 * Cart condiment entry carrying a code, quantity, computed price and group id. Its identity for
 * equality and hashing is the condiment code alone.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.math.BigDecimal;

public class ShoppingCartCondimentInfo {
    private String condimentCode;
    private Integer quantity;
    private BigDecimal computedPrice;
    private Integer condimentGroupId;

    /**
     * Only condimentCode is compared, so entries with the same code but a different quantity or
     * price are equal, and a HashSet keeps just one of them. Two null codes are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShoppingCartCondimentInfo that = (ShoppingCartCondimentInfo) o;

        if (condimentCode != null ? !condimentCode.equals(that.condimentCode) : that.condimentCode != null)
            return false;

        return true;
    }

    public BigDecimal getComputedPrice() {
        return computedPrice;
    }

    public String getCondimentCode() {
        return condimentCode;
    }

    public Integer getCondimentGroupId() {
        return condimentGroupId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Consistent with equals, only the code is hashed, with 0 for a null code.
     */
    @Override
    public int hashCode() {
        return condimentCode != null ? condimentCode.hashCode() : 0;
    }

    public void setComputedPrice(BigDecimal computedPrice) {
        this.computedPrice = computedPrice;
    }

    public void setCondimentCode(String condimentCode) {
        this.condimentCode = condimentCode;
    }

    public void setCondimentGroupId(Integer condimentGroupId) {
        this.condimentGroupId = condimentGroupId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Example: code "C1", quantity 2 and group 7 print as [C1>2>7]. Null fields print as "null".
     */
    @Override
    public String toString() {
        return "[" + condimentCode + ">" + quantity + ">" + condimentGroupId + "]";
    }
}
