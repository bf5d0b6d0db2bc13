/*
 * Plain data holder for one gift card: five public string fields, each with a getter and setter,
 * all null until set, since the no-argument constructor sets nothing.
 */
package cysaza.homesalonapp.model;

/**
 * A gift card on sale. gift_price is stored with the prefix "\u20b9 ".
 */
public class GiftCards {

    /**
     * The fields are public, so callers can read or write them directly as well as through the
     * accessors.
     */
    public String gift_id,gift_image,gift_name,gift_description,gift_price;

    public GiftCards() {
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_image() {
        return gift_image;
    }

    public void setGift_image(String gift_image) {
        this.gift_image = gift_image;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_description() {
        return gift_description;
    }

    public void setGift_description(String gift_description) {
        this.gift_description = gift_description;
    }

    public String getGift_price() {
        return gift_price;
    }

    public void setGift_price(String gift_price) {
        this.gift_price = gift_price;
    }
}
