/*
 * Holds one record of nine text values. Each value is a public field and also has a getter/setter
 * pair that reads or writes that same field without any check. The empty constructor leaves every
 * field null, and the full constructor fills all nine in its parameter order.
 */
package cysaza.homesalonapp.model;

public class ExpertService {

    /**
     * These fields are public, so callers can skip the accessors. Both routes read and write the
     * same storage, so a change made either way is seen by the other.
     */
    public String es_user_id,es_user_image,es_user_name,es_user_email,es_user_mobile;
    public String es_user_small_address;
    public String es_user_current_day,es_user_work_time,es_user_work_time1;

    public ExpertService() {

    }

    /**
     * Every parameter is a String, so two arguments passed in the wrong order still compile and
     * land in the wrong fields. Callers must follow this exact order, which ends with the
     * current-day value and then the two work-time values.
     */
    public ExpertService(String es_user_id, String es_user_image, String es_user_name, String es_user_email,
                         String es_user_mobile, String es_user_small_address,
                         String es_user_current_day, String es_user_work_time, String es_user_work_time1) {
        this.es_user_id = es_user_id;
        this.es_user_image = es_user_image;
        this.es_user_name = es_user_name;
        this.es_user_email = es_user_email;
        this.es_user_mobile = es_user_mobile;
        this.es_user_small_address = es_user_small_address;
        this.es_user_current_day = es_user_current_day;
        this.es_user_work_time = es_user_work_time;
        this.es_user_work_time1 = es_user_work_time1;
    }

    public String getEs_user_id() {
        return es_user_id;
    }

    public void setEs_user_id(String es_user_id) {
        this.es_user_id = es_user_id;
    }

    public String getEs_user_image() {
        return es_user_image;
    }

    public void setEs_user_image(String es_user_image) {
        this.es_user_image = es_user_image;
    }

    public String getEs_user_name() {
        return es_user_name;
    }

    public void setEs_user_name(String es_user_name) {
        this.es_user_name = es_user_name;
    }

    public String getEs_user_email() {
        return es_user_email;
    }

    public void setEs_user_email(String es_user_email) {
        this.es_user_email = es_user_email;
    }

    public String getEs_user_mobile() {
        return es_user_mobile;
    }

    public void setEs_user_mobile(String es_user_mobile) {
        this.es_user_mobile = es_user_mobile;
    }

    public String getEs_user_small_address() {
        return es_user_small_address;
    }

    public void setEs_user_small_address(String es_user_small_address) {
        this.es_user_small_address = es_user_small_address;
    }

    public String getEs_user_current_day() {
        return es_user_current_day;
    }

    public void setEs_user_current_day(String es_user_current_day) {
        this.es_user_current_day = es_user_current_day;
    }

    public String getEs_user_work_time() {
        return es_user_work_time;
    }

    public void setEs_user_work_time(String es_user_work_time) {
        this.es_user_work_time = es_user_work_time;
    }

    public String getEs_user_work_time1() {
        return es_user_work_time1;
    }

    /**
     * Accepts null or any text. Nothing here links es_user_work_time to es_user_work_time1, so any
     * rule between the two must be kept by the callers.
     */
    public void setEs_user_work_time1(String es_user_work_time1) {
        this.es_user_work_time1 = es_user_work_time1;
    }
}
