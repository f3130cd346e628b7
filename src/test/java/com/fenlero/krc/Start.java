package com.fenlero.krc;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and prints what its first screen shows.
 * Run with: stubs/run mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenlero.krc");
        AccountsScreen screen = Robolectric.buildActivity(AccountsScreen.class, launch).setup().get();
        System.out.println("Button: " + ((Button) screen.findViewById(R.id.bAccountScreen)).getText());
        ListView accounts = (ListView) screen.findViewById(R.id.lvAccountContainer);
        System.out.println("Accounts on this device: " + accounts.getCount());
        for (int i = 0; i < accounts.getCount(); i++)
            System.out.println("  " + ((Account) accounts.getItemAtPosition(i)).getUsername());
    }
}
