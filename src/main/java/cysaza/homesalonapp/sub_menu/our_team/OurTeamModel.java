/*
 * Holds one team member's image URL, name and designation as plain public strings. Setters fill
 * them while the JSON response is parsed, and the pager adapter reads them.
 */
package cysaza.homesalonapp.sub_menu.our_team;

public class OurTeamModel {

    /**
     * Each one stays null when the response omits that field or gives it as JSON null.
     */
    public String our_team_image, our_team_name, our_team_post;

    public OurTeamModel() {
    }

    public OurTeamModel(String our_team_image, String our_team_name, String our_team_post) {
        this.our_team_image = our_team_image;
        this.our_team_name = our_team_name;
        this.our_team_post = our_team_post;
    }

    public String getOur_team_image() {
        return our_team_image;
    }

    public void setOur_team_image(String our_team_image) {
        this.our_team_image = our_team_image;
    }

    public String getOur_team_name() {
        return our_team_name;
    }

    public void setOur_team_name(String our_team_name) {
        this.our_team_name = our_team_name;
    }

    public String getOur_team_post() {
        return our_team_post;
    }

    public void setOur_team_post(String our_team_post) {
        this.our_team_post = our_team_post;
    }
}
