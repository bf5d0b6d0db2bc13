/*
 * Holds a chosen service's id and name. It does not override equals or hashCode, so lists compare
 * instances by identity.
 */
package cysaza.homesalonapp.profileFrag.add_package.small_list_service;

/**
 * A service chosen in AddServices: its id and name.
 */
public class ServicesModel {

    /**
     * Public, so they can be set directly or through the setters.
     */
    public String service_id, service_name;

    public ServicesModel() {
    }

    public ServicesModel(String service_id, String service_name) {
        this.service_id = service_id;
        this.service_name = service_name;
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
