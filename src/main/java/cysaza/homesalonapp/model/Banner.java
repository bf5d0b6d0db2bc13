package cysaza.homesalonapp.model;

/**
 * A home-screen banner. banner_id holds the banner's link (a URL prefix that BannerPackages pages with trackload).
 */
public class Banner {

    /**
     * Both fields are public, so they can be set directly as well as through the setters.
     */
    public String banner_id,banner_image;

    /**
     * Fields start null and are filled through the setters after parsing.
     */
    public Banner() {
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }
}
