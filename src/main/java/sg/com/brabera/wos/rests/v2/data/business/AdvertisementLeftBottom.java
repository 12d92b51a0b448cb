/*
 * Serializable advertisement record with the same fields as Advertisement: image URL, name, type,
 * extra id, and row and column spans. getChild returns an Advertisement, not this type, taken from
 * the shared AppData ads lookup.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import app.config.AppData;

import java.io.Serializable;

public class AdvertisementLeftBottom implements Serializable {
    /**
     * The Integer spans stay null when never set, so any code unboxing them needs a null check.
     */
    private Integer columnSpan;
    private String extraId;
    private String imageUrl;
    private String name;
    private Integer rowSpan;
    private String type;

    /**
     * The lookup key is this object's name, and the result is cast to Advertisement, whatever
     * subtype of record stored it.
     */
    public Advertisement getChild() {
        return (Advertisement) AppData.getInstance().getAdsByKey().get(name);
    }

    public Integer getColumnSpan() {
        return columnSpan;
    }

    public String getExtraId() {
        return extraId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public Integer getRowSpan() {
        return rowSpan;
    }

    public String getType() {
        return type;
    }

    public void setColumnSpan(Integer columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRowSpan(Integer rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setType(String type) {
        this.type = type;
    }
}
