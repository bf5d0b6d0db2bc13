/*
 * Plain data holder for one membership card: five public string fields, each with a matching
 * getter and setter. The no-argument constructor sets nothing, so every field stays null until a
 * setter or direct assignment fills it.
 */
package cysaza.homesalonapp.model;

/**
 * A membership card on sale. membership_price is stored with the prefix "\u20b9 ".
 */
public class MemberShipCards {

    /**
     * Public fields, so code may bypass the accessors; the getters and setters only read and write
     * these fields with no checks or conversion.
     */
    public String membership_id,membership_image,membership_name,membership_description,membership_price;

    public MemberShipCards() {
    }

    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getMembership_image() {
        return membership_image;
    }

    public void setMembership_image(String membership_image) {
        this.membership_image = membership_image;
    }

    public String getMembership_name() {
        return membership_name;
    }

    public void setMembership_name(String membership_name) {
        this.membership_name = membership_name;
    }

    public String getMembership_description() {
        return membership_description;
    }

    public void setMembership_description(String membership_description) {
        this.membership_description = membership_description;
    }

    public String getMembership_price() {
        return membership_price;
    }

    public void setMembership_price(String membership_price) {
        this.membership_price = membership_price;
    }
}
