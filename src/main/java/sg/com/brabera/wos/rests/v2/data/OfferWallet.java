/*
 * Plain data holder for one wallet offer: promotion ID, title, description, image URL, discount
 * and validity window, with plain getters and setters.
 */
package sg.com.brabera.wos.rests.v2.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An offer of the customer's wallet: a promotion that can be applied to the order while it is
 * valid.
 */
public class OfferWallet {
    /**
     * A boxed Integer, so it can be null when absent.
     */
    private Integer promotionId;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * BigDecimal keeps the discount exact; no scale or sign is imposed here.
     */
    private BigDecimal discount;
    /**
     * validFrom and validTo are stored as given. Nothing here checks that from precedes to or
     * compares either with the current time.
     */
    private Date validFrom;
    private Date validTo;

    public Integer getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }
}
