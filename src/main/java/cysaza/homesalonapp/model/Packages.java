/*
 * Holds one package record made of twelve text values, an Android Bitmap, and a list of nested
 * Servi entries that each carry one service name. Every member is a public field matched by a
 * getter/setter pair that reads or writes it without any check. The empty constructor leaves all
 * fields null. The full constructor fills them in parameter order and keeps the Bitmap and list as
 * shared references.
 */
package cysaza.homesalonapp.model;

import android.graphics.Bitmap;

import java.util.List;

public class Packages {

    /**
     * Price and discount price are strings. Nothing here compares them or checks that the discount
     * is lower, so callers must parse both before using them as numbers.
     */
    public String main_id,main_mobile,package_id,current_day,package_image,package_price,package_discount_price;
    public String package_name,package_salon_name,package_for;
    /**
     * Start and end times are independent strings. Nothing checks that the start comes before the
     * end or that either one is well formed.
     */
    public String package_start_time,package_end_time;
    /**
     * Unlike package_image, which is text, this field holds a Bitmap object in memory. The object
     * is shared with the code that passed it in, so recycling or changing it there affects this
     * package too.
     */
    public Bitmap package_verify;

    public List<Servi> serviList;

    public Packages() {
    }

    /**
     * The first twelve parameters are all Strings, so reordering them still compiles and misplaces
     * values. The Bitmap and the list come last, and the compiler checks their types.
     */
    public Packages(String main_id, String main_mobile,String package_id, String current_day, String package_image,
                    String package_price, String package_discount_price, String package_name, String package_salon_name,
                    String package_for, String package_start_time, String package_end_time, Bitmap package_verify, List<Servi> serviList) {
        this.main_id = main_id;
        this.main_mobile = main_mobile;
        this.package_id = package_id;
        this.current_day = current_day;
        this.package_image = package_image;
        this.package_price = package_price;
        this.package_discount_price = package_discount_price;
        this.package_name = package_name;
        this.package_salon_name = package_salon_name;
        this.package_for = package_for;
        this.package_start_time = package_start_time;
        this.package_end_time = package_end_time;
        this.package_verify = package_verify;
        this.serviList = serviList;
    }

    public String getMain_id() {
        return main_id;
    }

    public void setMain_id(String main_id) {
        this.main_id = main_id;
    }

    public String getMain_mobile() {
        return main_mobile;
    }

    public void setMain_mobile(String main_mobile) {
        this.main_mobile = main_mobile;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getCurrent_day() {
        return current_day;
    }

    public void setCurrent_day(String current_day) {
        this.current_day = current_day;
    }

    public String getPackage_image() {
        return package_image;
    }

    public void setPackage_image(String package_image) {
        this.package_image = package_image;
    }

    public String getPackage_price() {
        return package_price;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }

    public String getPackage_discount_price() {
        return package_discount_price;
    }

    public void setPackage_discount_price(String package_discount_price) {
        this.package_discount_price = package_discount_price;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_salon_name() {
        return package_salon_name;
    }

    public void setPackage_salon_name(String package_salon_name) {
        this.package_salon_name = package_salon_name;
    }

    public String getPackage_for() {
        return package_for;
    }

    public void setPackage_for(String package_for) {
        this.package_for = package_for;
    }

    public String getPackage_start_time() {
        return package_start_time;
    }

    public void setPackage_start_time(String package_start_time) {
        this.package_start_time = package_start_time;
    }

    public String getPackage_end_time() {
        return package_end_time;
    }

    public void setPackage_end_time(String package_end_time) {
        this.package_end_time = package_end_time;
    }

    public Bitmap getPackage_verify() {
        return package_verify;
    }

    public void setPackage_verify(Bitmap package_verify) {
        this.package_verify = package_verify;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * package's services directly. The result is null if no list was ever set.
     */
    public List<Servi> getServiList() {
        return serviList;
    }

    public void setServiList(List<Servi> serviList) {
        this.serviList = serviList;
    }

    /**
     * Declared static, so it can be built without a Packages instance. It is distinct from
     * MemberShipPackages.Servi, and each list field accepts only its own outer class's Servi.
     */
    public static class Servi {
        public String service_name;

        public Servi() {
        }

        public Servi(String service_name) {
            this.service_name = service_name;
        }

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }
    }
}
