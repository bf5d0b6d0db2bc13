/*
 * Holds one category record of six text values. Each value is a public field and also has a
 * getter/setter pair that reads or writes it unchanged. The empty constructor leaves all six null,
 * and the six-argument constructor fills them in declared order.
 */
package cysaza.homesalonapp.model;

public class ServiceMainCategory {

    /**
     * Price and duration are stored as text, so this class applies no unit, numeric parse or range
     * check to either one.
     */
    public String service_main_category_id,service_main_category_image,service_main_category_name,service_main_category_price;
    public String service_main_category_details,service_main_category_duration;

    public ServiceMainCategory() {

    }

    /**
     * All six parameters are Strings. Swapping, for example, price and duration still compiles and
     * silently stores each value in the other's field.
     */
    public ServiceMainCategory(String service_main_category_id, String service_main_category_image,
                               String service_main_category_name, String service_main_category_price,
                               String service_main_category_details, String service_main_category_duration) {
        this.service_main_category_id = service_main_category_id;
        this.service_main_category_image = service_main_category_image;
        this.service_main_category_name = service_main_category_name;
        this.service_main_category_price = service_main_category_price;
        this.service_main_category_details = service_main_category_details;
        this.service_main_category_duration = service_main_category_duration;
    }

    public String getService_main_category_id() {
        return service_main_category_id;
    }

    public void setService_main_category_id(String service_main_category_id) {
        this.service_main_category_id = service_main_category_id;
    }

    public String getService_main_category_image() {
        return service_main_category_image;
    }

    public void setService_main_category_image(String service_main_category_image) {
        this.service_main_category_image = service_main_category_image;
    }

    public String getService_main_category_name() {
        return service_main_category_name;
    }

    public void setService_main_category_name(String service_main_category_name) {
        this.service_main_category_name = service_main_category_name;
    }

    public String getService_main_category_price() {
        return service_main_category_price;
    }

    /**
     * Accepts any string or null. Code that adds up or compares prices must parse this value and
     * handle parse failures itself.
     */
    public void setService_main_category_price(String service_main_category_price) {
        this.service_main_category_price = service_main_category_price;
    }

    public String getService_main_category_details() {
        return service_main_category_details;
    }

    public void setService_main_category_details(String service_main_category_details) {
        this.service_main_category_details = service_main_category_details;
    }

    public String getService_main_category_duration() {
        return service_main_category_duration;
    }

    /**
     * Like the price, the duration text is returned exactly as it was set, with no conversion to a
     * time unit and no check that it is numeric.
     */
    public void setService_main_category_duration(String service_main_category_duration) {
        this.service_main_category_duration = service_main_category_duration;
    }
}
