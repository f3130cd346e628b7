package com.fenlero.krc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the tests of the jobs share: the app's start, a person's typing and waiting for the stand-in. */
class Jobs {
    static AccountsScreen start() throws Exception {
        AccountsScreen screen = Robolectric.buildActivity(AccountsScreen.class).setup().get();
        // appcompat 23's TintResources loads framework drawables (a ProgressDialog's spinner) through the
        // system class loader, which on a device holds the framework; under Robolectric it holds a second
        // copy of android-all, so point it at the sandbox's.
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(screen.getResources(), Resources.class.getClassLoader());
        Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
        inflater.setAccessible(true);
        inflater.set(screen.getResources(), null);
        return screen;
    }

    /** Runs the main looper until the condition holds, while RestTask's and the other AsyncTasks' threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds an account through the add-account screen, as a person does. */
    static void addAccount(AccountsScreen screen, String username, String password) {
        click(screen, R.id.bAccountScreen);
        type(screen, R.id.etAddAccountUsername, username);
        type(screen, R.id.etAddAccountPassword, password);
        click(screen, R.id.bAccountScreen);
    }

    static int listed(AccountsScreen screen) {
        ListView accounts = (ListView) screen.findViewById(R.id.lvAccountContainer);
        return accounts == null ? -1 : accounts.getCount();
    }

    /** Adds the account, waits until it is listed with its avatar, and opens it as a tap on its row does. */
    static MainActivity open(String username, String password) throws Exception {
        final AccountsScreen screen = start();
        addAccount(screen, username, password);
        waitFor(() -> listed(screen) == 1 && new DataWriter(screen).getListData().get(0).getSerializableImage() != null);
        ListView accounts = (ListView) screen.findViewById(R.id.lvAccountContainer);
        accounts.getChildAt(0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** What the stand-in printed: the actions it recorded and the links that stand in for e-mails. */
    static String standInLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/stand-in.log")), StandardCharsets.UTF_8);
    }
}
