package com.fenlero.krc;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsScreenTest {
    @Test
    public void startsOnTheSelectionOfTheStoredAccounts() {
        LinkedList<Account> stored = new LinkedList<Account>();
        stored.add(new Account("robin", SimpleCrypto.encrypt("robin-pass")));
        stored.add(new Account("sky", SimpleCrypto.encrypt("sky-pass")));
        new DataWriter(Robolectric.buildActivity(AccountsScreen.class).get()).writeListData(stored);

        AccountsScreen screen = Robolectric.buildActivity(AccountsScreen.class).setup().get();
        assertEquals("Add Account to Device", ((Button) screen.findViewById(R.id.bAccountScreen)).getText().toString());
        ListView accounts = (ListView) screen.findViewById(R.id.lvAccountContainer);
        assertEquals(2, accounts.getCount());
        assertEquals("sky", ((Account) accounts.getItemAtPosition(1)).getUsername());
    }
}
