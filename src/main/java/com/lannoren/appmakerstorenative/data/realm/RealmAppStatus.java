package com.lannoren.appmakerstorenative.data.realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app's status from the server: who may register, how passwords are renewed and which end-user
 * fields the app asks for.
 */
public class RealmAppStatus extends RealmObject {
    @PrimaryKey
    private long id;
    /**
     * Registration is allowed by default, even while no status is stored.
     */
    private boolean canRegister = true;
    private boolean protection;
    private boolean renewPasswordBySms;
    private RealmList<EndUserField> endUserFields;

    /**
     * The stored status, or the defaults while none has been loaded.
     */
    public static RealmAppStatus getInstance() {
        RealmAppStatus status = Realm.getDefaultInstance().where(RealmAppStatus.class).findFirst();
        // The fallback is a new, unstored object with canRegister true and everything else false
        // or null.
        return status != null ? status : new RealmAppStatus();
    }

    public boolean getCanRegister() {
        return canRegister;
    }

    public boolean isProtection() {
        return protection;
    }

    public boolean isRenewPasswordBySms() {
        return renewPasswordBySms;
    }

    public RealmList<EndUserField> getEndUserFields() {
        return endUserFields;
    }
}
