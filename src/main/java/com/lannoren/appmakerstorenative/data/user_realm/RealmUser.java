/*
 * Realm copy of the end user; storeUser deletes every stored user before inserting one, so the
 * first one found is the only one.
 */
package com.lannoren.appmakerstorenative.data.user_realm;

import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in end user, as RealmUserDeserializer reads it from the server.
 */
public class RealmUser extends RealmObject {
    /**
     * Keyed by id, so insertOrUpdate replaces a user with the same id.
     */
    @PrimaryKey
    private long id;
    private String token;
    private String login;
    /**
     * Filled by name with underscores: contactEmail from contact_email, refLink from ref_link,
     * countryName from country_name.
     */
    private String contactEmail;
    private String email;
    private String phone;
    private String refLink;
    private String countryName;
    private String city;
    private String zip;
    private String address;
    private String firstName;
    private String lastName;
    /**
     * Milliseconds parsed from birthdate; when that key is missing or null it keeps PLAIN's value,
     * 0 by default.
     */
    private long birth;
    /**
     * Boxed so that null can mean no gender was given; it is true only for "female".
     */
    private Boolean female;
    private Photo avatar;
    /**
     * Starts as an empty list, so a user whose JSON lacks the key still returns a list rather than
     * null.
     */
    private RealmList<RealmCustomField> customFields = new RealmList<>();

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static RealmUser getUser() {
        // Queries the default Realm on each call; the result is a live Realm object, not a copy.
        return Realm.getDefaultInstance().where(RealmUser.class).findFirst();
    }

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getLogin() {
        return login;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getRefLink() {
        return refLink;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getAddress() {
        return address;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public Boolean isFemale() {
        return female;
    }

    public void setFemale(Boolean female) {
        this.female = female;
    }

    public Photo getAvatar() {
        return avatar;
    }

    public RealmList<RealmCustomField> getCustomFields() {
        return customFields;
    }
}
