/*
 * Gson adapter for RealmUser, registered in SpiceManager.GSON. A separate Gson copies the plain
 * fields, and then birth and female are filled from the birthdate and gender keys.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the server's user: its fields by name, the birth date "yyyy-MM-dd" as milliseconds and the
 * gender "female" or "male" as a Boolean (null when not set).
 */
public class RealmUserDeserializer implements JsonDeserializer<RealmUser> {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Has no RealmUser adapter, so reading through it cannot recurse back into this deserializer;
     * snake_case keys such as contact_email still map to contactEmail.
     */
    private static final Gson PLAIN = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    @Override
    public RealmUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        RealmUser user = PLAIN.fromJson(object, RealmUser.class);
        JsonElement birthdate = object.get("birthdate");
        if (birthdate != null && !birthdate.isJsonNull()) {
            try {
                // Parsed in the device's default time zone, so "1990-05-20" becomes local midnight
                // of that day in milliseconds; an unparseable date fails the whole user.
                user.setBirth(DATE_FORMAT.parse(birthdate.getAsString()).getTime());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
        JsonElement gender = object.get("gender");
        if (gender != null && !gender.isJsonNull()) {
            // Any other non-null value, not only "male", gives false; a missing or null gender
            // keeps whatever PLAIN set.
            user.setFemale("female".equals(gender.getAsString()));
        }
        return user;
    }
}
