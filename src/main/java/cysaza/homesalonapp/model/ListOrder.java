/*
 * Holds one order record of thirteen text values. Each value is a public field with a
 * getter/setter pair that reads or writes it directly. The empty constructor leaves all thirteen
 * null, and the full constructor assigns them in its parameter order. Amounts, dates and times
 * stay raw strings, so this class does no parsing, formatting or range check.
 */
package cysaza.homesalonapp.model;

public class ListOrder {

    /**
     * Because the fields are public, callers can read and write them without the accessors, and
     * both routes share one storage slot per value.
     */
    public String order_id,ran_Id,order_name,package_name,mobile;
    public String order_date,order_time;
    /**
     * final_amount, transaction_success and transaction_fail are separate strings. Nothing here
     * keeps them consistent with each other or with total_price.
     */
    public String final_amount,transaction_success,transaction_fail;
    public String package_by,price_with_qty,total_price;

    public ListOrder() {

    }

    /**
     * With thirteen String parameters, a swapped pair of arguments still compiles and stores
     * values under the wrong names, so arguments must follow this exact order.
     */
    public ListOrder(String order_id, String ran_Id, String order_name, String package_name, String mobile,
                     String order_date, String order_time, String final_amount, String transaction_success,
                     String transaction_fail, String package_by, String price_with_qty, String total_price) {
        this.order_id = order_id;
        this.ran_Id = ran_Id;
        this.order_name = order_name;
        this.package_name = package_name;
        this.mobile = mobile;
        this.order_date = order_date;
        this.order_time = order_time;
        this.final_amount = final_amount;
        this.transaction_success = transaction_success;
        this.transaction_fail = transaction_fail;
        this.package_by = package_by;
        this.price_with_qty = price_with_qty;
        this.total_price = total_price;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getRan_Id() {
        return ran_Id;
    }

    public void setRan_Id(String ran_Id) {
        this.ran_Id = ran_Id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getFinal_amount() {
        return final_amount;
    }

    /**
     * Any arithmetic on the amount needs the caller to parse this string first. That code must
     * also handle a null or non-numeric value, because this setter stores whatever it is given.
     */
    public void setFinal_amount(String final_amount) {
        this.final_amount = final_amount;
    }

    public String getTransaction_success() {
        return transaction_success;
    }

    public void setTransaction_success(String transaction_success) {
        this.transaction_success = transaction_success;
    }

    public String getTransaction_fail() {
        return transaction_fail;
    }

    public void setTransaction_fail(String transaction_fail) {
        this.transaction_fail = transaction_fail;
    }

    public String getPackage_by() {
        return package_by;
    }

    public void setPackage_by(String package_by) {
        this.package_by = package_by;
    }

    public String getPrice_with_qty() {
        return price_with_qty;
    }

    public void setPrice_with_qty(String price_with_qty) {
        this.price_with_qty = price_with_qty;
    }

    public String getTotal_price() {
        return total_price;
    }

    /**
     * total_price is never worked out from price_with_qty or final_amount here. The getter returns
     * exactly what was last set.
     */
    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }
}
