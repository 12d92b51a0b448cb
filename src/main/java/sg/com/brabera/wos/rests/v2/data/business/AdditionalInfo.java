package sg.com.brabera.wos.rests.v2.data.business;

/**
 * Extra text of a product; the type tells nutrition (1), food info (2) and allergens (3) apart.
 */
public class AdditionalInfo {
    private String information;
    private Integer type;

    public String getInformation() {
        return information;
    }

    public Integer getType() {
        return type;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
