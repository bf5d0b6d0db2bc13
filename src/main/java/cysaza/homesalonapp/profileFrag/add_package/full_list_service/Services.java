package cysaza.homesalonapp.profileFrag.add_package.full_list_service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service in the full picker. The fields keep the expert_* names ServiceCategory uses: expert_id
 * holds the service id and expert_name its name. Two items are equal when their ids are, so a
 * selection handed in through an intent matches the listed items.
 */
public class Services implements Parcelable {

    public String expert_id, expert_name;

    public Services() {
    }

    public Services(String expert_id, String expert_name) {
        this.expert_id = expert_id;
        this.expert_name = expert_name;
    }

    /**
     * Must read in the same order writeToParcel writes: id, then name.
     */
    protected Services(Parcel in) {
        expert_id = in.readString();
        expert_name = in.readString();
    }

    public static final Creator<Services> CREATOR = new Creator<Services>() {
        @Override
        public Services createFromParcel(Parcel in) {
            return new Services(in);
        }

        @Override
        public Services[] newArray(int size) {
            return new Services[size];
        }
    };

    public String getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(String expert_id) {
        this.expert_id = expert_id;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public void setExpert_name(String expert_name) {
        this.expert_name = expert_name;
    }

    /**
     * Only the id counts; names are ignored and two null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Services)) return false;
        Services other = (Services) o;
        return expert_id == null ? other.expert_id == null : expert_id.equals(other.expert_id);
    }

    @Override
    public int hashCode() {
        // Built from the id alone to stay consistent with equals; a null id hashes to 0.
        return expert_id == null ? 0 : expert_id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expert_id);
        dest.writeString(expert_name);
    }
}
