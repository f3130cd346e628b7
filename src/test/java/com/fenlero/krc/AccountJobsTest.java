package com.fenlero.krc;

import static com.fenlero.krc.Jobs.addAccount;
import static com.fenlero.krc.Jobs.click;
import static com.fenlero.krc.Jobs.listed;
import static com.fenlero.krc.Jobs.open;
import static com.fenlero.krc.Jobs.start;
import static com.fenlero.krc.Jobs.type;
import static com.fenlero.krc.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void addsAKnownAccount() throws Exception {
        final AccountsScreen screen = start();
        addAccount(screen, "sky", "sky-pass");
        waitFor(() -> listed(screen) == 1 && new DataWriter(screen).getListData().get(0).getSerializableImage() != null);
        Account stored = new DataWriter(screen).getListData().get(0);
        assertEquals("sky", stored.getUsername());
        assertEquals("sky-token", stored.getToken());
        assertTrue(stored.isPremium());
        assertNotNull(stored.getSerializableImage().getImage());
        assertEquals("Add Account to Device", text(screen));
    }

    @Test
    public void addingShowsTheServiceAnswers() throws Exception {
        final AccountsScreen screen = start();
        addAccount(screen, "robin", "wrong-pass");
        waitFor(() -> "Invalid username/password".equals(ShadowToast.getTextOfLatestToast()));

        addAccount(screen, "robin", "robin-pass");
        waitFor(() -> listed(screen) == 1);
        addAccount(screen, "robin", "robin-pass");
        waitFor(() -> "This account has already been added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new DataWriter(screen).getListData().size());
    }

    @Test
    public void addingChecksTheFieldsAndSendsNothing() throws Exception {
        AccountsScreen screen = start();
        String[][] cases = {{"", "robin-pass", "Username field is blank"}, {"robin", "", "Password field is blank"},
                {"rob in", "robin-pass", "Username cannot contain spaces"}, {"robin", "robin pass", "Password cannot contain spaces"}};
        for (String[] c : cases) {
            addAccount(screen, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals("Add", text(screen));
            assertEquals(null, ShadowDialog.getLatestDialog());
            click(screen, R.id.ivLogo);
        }
    }

    @Test
    public void createsAnAccountThatWorksOnceVerified() throws Exception {
        final AccountsScreen screen = start();
        final String name = "new" + System.nanoTime() % 1000000;
        create(screen, name);
        waitFor(() -> ("Please Verify Email for: " + name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Add", text(screen));

        type(screen, R.id.etAddAccountUsername, name);
        type(screen, R.id.etAddAccountPassword, "secret-pass");
        click(screen, R.id.bAccountScreen);
        waitFor(() -> "Please Verify Email".equals(ShadowToast.getTextOfLatestToast()));

        Matcher link = Pattern.compile("verify at (\\S+/verify/" + name + "/\\S+)").matcher(Jobs.standInLog());
        assertTrue(link.find());
        assertEquals(200, ((HttpURLConnection) new URL(link.group(1)).openConnection()).getResponseCode());
        addAccount(screen, name, "secret-pass");
        waitFor(() -> listed(screen) == 1);
        assertEquals(name, new DataWriter(screen).getListData().get(0).getUsername());
    }

    @Test
    public void creatingATakenNameShowsTheServiceMessage() throws Exception {
        AccountsScreen screen = start();
        create(screen, "robin");
        waitFor(() -> "Username robin is already taken".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void creatingChecksTheFields() throws Exception {
        AccountsScreen screen = start();
        click(screen, R.id.bCreateAccount);
        String[][] cases = {{"", "p", "e@mail.example", "Username Field is blank"}, {"u", "", "e@mail.example", "Password Field is blank"},
                {"u", "p", "", "Email Field is blank"}, {"u v", "p", "e@mail.example", "Username cannot contain spaces"},
                {"u", "p q", "e@mail.example", "Password cannot contain spaces"}, {"u", "p", "e @mail.example", "Email cannot contain spaces"}};
        for (String[] c : cases) {
            type(screen, R.id.etCreateAccountUsername, c[0]);
            type(screen, R.id.etCreateAccountPassword, c[1]);
            type(screen, R.id.etCreateAccountEmail, c[2]);
            click(screen, R.id.bAccountScreen);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void backKeyAndLogoBringBackTheSelectionAndBackTwiceExits() throws Exception {
        AccountsScreen screen = start();
        click(screen, R.id.bAccountScreen);
        assertEquals("Add", text(screen));
        back(screen);
        assertEquals("Add Account to Device", text(screen));
        assertEquals(0, listed(screen));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        click(screen, R.id.bCreateAccount);
        assertEquals("Create", text(screen));
        click(screen, R.id.ivLogo);
        assertEquals("Add Account to Device", text(screen));
        assertEquals(0, listed(screen));

        click(screen, R.id.bAccountScreen);
        back(screen);
        assertFalse(screen.isFinishing());
        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeniedOrFailedSignInClosesItsDialogsAndSaysSo() throws Exception {
        AccountsScreen screen = start();
        WebView web = signIn(screen, "nobody");
        Dialog signInDialog = ShadowDialog.getLatestDialog();
        // The sign-in page reports the denied callback more than once.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/twitter-callback?denied=x");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/twitter-callback?denied=x");
        assertFalse(signInDialog.isShowing());
        assertEquals("Sorry! Something Went Wrong!", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.ivLogo);
        web = signIn(screen, "nobody");
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect(web).replace("oauth_verifier=", "oauth_verifier=stale"));
        waitFor(() -> "Sorry !, Network Error or Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void opensTheAccountWithItsUsernameAvatarAndRing() throws Exception {
        MainActivity free = open("robin", "robin-pass");
        assertEquals("robin", ((TextView) free.findViewById(R.id.tvMainActivityUsername)).getText().toString());
        assertTrue(((ImageView) free.findViewById(R.id.ivMainActivityUserImage)).getDrawable() != null);
        assertEquals(R.drawable.free_ring_mask, shadowOf(((ImageView) free.findViewById(R.id.ivMainActivityRing)).getDrawable()).getCreatedFromResId());
    }

    /** Creates an account as a person does; in the browser, it opens the URL and hands the redirect to the WebView's client. */
    private static void create(AccountsScreen screen, String name) throws Exception {
        WebView web = signIn(screen, name);
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect(web));
    }

    /** Fills in the create-account fields and waits for the sign-in dialog's WebView to load its page. */
    private static WebView signIn(AccountsScreen screen, String name) throws Exception {
        click(screen, R.id.bCreateAccount);
        type(screen, R.id.etCreateAccountUsername, name);
        type(screen, R.id.etCreateAccountPassword, "secret-pass");
        type(screen, R.id.etCreateAccountEmail, name + "@mail.example");
        final Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.bAccountScreen);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.webv) != null
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv)).getLastLoadedUrl() != null);
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
    }

    /** Where the sign-in page sends the browser once the person has signed in. */
    private static String redirect(WebView web) throws Exception {
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        return signIn.getHeaderField("Location");
    }

    private static void back(AccountsScreen screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AccountsScreen screen) {
        return ((Button) screen.findViewById(R.id.bAccountScreen)).getText().toString();
    }
}
