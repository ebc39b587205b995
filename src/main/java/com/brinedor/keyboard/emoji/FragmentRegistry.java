package com.brinedor.keyboard.emoji;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Process-wide single instance holding a fragment list and an enabled flag.
 */
public class FragmentRegistry {

    private static FragmentRegistry instance;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private boolean enabled = false;

    /**
     * Synchronized so concurrent first calls create only one instance. getInstance checks without
     * the lock first.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new FragmentRegistry();
        }
    }

    public static FragmentRegistry getInstance() {
        if ( instance == null ) {
            createInstance();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
