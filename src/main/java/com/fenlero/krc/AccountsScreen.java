/*
 * Hosts the account sign-in screen, swapping fragments in one container and keeping the device's
 * saved account list in step with server replies. onCreate loads the list through DataWriter and
 * publishes this activity in static fields that DataWriter's no-argument constructor reads. Server
 * replies arrive as broadcasts on LOGIN_ACTION, which are caught only between onResume and
 * onPause. A successful login is appended to the stored list, then DownloadImageTask fetches an
 * avatar, saves it into that entry and refreshes the selection fragment's list. The back key goes
 * through a two-press exit guard.
 */
package com.fenlero.krc;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlero.krc.login_fragments.fragmentAccountSelection;
import com.fenlero.krc.login_fragments.fragmentAddAccount;
import com.fenlero.krc.login_fragments.fragmentCreateAccount;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsScreen extends ActionBarActivity {
    /**
     * Both this and AccountViewActivity are static and assigned only in onCreate, so code that
     * reads them before the first onCreate sees null.
     */
    public static Context AccountViewContext;
    /**
     * Action string the receiver is registered for; only broadcasts sent with this action reach
     * it.
     */
    public static String LOGIN_ACTION = "com.fenlero.krc.AccountScreen";
    public static Activity AccountViewActivity;
    RelativeLayout as_sign_in_container;
    /**
     * Working copy of the saved accounts. The receiver and the image task reload it from
     * DataWriter before each change, so the file, not this field, holds the current list.
     */
    LinkedList<Account> listOfAccounts;
    ImageView ivLogo;
    FragmentManager fm;
    DataWriter dw;
    /**
     * Account currently being added. The receiver sets it, and DownloadImageTask later reads it to
     * build the avatar address and to find the stored entry by username.
     */
    Account accountToAdd;
    Button bAccountScreenButton;
    /**
     * True for 2000 ms after a back press; a second press within that window closes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accounts_screen_v2);
        getSupportActionBar().hide();
        as_sign_in_container = (RelativeLayout) findViewById(R.id.as_sign_in_container);
        bAccountScreenButton = (Button) findViewById(R.id.bAccountScreen);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        AccountViewContext = getBaseContext();
        AccountViewActivity = this;
        fm = getFragmentManager();
        dw = new DataWriter();
        listOfAccounts = dw.getListData();
        // getListData returns null when the file does not exist yet, so null is checked as well as
        // empty.
        if (listOfAccounts != null && !listOfAccounts.isEmpty()) {
            // The bottom button opens the add-account form here only when accounts already exist;
            // onPostResume sets its own listener in either case.
            bAccountScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.as_sign_in_container, new fragmentAddAccount());
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();
                }

            });
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.as_sign_in_container, new fragmentAccountSelection());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            // Writing an empty list creates the file, so later getListData calls return a list
            // instead of null.
            listOfAccounts = new LinkedList<Account>();
            dw.writeListData(listOfAccounts);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.as_sign_in_container, new fragmentAccountSelection());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();


        }
        // Tapping the logo always returns to the account selection list and restores the button
        // label.
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.as_sign_in_container, new fragmentAccountSelection());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                bAccountScreenButton.setText("Add Account to Device");


            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accounts_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        // This runs after every resume, including the first, so its listener replaces the one set
        // in onCreate. Its transaction has no back stack entry and no transition.
        bAccountScreenButton.setText("Add Account to Device");
        bAccountScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.as_sign_in_container, new fragmentAddAccount()).commit();
            }
        });
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause so the pair stays balanced; replies broadcast
        // while the screen is paused are not received.
        registerReceiver(receiver, new IntentFilter(LOGIN_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        backButtonOperation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here sends both the key and onBackPressed to the same guard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButtonOperation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backButtonOperation() {
        // Example: a press at 0 s shows the list and arms the flag; a press at 1.5 s finishes the
        // activity; a press at 2.5 s finds the flag already cleared by the handler, shows the list
        // again and re-arms it.
        if (!doubleBackToExitPressedOnce) {
            bAccountScreenButton.setText("Add Account to Device");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.as_sign_in_container, new fragmentAccountSelection());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else
            finish();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null extra is treated as a timeout. Otherwise a body containing the text "code" is
            // an error or sign-up reply, and any other body is a successful login.
            String response = intent.getStringExtra(RestTask.HTTP_RESPONSE);
            if (response != null) {
                if (!response.contains("code")) {
                    // Takes the account that the add-account form built and fills in the server's
                    // fields; if parsing fails, nothing is stored.
                    accountToAdd = fragmentAddAccount.getAccount();
                    listOfAccounts = dw.getListData();

                    try {

                        JSONObject accountJSON = new JSONObject(response);
                        accountToAdd.setPremium(accountJSON.getString("accountStatus"));
                        accountToAdd.setUserImageURL(accountJSON.getString("imageUrl"));
                        accountToAdd.setToken(accountJSON.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AccountViewContext, "Invalid server response", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Usernames must be unique in the stored list. A match returns before writing,
                    // so no avatar download starts.
                    for (int i = 0; i < listOfAccounts.size(); i++) {
                        if (listOfAccounts.get(i).getUsername().equals(accountToAdd.getUsername())) {
                            Toast.makeText(AccountViewContext, "This account has already been added", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    listOfAccounts.add(accountToAdd);
                    dw.writeListData(listOfAccounts);
                    // Started only after the list is written, because the task rereads the file to
                    // find this account.
                    new DownloadImageTask().execute();
                    Log.d("Username:", accountToAdd.getUsername() + " has been stored to memory");
                } else {
                    try {
                        JSONObject accountJSON = new JSONObject(response);
                        String responseCode = accountJSON.getString("code");
                        // Any code other than ERROR is taken as an accepted sign-up. The account
                        // from the create form must verify its email, and the add-account form is
                        // shown so the user can log in.
                        if (responseCode.equals("ERROR")) {
                            Toast.makeText(AccountsScreen.this.getApplicationContext(), accountJSON.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            accountToAdd = fragmentCreateAccount.getAccount();
                            Toast.makeText(AccountViewContext, "Please Verify Email for: " + accountToAdd.getUsername(), Toast.LENGTH_LONG).show();
                            fm.beginTransaction().replace(R.id.as_sign_in_container, new fragmentAddAccount()).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else
                Toast.makeText(AccountsScreen.this.getApplicationContext(), "Network Timeout", Toast.LENGTH_SHORT).show();
        }
    };


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... name) {
            String urlDisplay = "http://avatars.io/twitter/" + accountToAdd.getUsername();

            Bitmap avatar = null;
            try {
                InputStream in = new URL(urlDisplay).openStream();
                avatar = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return avatar;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. It rereads the saved list and attaches an image holder to
            // every entry with the added username; the holder stays empty when the download
            // failed.
            listOfAccounts = dw.getListData();
            for (int i = 0; i < listOfAccounts.size(); i++) {
                if (listOfAccounts.get(i).getUsername().equals(accountToAdd.getUsername())) {
                    SerializableImage image = new SerializableImage();
                    if (result != null) {
                        Log.d("Image set for: ", listOfAccounts.get(i).getUsername());
                        image.setImage(result);
                    } else
                        Log.d("Null Image set for: ", listOfAccounts.get(i).getUsername());

                    listOfAccounts.get(i).setSerializable(image);
                }
            }
            dw.writeListData(listOfAccounts);

            // Replaces the static adapter on fragmentAccountSelection so its list view shows the
            // updated entries.
            fragmentAccountSelection.listAdapter = new AccountListAdapter(listOfAccounts);
            fragmentAccountSelection.lvAccountSelectionContainer.setAdapter(fragmentAccountSelection.listAdapter);
        }
    }
}
