package sg.com.brabera.wos.rests.v2.data.response.offer;

import java.math.BigDecimal;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The result of applying a wallet offer: the promotion and the discount it takes off the order.
 */
public class ApplyOfferWalletPromoResponse extends GenericResponse {
    private Integer promotionId;
    private BigDecimal discount;

    public Integer getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }
}
