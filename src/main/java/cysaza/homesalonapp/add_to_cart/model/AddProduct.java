/*
 * Plain mutable holder for one package entry: ids, name, price and image as text, a user category,
 * a person count and a float total. Callers fill it either through the full constructor or field
 * by field with the setters. No method checks or derives a value, so the price string and the
 * total stay independent of each other.
 */
package cysaza.homesalonapp.add_to_cart.model;

public class AddProduct {

    /**
     * Fields have package access, so classes in this package can read and write them without the
     * accessors.
     */
    String package_id;
    String package_name;
    String package_price;
    String package_image;
    String user_category;
    String main_id;
    int count_person;
    /**
     * The amount is a float while package_price is a String, so any arithmetic between them needs
     * the caller to parse the price.
     */
    float total_amount;

    public AddProduct() {

    }

    /**
     * Sets only the id; every other String stays null, and count_person and total_amount stay 0
     * until a setter runs.
     */
    public AddProduct(String package_id){
        this.package_id=package_id;
    }



    public AddProduct (String package_id, String package_name, String package_price, String package_image,
                       String user_category,String main_id, int count_person, float total_amount) {

        this.package_id = package_id;
        this.package_name = package_name;
        this.package_price = package_price;
        this.package_image = package_image;
        this.user_category = user_category;
        this.main_id = main_id;
        this.count_person = count_person;
        this.total_amount = total_amount;

    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_price() {
        return package_price;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }

    public String getPackage_image() {
        return package_image;
    }

    public void setPackage_image(String package_image) {
        this.package_image = package_image;
    }

    public String getUser_category() {
        return user_category;
    }

    public void setUser_category(String user_category) {
        this.user_category = user_category;
    }

    public String getMain_id() {
        return main_id;
    }

    public void setMain_id(String main_id) {
        this.main_id = main_id;
    }

    public int getCount_person() {
        return count_person;
    }

    public void setCount_person(int count_person) {
        this.count_person = count_person;
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }
}
