/*
 * Collects a username and password, checks them, and posts a login request whose result comes back
 * as a broadcast under the accounts screen's login action. The request runs asynchronously, and
 * the fragment swaps straight back to the account selection screen without waiting for the reply.
 * The last submitted values stay in static fields, which getAccount reads to build an Account.
 */
package com.fenlero.krc.login_fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlero.krc.Account;
import com.fenlero.krc.AccountsScreen;
import com.fenlero.krc.DataWriter;
import com.fenlero.krc.R;
import com.fenlero.krc.RestTask;
import com.fenlero.krc.SimpleCrypto;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.apache.http.client.methods.HttpPost;

public class fragmentAddAccount extends Fragment{
    public static final String LOGIN_URI = "https://www.service.example/ttjson/v2/login?username=";

    /**
     * Static, so the values outlive this fragment instance; onCreateView resets both to empty.
     */
    private static String username = "";
    private static String password = "";
    private LinkedList<Account> listOfAccounts;
    private Account accountToAdd;

    private DataWriter dw;

    EditText etAddAccountUsername;
    EditText etAddAccountPassword;
    Button bCreateNewAccount;
    Button bAccountScreenButton;

    /**
     * Builds a new Account on each call; the password is the SimpleCrypto output, not the typed
     * text.
     */
    public static Account getAccount(){
        return new Account(username, password);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
        View rootView = inflater.inflate(R.layout.fragment_add_account, container, false);


        username = "";
        password = "";

        bAccountScreenButton = (Button) AccountsScreen.AccountViewActivity.findViewById(R.id.bAccountScreen);
        bCreateNewAccount = (Button) rootView.findViewById(R.id.bCreateAccount);

        // The shared activity button gets a new label and listener here; fragmentAccountSelection
        // rebinds it when it is created.
        bAccountScreenButton.setText("Add");
        etAddAccountUsername = (EditText) rootView.findViewById(R.id.etAddAccountUsername);
        etAddAccountPassword = (EditText) rootView.findViewById(R.id.etAddAccountPassword);

        dw = new DataWriter();
        listOfAccounts = dw.getListData();

        bAccountScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Do all edittext checks
                username = etAddAccountUsername.getText().toString();
                // The password is encrypted before validation, so the checks below read the raw
                // text from the field again instead of this value.
                password = SimpleCrypto.encrypt(etAddAccountPassword.getText().toString());

                // Only surrounding whitespace is trimmed; an inner space, as in "a b", is caught
                // by the next check.
                username = username.trim();

                // Checks run in order and the first match wins: spaces, then both fields
                // non-empty, then which field is blank; e.g. username "bob" with an empty password
                // reaches "Password field is blank".
                if(username.contains(" ")){
                    Toast.makeText(AccountsScreen.AccountViewContext,"Username cannot contain spaces", Toast.LENGTH_SHORT).show();
                }
                else if(etAddAccountPassword.getText().toString().contains(" ")){
                    Toast.makeText(AccountsScreen.AccountViewContext,"Password cannot contain spaces", Toast.LENGTH_SHORT).show();
                }
                else if(username.length() >= 1 && etAddAccountPassword.getText().toString().length() >= 1) {
                    // do login authenticate
                    try {
                        // Only the username is URL-encoded; the password is appended as
                        // SimpleCrypto returns it.
                        String web_uri = LOGIN_URI + URLEncoder.encode(username, "UTF-8") + "&password=" + password;
                        HttpPost request = new HttpPost(new URI(web_uri));
                        // The result is broadcast with AccountsScreen.LOGIN_ACTION, so the
                        // receiver registered for that action handles the login reply.
                        RestTask task = new RestTask(AccountsScreen.AccountViewActivity, AccountsScreen.LOGIN_ACTION);
                        task.execute(request);

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Runs even if building the URI threw above, so the screen returns to the
                    // selection list whether or not a request was sent.
                    bAccountScreenButton.setText("Add Account to Device");
                    AccountsScreen.AccountViewActivity.getFragmentManager().beginTransaction().replace(R.id.as_sign_in_container, new fragmentAccountSelection()).commit();
                }
                else if(username.equals("")){
                    Toast.makeText(AccountsScreen.AccountViewContext,"Username field is blank", Toast.LENGTH_SHORT).show();
                }
                else if(etAddAccountPassword.getText().toString().equals("")){
                    Toast.makeText(AccountsScreen.AccountViewContext,"Password field is blank", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(AccountsScreen.AccountViewContext,"Invalid Field Entries", Toast.LENGTH_SHORT).show();
                }
            }
        });


		return rootView;
	}
}
