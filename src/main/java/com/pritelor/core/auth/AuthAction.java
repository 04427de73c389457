package com.pritelor.core.auth;

import com.pritelor.core.model.DataObject;
import com.selbero.azimov.Settings;

/**
 * An action on a record that the configuration turns on (its Type's key).
 */
public class AuthAction {

    public enum Type {
        /**
         * Each key is read with Settings; an absent key means the action is off.
         */
        ACTION_FEEDBACK("CONFIG_feedback_enabled"),
        ACTION_SHARE_MY_SCHEDULE("CONFIG_share_my_schedule_enabled");

        private final String mConfigKey;

        Type(String configKey) {
            // Private, but the enclosing AuthAction reads it directly.
            mConfigKey = configKey;
        }
    }

    private final Type mType;

    /**
     * The action on object; which actions are on depends on the configuration alone.
     */
    public AuthAction(Type type, DataObject object) {
        mType = type;
    }

    public boolean supported() {
        // False when the configuration does not hold the key.
        return Settings.getBoolean(mType.mConfigKey, false);
    }
}
