/*
 * Plain mutable holder with the same eight values as AddProduct under cart_-prefixed names: id,
 * name, price and image as text, user category, main id, person count and a float total. It offers
 * only a no-argument constructor and a full one, so a partly filled instance comes from the
 * no-argument constructor followed by setters. No accessor validates or converts anything.
 */
package cysaza.homesalonapp.add_to_cart.model;

public class CartProduct {

    /**
     * Package-private fields, visible to other classes in this model package without going through
     * the getters.
     */
    String cart_package_id;
    String cart_package_name;
    String cart_package_price;
    String cart_package_image;
    String cart_user_category;
    String cart_main_id;
    int cart_count_person;
    float cart_total_amount;

    /**
     * Leaves every String null, cart_count_person at 0 and cart_total_amount at 0.0f.
     */
    public CartProduct() {
    }

    /**
     * Argument order matches the field order; swapping the count and the total won't compile,
     * because a float can't go into the int parameter, but the six Strings can be swapped
     * silently.
     */
    public CartProduct(String cart_package_id, String cart_package_name, String cart_package_price, String cart_package_image,
                               String cart_user_category, String cart_main_id, int cart_count_person, float cart_total_amount) {

        this.cart_package_id = cart_package_id;
        this.cart_package_name = cart_package_name;
        this.cart_package_price = cart_package_price;
        this.cart_package_image = cart_package_image;
        this.cart_user_category = cart_user_category;
        this.cart_main_id = cart_main_id;
        this.cart_count_person = cart_count_person;
        this.cart_total_amount = cart_total_amount;

    }


    public String getCart_package_id() {
        return cart_package_id;
    }

    public void setCart_package_id(String cart_package_id) {
        this.cart_package_id = cart_package_id;
    }

    public String getCart_package_name() {
        return cart_package_name;
    }

    public void setCart_package_name(String cart_package_name) {
        this.cart_package_name = cart_package_name;
    }

    public String getCart_package_price() {
        return cart_package_price;
    }

    public void setCart_package_price(String cart_package_price) {
        this.cart_package_price = cart_package_price;
    }

    public String getCart_package_image() {
        return cart_package_image;
    }

    public void setCart_package_image(String cart_package_image) {
        this.cart_package_image = cart_package_image;
    }

    public String getCart_user_category() {
        return cart_user_category;
    }

    public void setCart_user_category(String cart_user_category) {
        this.cart_user_category = cart_user_category;
    }

    public String getCart_main_id() {
        return cart_main_id;
    }

    public void setCart_main_id(String cart_main_id) {
        this.cart_main_id = cart_main_id;
    }

    public int getCart_count_person() {
        return cart_count_person;
    }

    public void setCart_count_person(int cart_count_person) {
        this.cart_count_person = cart_count_person;
    }

    public float getCart_total_amount() {
        return cart_total_amount;
    }

    public void setCart_total_amount(float cart_total_amount) {
        this.cart_total_amount = cart_total_amount;
    }

}
