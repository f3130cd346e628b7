package com.fenlero.krc;

import static com.fenlero.krc.Jobs.click;
import static com.fenlero.krc.Jobs.open;
import static com.fenlero.krc.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.krc.free.FollowerFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowerJobsTest {

    @Test
    public void searchesTheFollowersOfAFreeAccount() throws Exception {
        MainActivity main = open("robin", "robin-pass");
        search(main, "FAN", R.id.cbAllFollowers, 20);
        assertEquals("fan01", row(main, 0).getText().toString());
        assertEquals(R.drawable.red, light(main, 0, R.id.ivFreeFollowerItemVerified));
        assertEquals(R.drawable.green, light(main, 2, R.id.ivFreeFollowerItemVerified));
        assertEquals(View.VISIBLE, main.findViewById(R.id.key_bar_free).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.key_bar_premium).getVisibility());
    }

    @Test
    public void searchesTheFollowersOfAPremiumAccountWithTheirLights() throws Exception {
        MainActivity main = open("sky", "sky-pass");
        search(main, "s", R.id.cbAllFollowers, 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.key_bar_premium).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.key_bar_free).getVisibility());
        assertEquals(R.drawable.premium_ring_mask, shadowOf(((ImageView) main.findViewById(R.id.ivMainActivityRing)).getDrawable()).getCreatedFromResId());
        // sam_clean, sam_edge (all 0.49), sam_half (bot 0.50), sam_spam (spam 0.94), sam_bot (bot 0.95, porn 0.99)
        int[] bot = {R.drawable.green, R.drawable.green, R.drawable.yellow, R.drawable.green, R.drawable.red};
        int[] spam = {R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.yellow, R.drawable.yellow};
        int[] porn = {R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.red};
        for (int i = 0; i < 5; i++) {
            assertEquals(bot[i], light(main, i, R.id.ivPremiumFollowerItemBot));
            assertEquals(spam[i], light(main, i, R.id.ivPremiumFollowerItemSpam));
            assertEquals(porn[i], light(main, i, R.id.ivPremiumFollowerItemPorn));
        }
    }

    @Test
    public void eachBoxSendsTheFilterOfAFreeAccount() throws Exception {
        MainActivity free = open("robin", "robin-pass");
        search(free, "fan", R.id.cbGoodFollowers, 15);
        assertEquals("fan03", row(free, 0).getText().toString());
        search(free, "fan", R.id.cbSuspectFollowers, 20);
        assertEquals("fan01", row(free, 0).getText().toString());
    }

    @Test
    public void eachBoxSendsTheFilterOfAPremiumAccount() throws Exception {
        MainActivity premium = open("sky", "sky-pass");
        search(premium, "s", R.id.cbGoodFollowers, 2);
        assertEquals("sam_edge", row(premium, 1).getText().toString());
        search(premium, "s", R.id.cbSuspectFollowers, 3);
        assertEquals("sam_half", row(premium, 0).getText().toString());
    }

    @Test
    public void aBlankSearchSendsNothing() throws Exception {
        MainActivity main = open("robin", "robin-pass");
        click(main, R.id.bSearch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bMakeSearch).performClick();
        assertEquals("Search Field is Blank", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pagesThroughTheFollowers() throws Exception {
        MainActivity main = open("robin", "robin-pass");
        search(main, "fan", R.id.cbAllFollowers, 20);
        assertButtons(main, View.INVISIBLE, View.VISIBLE);
        page(main, R.id.bNextPage, 20, "fan21");
        assertButtons(main, View.VISIBLE, View.VISIBLE);
        page(main, R.id.bNextPage, 5, "fan41");
        assertButtons(main, View.VISIBLE, View.INVISIBLE);
        page(main, R.id.bPrevPage, 20, "fan21");
        page(main, R.id.bPrevPage, 20, "fan01");
        assertButtons(main, View.INVISIBLE, View.VISIBLE);
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            assertFalse(log.msg, log.msg.contains("robin-token"));
    }

    @Test
    public void actsOnATappedFollower() throws Exception {
        MainActivity main = open("robin", "robin-pass");
        search(main, "zoe", R.id.cbAllFollowers, 1);
        select(main, "View Twitter Profile");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.twitter.com/zoe", browser.getDataString());

        for (String item : new String[]{"Follow", "Stop Following", "Block", "Unblock", "Send DM"})
            select(main, item);
        assertEquals("DM Sent to zoe", ShadowToast.getTextOfLatestToast());
        for (final String action : new String[]{"follow", "unfollow", "block", "unblock", "dm"})
            waitFor(() -> Jobs.standInLog().contains("robin: " + action + " zoe"));

        search(main, "zoe", R.id.cbAllFollowers, 1);
        assertTrue(((FollowerFree) list(main).getAdapter().getItem(0)).getMessageSent());
    }

    @Test
    public void actsOnATappedPremiumFollower() throws Exception {
        MainActivity main = open("sky", "sky-pass");
        search(main, "tess", R.id.cbAllFollowers, 1);
        select(main, "Block");
        assertEquals("Blocked tess", ShadowToast.getTextOfLatestToast());
        waitFor(() -> Jobs.standInLog().contains("sky: block tess"));
    }

    /** Searches through the dialog, as a person does, and waits for the rows. */
    private static void search(MainActivity main, String name, int box, final int rows) throws Exception {
        final Object before = list(main).getAdapter();
        click(main, R.id.bSearch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSearchBox)).setText(name);
        ((CheckBox) dialog.findViewById(box)).setChecked(true);
        dialog.findViewById(R.id.bMakeSearch).performClick();
        waitFor(() -> !dialog.isShowing() && list(main).getAdapter() != before && list(main).getAdapter().getCount() == rows);
    }

    /** Taps the first row and picks the item from the context menu that it opens. */
    private static void select(MainActivity main, String title) {
        list(main).getChildAt(0).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getItemAtPosition(i).toString().equals(title))
                menu.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void page(MainActivity main, int button, final int rows, String first) throws Exception {
        final Object before = list(main).getAdapter();
        click(main, button);
        waitFor(() -> list(main).getAdapter() != before);
        assertEquals(rows, list(main).getAdapter().getCount());
        assertEquals(first, row(main, 0).getText().toString());
    }

    private static void assertButtons(MainActivity main, int prev, int next) {
        assertEquals(prev, main.findViewById(R.id.bPrevPage).getVisibility());
        assertEquals(next, main.findViewById(R.id.bNextPage).getVisibility());
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.lvListOfFollowers);
    }

    private static View rowView(MainActivity main, int position) {
        return list(main).getAdapter().getView(position, null, list(main));
    }

    private static TextView row(MainActivity main, int position) {
        View row = rowView(main, position);
        int id = row.findViewById(R.id.tvFreeFollowerItemUsername) != null ? R.id.tvFreeFollowerItemUsername : R.id.tvPremiumFollowerItemUsername;
        return (TextView) row.findViewById(id);
    }

    private static int light(MainActivity main, int position, int id) {
        return shadowOf(((ImageView) rowView(main, position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
