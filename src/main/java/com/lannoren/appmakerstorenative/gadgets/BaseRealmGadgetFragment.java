package com.lannoren.appmakerstorenative.gadgets;

import android.os.Bundle;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.view.ActionBarUtils;

/**
 * A gadget's screen: its gadget id comes in the arguments (ARG_GADGET_ID), the gadget from Realm.
 */
public class BaseRealmGadgetFragment extends BaseAppFragment {
    public static final String ARG_GADGET_ID = "gadget_id";

    public static Bundle arguments(long gadgetId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_GADGET_ID, gadgetId);
        return bundle;
    }

    public long getGadgetId() {
        Bundle arguments = getArguments();
        // With no arguments this gives 0.
        return arguments == null ? 0 : arguments.getLong(ARG_GADGET_ID);
    }

    public RealmGadget getGadget() {
        // Null when no gadget has this id.
        return getRealm().where(RealmGadget.class).equalTo("id", getGadgetId()).findFirst();
    }

    public GadgetSettings getGadgetSettings() {
        RealmGadget gadget = getGadget();
        // Null when the gadget is not found.
        return gadget == null ? null : gadget.getSettings();
    }

    /**
     * The activity's title becomes the gadget's.
     */
    public void setDefaultTitle() {
        RealmGadget gadget = getGadget();
        // The title is left unchanged when the gadget is missing or the fragment is detached.
        if (gadget != null && getActivity() != null) getActivity().setTitle(gadget.getTitle());
    }

    /**
     * A gadget opened at the root of the app shows the action bar, which the login screen hides.
     */
    public void initRootSubgadgets() {
        ActionBarUtils.show(getActivity(), true);
    }
}
