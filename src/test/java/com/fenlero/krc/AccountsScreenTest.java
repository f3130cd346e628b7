package com.fenlero.krc;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsScreenTest {
    @Test
    public void startsOnAccountSelection() {
        AccountsScreen activity = Robolectric.buildActivity(AccountsScreen.class).setup().get();
        assertEquals("Add Account to Device", ((Button) activity.findViewById(R.id.bAccountScreen)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvAccountContainer)).getCount());
    }
}
