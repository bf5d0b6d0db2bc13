/*
 * Holds a package record of three text values and a list of nested Servi entries, where each entry
 * carries a name string and a detail string. Both levels have public fields next to plain
 * getter/setter pairs. The empty constructors leave the fields null until they are set.
 */
package cysaza.homesalonapp.model;

import java.util.List;

public class MemberShipPackages {

    public String memberPack_id,memberPack_name,memberPack_image;
    /**
     * Stores the caller's list reference itself, not a copy. Later changes to that list show up
     * here, and getServiList returns the same list. The field stays null after the empty
     * constructor, so readers must check for null before iterating.
     */
    public List<Servi> serviList;

    public MemberShipPackages() {
    }

    public MemberShipPackages(String memberPack_id, String memberPack_name, String memberPack_image, List<Servi> serviList) {
        this.memberPack_id = memberPack_id;
        this.memberPack_name = memberPack_name;
        this.memberPack_image = memberPack_image;
        this.serviList = serviList;
    }

    public String getMemberPack_id() {
        return memberPack_id;
    }

    public void setMemberPack_id(String memberPack_id) {
        this.memberPack_id = memberPack_id;
    }

    public String getMemberPack_name() {
        return memberPack_name;
    }

    public void setMemberPack_name(String memberPack_name) {
        this.memberPack_name = memberPack_name;
    }

    public String getMemberPack_image() {
        return memberPack_image;
    }

    public void setMemberPack_image(String memberPack_image) {
        this.memberPack_image = memberPack_image;
    }

    public List<Servi> getServiList() {
        return serviList;
    }

    public void setServiList(List<Servi> serviList) {
        this.serviList = serviList;
    }

    /**
     * Declared static, so a Servi can be created without an outer instance. It is a different type
     * from Packages.Servi even though the simple names match, and neither can be assigned to the
     * other.
     */
    public static class Servi {
        public String memberPack_service_name,memberPack_service_detail;

        public Servi() {
        }

        /**
         * Both parameters are Strings, so passing the detail before the name compiles and silently
         * swaps them.
         */
        public Servi(String memberPack_service_name, String memberPack_service_detail) {
            this.memberPack_service_name = memberPack_service_name;
            this.memberPack_service_detail = memberPack_service_detail;
        }

        public String getMemberPack_service_name() {
            return memberPack_service_name;
        }

        public void setMemberPack_service_name(String memberPack_service_name) {
            this.memberPack_service_name = memberPack_service_name;
        }

        public String getMemberPack_service_detail() {
            return memberPack_service_detail;
        }

        public void setMemberPack_service_detail(String memberPack_service_detail) {
            this.memberPack_service_detail = memberPack_service_detail;
        }
    }
}
