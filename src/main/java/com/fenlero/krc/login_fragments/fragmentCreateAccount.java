/*
 * Collects a username, password and email, runs a Twitter OAuth sign-in inside a dialog WebView,
 * then posts the signup form to a REST endpoint. When Create is clicked, the fields are checked
 * and the static username, encrypted password and email are stored. TokenGetTask then fetches a
 * request token and loads its authorization URL into the dialog. myWebViewClient picks up the
 * verifier from the callback page and starts AccessTokenGet, which gets the access token and sends
 * the signup request. The static twitter, requestToken, username and password are shared between
 * these steps and with getAccount.
 */
package com.fenlero.krc.login_fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlero.krc.Account;
import com.fenlero.krc.AccountsScreen;
import com.fenlero.krc.R;
import com.fenlero.krc.RestTask;
import com.fenlero.krc.SimpleCrypto;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class fragmentCreateAccount extends Fragment {
	/**
	 * Rebuilt by every initializeTwitterConfig call; TokenGetTask stores the request token in
	 * requestToken, and AccessTokenGet later trades that token for an access token.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	WebView web;
	Dialog oAuthDialog;
	ProgressDialog progressDialog;
    private static SharedPreferences mSharedPreferences;
 
    private String consumerKey = null;
    private String consumerSecret = null;
    private String callbackUrl = null;
    private String oAuthVerifier = null;
     
    private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
    private static final String PREF_USER_NAME = "twitter_user_name";
    private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    private static final String PREF_NAME = "twitter_pref";
    
    /**
     * Static so the static getAccount can read them after the flow; password holds the
     * SimpleCrypto.encrypt output, not the typed text.
     */
    private static String username = "";
    private static String password = "";
    private static String email = "";
      
    /**
     * Set by TokenGetTask; if the request-token call fails on the first run it stays null, and the
     * error toast is shown.
     */
    private String oAuth_url;
    private String profile_url;
    
    SharedPreferences sharedPrefs;
    
    EditText etUsernameCreate;
    EditText etPasswordCreate;
    EditText etEmailCreate;
    /**
     * Written in AccessTokenGet.doInBackground and returned from there, so a failed exchange
     * returns whatever value this field already held.
     */
    private AccessToken accessToken;
    
    Button bAccountScreenButton;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_account, container, false);
		// Runs on every view creation, so each new form starts with empty static username and
		// password and a fresh client.
		initializeTwitterConfig();
		// Permission Debug Policy for accessing network through main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		   	
		sharedPrefs =  getActivity().getPreferences(Context.MODE_PRIVATE);
		
		etUsernameCreate = (EditText) view.findViewById(R.id.etCreateAccountUsername);
		etPasswordCreate = (EditText) view.findViewById(R.id.etCreateAccountPassword);
		etEmailCreate = (EditText) view.findViewById(R.id.etCreateAccountEmail);
		
		// The button is in the activity's layout, reached through the static
		// AccountsScreen.AccountViewActivity, so this fragment relabels it; a successful signup
		// relabels it again.
		bAccountScreenButton = (Button)AccountsScreen.AccountViewActivity.findViewById(R.id.bAccountScreen);
		bAccountScreenButton.setText("Create");
		
		// Checks run in order: blank username, blank password, blank email, then a space in each;
		// only the first failing check shows its toast, and nothing is started.
		bAccountScreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					if(etUsernameCreate != null && !etUsernameCreate.getText().toString().equals("")){
						if(etPasswordCreate != null && !etPasswordCreate.getText().toString().equals("")){
							if(etEmailCreate != null && !etEmailCreate.getText().toString().equals("")){
								// The username is trimmed before the space test, so " bob " passes
								// and is saved as "bob", while "bo b" is rejected; password and
								// email are not trimmed, so any space, even a trailing one,
								// rejects them.
								if(etUsernameCreate.getText().toString().trim().contains(" ")){
									Toast.makeText(AccountsScreen.AccountViewContext, "Username cannot contain spaces", Toast.LENGTH_SHORT).show();
								}else if(etPasswordCreate.getText().toString().contains(" ")){
									Toast.makeText(AccountsScreen.AccountViewContext, "Password cannot contain spaces", Toast.LENGTH_SHORT).show();
								} else if(etEmailCreate.getText().toString().contains(" ")){
									Toast.makeText(AccountsScreen.AccountViewContext, "Email cannot contain spaces", Toast.LENGTH_SHORT).show();
								} else {
									username = etUsernameCreate.getText().toString().trim();
									password = SimpleCrypto.encrypt(etPasswordCreate.getText().toString());
									email = etEmailCreate.getText().toString();
									// Clearing cookies before the dialog opens means the
									// authorization page loads without cookies left from an
									// earlier sign-in.
									CookieSyncManager.createInstance(getActivity());
									CookieManager cookieManager = CookieManager.getInstance();
									cookieManager.removeAllCookie();
									// The dialog and its WebView are built here but shown only in
									// TokenGetTask.onPostExecute; web must be assigned before the
									// task runs, because that method uses it.
									oAuthDialog = new Dialog(AccountsScreen.AccountViewActivity);
										oAuthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										oAuthDialog.setContentView(R.layout.auth_dialog);
										web = (WebView) oAuthDialog.findViewById(R.id.webv);
										
										new TokenGetTask().execute();
								}
							} else {
								Toast.makeText(AccountsScreen.AccountViewContext, "Email Field is blank", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(AccountsScreen.AccountViewContext, "Password Field is blank", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AccountsScreen.AccountViewContext, "Username Field is blank", Toast.LENGTH_SHORT).show();
					}
				}
		});
		            
		return view;
	}
	
    /**
     * Reads keys and URLs from string resources, so it needs the fragment attached; that holds
     * because onCreateView calls it. oAuthVerifier starts from a resource and is overwritten by
     * the callback URL.
     */
    private void initializeTwitterConfig(){
    	username = "";
    	password = "";
    	requestToken = null;
    	consumerKey = getString(R.string.twitter_consumer_key);
        consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.twitter_callback);
        oAuthVerifier = getString(R.string.twitter_oauth_verifier);         
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
    }

    /**
     * Watches page loads in the OAuth dialog and ends the flow on the first page whose URL holds
     * either the verifier or "denied".
     */
    public class myWebViewClient extends WebViewClient {
    	/**
    	 * onPageFinished can fire more than once for the verifier or the denied URL. This flag makes
    	 * sure only the first call dismisses the dialog (and, for the verifier, starts AccessTokenGet).
    	 */
    	boolean authComplete = false;
    	
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
             
                // The verifier test comes first, so a URL holding both words counts as success.
                // For "...?oauth_token=a&oauth_verifier=b", oAuthVerifier becomes "b".
                if(url.contains("oauth_verifier") && authComplete == false){
                	authComplete = true;
                    Log.e("URL",url);
                     
                    Uri uri = Uri.parse(url);
                
                    oAuthVerifier = uri.getQueryParameter("oauth_verifier");
                                         
                    oAuthDialog.dismiss();
                    // Nulled so the next Create click builds a new dialog rather than reusing this
                    // one.
                    oAuthDialog = null;
                    new AccessTokenGet().execute();
                     
                }else if(url.contains("denied") && authComplete == false){
                	 authComplete = true;
                     oAuthDialog.dismiss();
                     oAuthDialog = null;
                     Toast.makeText(getActivity(), "Sorry! Something Went Wrong!", Toast.LENGTH_SHORT).show();
                }
        }
    }
    // Class to get Access Token
    private class AccessTokenGet extends AsyncTask<String, String, AccessToken>{
    
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
    		// Shown on the UI thread before the network work; both branches of onPostExecute
    		// dismiss it.
    		progressDialog = new ProgressDialog(getActivity());
    		progressDialog.setMessage("Retrieving...");
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog.setIndeterminate(true);
    		progressDialog.show();
    	}

    	@Override
    	protected AccessToken doInBackground(String... args) {
    		try {
    			// A TwitterException from either call is only logged. If showUser fails after a
    			// successful exchange, the token is still returned, the signup goes ahead, and
    			// profile_url stays unset.
    			accessToken = twitter.getOAuthAccessToken(requestToken, oAuthVerifier);
    			User user = twitter.showUser(accessToken.getUserId());
    			profile_url = user.getOriginalProfileImageURL();
    		} 
    		catch (TwitterException e) {
    			e.printStackTrace();
    		}
    		
    		return accessToken;
    	}

	/**
	 * The parameter hides the field of the same name, so the null check tests the value returned
	 * by doInBackground.
	 */
	protected void onPostExecute(AccessToken accessToken) {
    	    if(accessToken != null){
    	        RestTask task = new RestTask(getActivity(), AccountsScreen.LOGIN_ACTION);
    	        // The username goes into the path encoded, so no character of it changes the path.
    	        final String restUrl = "https://www.signup-host.example/ttjson/v2/" + Uri.encode(username) + "/signup";
    			URI uri;
    			try {
    				uri = new URI(restUrl);
    	
    				HttpPost request = new HttpPost(uri);
    				
    				// The form body is URL-encoded and carries the encrypted password, the email,
    				// and the token with its secret.
    				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
    				urlParameters.add(new BasicNameValuePair("password", password));
    				urlParameters.add(new BasicNameValuePair("email", email));
    				urlParameters.add(new BasicNameValuePair("token", accessToken.getToken()));
    				urlParameters.add(new BasicNameValuePair("secret", accessToken.getTokenSecret()));
    				
    				request.setEntity(new UrlEncodedFormEntity(urlParameters));
    				// RestTask sends the request on its own; the screen change below does not wait
    				// for its response.
    				task.execute(request);
    			} catch (URISyntaxException e) {
    				e.printStackTrace();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	        
    	        // Runs even when building the request threw, since both catches only log, so the
    	        // form is replaced in either case.
    	        progressDialog.dismiss();
    	        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction(); 
    	        ft.replace(R.id.as_sign_in_container, new fragmentAccountSelection());
    	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	        // Added to the back stack so Back returns to this form.
    	        ft.addToBackStack(null);
    	        ft.commit();
    	        bAccountScreenButton.setText("Add Account to Device");
            } else {
    	        progressDialog.dismiss();
    	        Toast.makeText(getActivity(), "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
            }
        
    	   
    	}

    }    
     
     
    /**
     * Fetches a request token off the UI thread, stores it in the static requestToken for
     * AccessTokenGet, and opens its authorization URL in the dialog.
     */
    private class TokenGetTask extends AsyncTask<String, String, String>{
         
        @Override
        protected String doInBackground(String... args) {
 
            try {
                 
                requestToken = twitter.getOAuthRequestToken();
                oAuth_url = requestToken.getAuthorizationURL();
                 
            } 
            catch (TwitterException e) {
                e.printStackTrace();
            }
 
            return oAuth_url;
        }
 
        @Override
        protected void onPostExecute(String oAuth_url) {
            if(oAuth_url != null){
                 Log.d("oAuth URL", oAuth_url);
                 // JavaScript is turned on for the authorization page; the client is set before
                 // the dialog appears, so the callback page is seen by myWebViewClient.
                 web.getSettings().setJavaScriptEnabled(true);
                 web.loadUrl(oAuth_url);
                 web.setWebViewClient(new myWebViewClient());
                 oAuthDialog.show(); 
                 
                // Users can dismiss the dialog with Back, which leaves the flow unfinished without
                // any toast.
                oAuthDialog.setCancelable(true);
            }
            else{
                Toast.makeText(getActivity(), "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Returns the values saved by the last accepted Create click; the password is in encrypted
     * form, and both fields are empty after initializeTwitterConfig until a click stores them.
     */
    public static Account getAccount() {
		return new Account(username, password);
	}

}
