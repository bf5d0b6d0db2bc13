package cysaza.homesalonapp.model;

/**
 * A service included in a package: its id and name.
 */
public class Services {

    /**
     * Both fields are plain strings, and either stays null until its setter is called.
     */
    public String service_id,service_name;

    public Services() {
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
}
