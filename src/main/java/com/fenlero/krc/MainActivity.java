/*
 * Shows one stored account's followers in a paged list fetched as JSON from a web service, and
 * lets the user search them, filter them by category and act on a tapped follower. Search, next
 * page and previous page all build the same GET URL from the account token, the search text, the
 * filter type, a page size of 20 and the page number, then hand it to a RestTask. Results come
 * back as a broadcast with the GET_ACTION action, which the receiver turns into follower objects
 * and a fresh list adapter. The buttons and the dialog set the shared fields pageNum, searched,
 * type and searchCount, and the receiver reads them. The follower list is replaced before each
 * request so the receiver fills an empty one, and the receiver is registered only between onResume
 * and onPause.
 */
package com.fenlero.krc;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlero.krc.free.FollowerFree;
import com.fenlero.krc.free.FollowerListAdapterFree;
import com.fenlero.krc.premium.FollowerListAdapterPremium;
import com.fenlero.krc.premium.FollowerPremium;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Web service action strings
	 */
	public static String GET_ACTION = "com.fenlero.krc.MainActivity";
	/**
	 * Base URLs for free and premium accounts. The request code appends the token, the encoded
	 * search text, the filter type, the page size 20 and the page number, each separated by a
	 * slash.
	 */
	public static String FREE_URL = "https://www.follower-service.example/ttjson/v2/followers/";
	public static String PREMIUM_URL = "https://www.follower-service.example/ttjson/v2/premium/followers/";

	/**
	 * List of Follower object linked lists
	 */
	LinkedList<FollowerFree> freeFollowerList;
	/**
	 * Holds the rows of the page being shown. Each request replaces the list for the account's
	 * tier and the receiver appends to it, so after a response its size is the number of rows on
	 * that page.
	 */
	LinkedList<FollowerPremium> premiumFollowerList;

	/**
	 * Adapter to display LinkedLists of Follower objects in ListView
	 */
	FollowerListAdapterFree fla;
	FollowerListAdapterPremium flap;

	/**
	 * Account Objects
	 */
	Account current;
	LinkedList<Account> listOfAccounts;

	private int lvCount = 0;
	/**
	 * pageNum counts from 1 and every new search resets it to 1. Each new search flips searchCount
	 * between 0 and 1, paging forces it to 1, and the receiver shows an ad only when it is 0.
	 */
	private int pageNum = 1, searchCount = 0;
	/**
	 * The last text searched; the paging buttons reuse it and the search dialog is prefilled with
	 * it.
	 */
	private String searched = "";
	/**
	 * The filter sent in the URL. The dialog's check boxes change it, and it keeps its value
	 * across dialog openings and pages.
	 */
	private TTtype type = TTtype.a;

	/**
	 * DataWriter object - used to load the stored accounts
	 */
	DataWriter dw;

	/**
	 * {@link MainActivity} context
	 */
	public static Context MainActivityContext;
	/**
	 * Static handles set in initializeVariables. MainActivityContext is the application context
	 * used for toasts. MainActivityActivity is this activity, used for dialogs, RestTask and the
	 * input method service.
	 */
	public static Activity MainActivityActivity;

	/**
	 * Views associated with {@link MainActivity}
	 */
	ListView lvListOfFollowers;
	TextView tvMainActivityUsername;
	ImageView ivMainActivityUserImage, ivMainActivityRing;
	Button bSearch, bNextPage, bPrevPage;
	LinearLayout llButtonContainer;

	InterstitialAd interstitialAd;

	/**
	 * Class creation code
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Must run first: it binds the views, sets the static handles and creates interstitialAd,
		// all of which the listeners below use.
		initializeVariables();

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			/**
			 * Request new interstitial ad upon close
			 */
			@Override
			public void onAdClosed() {
				// Loading the next ad as soon as one closes means an ad may be ready the next time
				// the receiver checks isLoaded.
				requestNewInterstitial();
				super.onAdClosed();
			}
		});

		bSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(MainActivityActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.search_dialog);
				dialog.setTitle("Search");

				Button bMakeSearch = (Button) dialog.findViewById(R.id.bMakeSearch);
				final EditText etSearchBox = ((EditText) dialog.findViewById(R.id.etSearchBox));
				// Prefills the previous search so the user can edit it rather than retype it.
				etSearchBox.setText(searched);
				Button bCloseDialog = (Button) dialog.findViewById(R.id.bCloseDialog);

				etSearchBox.setFocusable(true);
				// Deferred with post so that focus and the soft keyboard are requested after the
				// current layout pass, not before the dialog is showing.
				etSearchBox.post(new Runnable() {
					public void run() {
						etSearchBox.requestFocusFromTouch();
						InputMethodManager lManager = (InputMethodManager) MainActivityActivity
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						lManager.showSoftInput(etSearchBox, 0);
					}
				});

				etSearchBox.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Either a hardware Enter key event or the keyboard's Next action starts
						// the search; returning false also lets the framework apply its default
						// handling.
						if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {

							// Blank text is refused with a toast and the dialog stays open.
							// Otherwise the counter is flipped, the text is remembered, the search
							// is sent and the dialog closes.
							if (etSearchBox.getText() != null && !etSearchBox.getText().toString().equals("")) {
								// Flips between 1 and 0. Starting from 0, the first search gives 1
								// and the second gives 0, so a free account with a loaded ad sees
								// it after every second search.
								searchCount = (searchCount + 1) % 2;
								searched = etSearchBox.getText().toString();
								makeSearch(searched);
								dialog.cancel();
							} else
								Toast.makeText(MainActivityContext, "Search Field is Blank", Toast.LENGTH_SHORT).show();

						}
						return false;
					}
				});

				final CheckBox cbAll, cbGood, cbSuspect;
				cbAll = (CheckBox) dialog.findViewById(R.id.cbAllFollowers);
				cbGood = (CheckBox) dialog.findViewById(R.id.cbGoodFollowers);
				cbSuspect = (CheckBox) dialog.findViewById(R.id.cbSuspectFollowers);

				// Free accounts relabel the same three boxes, and their listeners map to TTtype.v
				// and TTtype.u where premium accounts use TTtype.g and TTtype.s.
				if (!current.isPremium()) {
					cbAll.setText("All Followers");
					cbGood.setText("Verified");
					cbSuspect.setText("Unverified");
				}

				Log.d("Null?", (bMakeSearch == null) + "");
				if (bMakeSearch != null) {
					bMakeSearch.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (etSearchBox.getText() != null && !etSearchBox.getText().toString().equals("")) {
								searchCount = (searchCount + 1) % 2;
								searched = etSearchBox.getText().toString();
								makeSearch(searched);
								dialog.cancel();
							} else
								Toast.makeText(MainActivityContext, "Search Field is Blank", Toast.LENGTH_SHORT).show();
						}
					});
				}

				// The three boxes act as a single choice. Checking one unchecks the others, and
				// unchecking the last checked box checks it again, so the selection can't be
				// emptied. The setChecked(false) calls re-enter the other listeners, but their
				// else branch does nothing while this box is checked.
				cbAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (current.isPremium())
								type = TTtype.a;
							else
								type = TTtype.a;
							cbGood.setChecked(false);
							cbSuspect.setChecked(false);
						} else if (!isChecked && !cbGood.isChecked() && !cbSuspect.isChecked()) {
							cbAll.setChecked(true);
							if (current.isPremium())
								type = TTtype.a;
							else
								type = TTtype.a;
						}
					}
				});

				// Same single-choice rule as cbAll; premium accounts filter with TTtype.g and free
				// ones with TTtype.v.
				cbGood.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (current.isPremium())
								type = TTtype.g;
							else
								type = TTtype.v;
							cbAll.setChecked(false);
							cbSuspect.setChecked(false);
						} else if (!isChecked && !cbAll.isChecked() && !cbSuspect.isChecked()) {
							cbGood.setChecked(true);
							if (current.isPremium())
								type = TTtype.g;
							else
								type = TTtype.v;
						}
					}
				});

				// Same single-choice rule; premium accounts filter with TTtype.s and free ones
				// with TTtype.u.
				cbSuspect.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (current.isPremium())
								type = TTtype.s;
							else
								type = TTtype.u;
							cbAll.setChecked(false);
							cbGood.setChecked(false);
						} else if (!isChecked && !cbGood.isChecked() && !cbAll.isChecked()) {
							cbSuspect.setChecked(true);
							if (current.isPremium())
								type = TTtype.s;
							else
								type = TTtype.u;
						}
					}
				});

				bCloseDialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();
			}
		});

		bNextPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "";

				// The page is advanced before the URL is built. searchCount is set to 1 so that
				// the response to a page change never shows an ad.
				pageNum++;
				searchCount = 1;

				// A new empty list makes the receiver fill it with only this page's rows.
				if (current.isPremium()) {
					url = PREMIUM_URL;
					premiumFollowerList = new LinkedList<FollowerPremium>();
				} else {
					url = FREE_URL;
					freeFollowerList = new LinkedList<FollowerFree>();
				}

				// With searched "ab" and pageNum 3, the path after the base URL ends in
				// token/ab/<type>/20/3. Uri.encode escapes spaces and slashes in the search text
				// so it stays a single path segment.
				url = url + current.getToken() + "/" + Uri.encode(searched) + "/" + type.toString() + "/20/" + pageNum;
				Log.d("Url search: ", searched + "/" + type.toString() + "/20/" + pageNum);

				HttpGet request = null;
				// A malformed URI is only logged; request stays null and no task is started.
				try {
					request = new HttpGet(new URI(url));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				if (request != null) {
					// GET_ACTION is also the action the receiver is registered for in onResume.
					RestTask restTask = new RestTask(MainActivityActivity, GET_ACTION);
					restTask.execute(request);
				}
			}

		});

		bPrevPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back from page 1 drops to 0, is clamped back to 1 and sends nothing. From
				// page 3 it requests page 2.
				pageNum--;
				searchCount = 1;
				if (pageNum < 1) {
					pageNum = 1;
				} else {
					String url = "";

					if (current.isPremium()) {
						url = PREMIUM_URL;
						premiumFollowerList = new LinkedList<FollowerPremium>();
					} else {
						url = FREE_URL;
						freeFollowerList = new LinkedList<FollowerFree>();
					}

					url = url + current.getToken() + "/" + Uri.encode(searched) + "/" + type.toString() + "/20/" + pageNum;
					Log.d("Url search: ", searched + "/" + type.toString() + "/20/" + pageNum);
					HttpGet request = null;
					try {
						request = new HttpGet(new URI(url));
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					if (request != null) {
						RestTask restTask = new RestTask(MainActivityActivity, GET_ACTION);
						restTask.execute(request);
					}
				}
			}
		});
	}

	/**
	 * Starts a new search at page 1 with the current type. checkButtons runs here against the
	 * just-emptied list, so on page 1 both paging buttons are hidden until the response arrives
	 * and the receiver calls it again.
	 */
	private void makeSearch(String search) {
		Toast.makeText(MainActivityContext, "Users that begin with: " + search, Toast.LENGTH_LONG).show();

		String url = "";

		if (current.isPremium()) {
			url = PREMIUM_URL;
			premiumFollowerList = new LinkedList<FollowerPremium>();
		} else {
			url = FREE_URL;
			freeFollowerList = new LinkedList<FollowerFree>();
		}

		pageNum = 1;
		url = url + current.getToken() + "/" + Uri.encode(search) + "/" + type.toString() + "/20/" + pageNum;
		checkButtons();

		HttpGet request = null;
		try {
			request = new HttpGet(new URI(url));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (request != null) {
			RestTask restTask = new RestTask(MainActivityActivity, GET_ACTION);
			restTask.execute(request);
		}

	}

	/**
	 * Receiver to process followers pulled from servers
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent i) {
			// Reads the body stored under RestTask.HTTP_RESPONSE. A null body updates nothing, not
			// even the list.
			String response = i.getStringExtra(RestTask.HTTP_RESPONSE);

			if (response != null) {
				Log.d("Response:", response);

				try {
					JSONArray jsonArray = new JSONArray(response);
					// The button strip's background shows whether this page had any rows.
					if (jsonArray.length() > 0)
						llButtonContainer.setBackgroundColor(getResources().getColor(R.color.grey));
					else
						llButtonContainer.setBackgroundColor(getResources().getColor(R.color.bg_color_grey));

					// Each element becomes a free or premium follower depending on the account;
					// premium rows also carry the spam, porn and bot ranking fields. A missing key
					// or a non-object element throws JSONException, which ends the loop but keeps
					// the rows already added.
					for (int k = 0; k < jsonArray.length(); k++) {
						JSONObject json = (JSONObject) jsonArray.get(k);
						Log.d("JSON " + k, json.toString());
						if (!current.isPremium()) {
							FollowerFree follower = new FollowerFree();
							follower.setUsername(json.getString("name"));
							follower.setVerified(json.getString("verified"));
							follower.setMessageSent(json.getString("messageSent"));
							follower.setMessageSendDate(json.getString("messageSentDate"));

							freeFollowerList.add(follower);
						} else {
							FollowerPremium follower = new FollowerPremium();
							follower.setUsername(json.getString("name"));
							follower.setVerified(json.getString("verified"));
							follower.setMessageSent(json.getString("messageSent"));
							follower.setMessageSendDate(json.getString("messageSentDate"));
							follower.setSpam(json.getString("spamProbability"));
							follower.setPorn(json.getString("pornProbability"));
							follower.setBotRank(json.getString("botRank"));

							premiumFollowerList.add(follower);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A new adapter is built around the refilled list on every response. checkButtons
				// then uses the list's size: 20 rows means another page may exist.
				if (current.isPremium()) {
					flap = new FollowerListAdapterPremium(premiumFollowerList);
					lvListOfFollowers.setAdapter(flap);
				} else {
					fla = new FollowerListAdapterFree(freeFollowerList);
					lvListOfFollowers.setAdapter(fla);
				}
				checkButtons();

				Log.d("AdMob", "Loaded? " + interstitialAd.isLoaded());
				Log.d("Search Count % 2: ", "" + searchCount);
				// The ad shows only for free accounts, only after a new search that left
				// searchCount at 0, and only if an ad has finished loading.
				if (interstitialAd.isLoaded() && searchCount == 0 && !current.isPremium()) {
					interstitialAd.show();
				}

			}

		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// onContextItemSelected matches these titles as strings, so a change here must also be
		// made there.
		menu.add("View Twitter Profile");
		menu.add("Follow");
		menu.add("Stop Following");
		menu.add("Block");
		menu.add("Unblock");
		menu.add("Send DM");
		Log.d("Context Menu", "Items added");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

		String menuItemName = item.getTitle().toString(), tappedFollower;

		// The follower acted on is read from the static current field of the adapter class for the
		// account's tier, not from menuInfo.
		if (!current.isPremium())
			tappedFollower = FollowerListAdapterFree.current.getUsername();
		else tappedFollower = FollowerListAdapterPremium.current.getUsername();

		// Each title maps to an index in ttActions: 0 opens the profile, and 1 to 5 post the
		// follow, unfollow, block, unblock and dm requests.
		if (menuItemName.equals("View Twitter Profile")) {
			ttActions(0);
		} else if (menuItemName.equals("Follow")) {
			ttActions(1);
			// TODO: Verify successful follow
			Toast.makeText(MainActivityContext, "Now following " + tappedFollower, Toast.LENGTH_SHORT).show();
		} else if (menuItemName.equals("Stop Following")) {
			ttActions(2);
			// TODO: Verify successful unfollow
			Toast.makeText(MainActivityContext, "Stopped following " + tappedFollower, Toast.LENGTH_SHORT).show();
		} else if (menuItemName.equals("Block")) {
			ttActions(3);
			// TODO: Verify successful block
			Toast.makeText(MainActivityContext, "Blocked " + tappedFollower, Toast.LENGTH_SHORT).show();
		} else if (menuItemName.equals("Unblock")) {
			ttActions(4);
			// TODO: Verify successful unblock
			Toast.makeText(MainActivityContext, "Unblocked " + tappedFollower, Toast.LENGTH_SHORT).show();
		} else if (menuItemName.equals("Send DM")) {
			ttActions(5);
			Toast.makeText(MainActivityContext, "DM Sent to " + tappedFollower, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "Invalid Menu Item", Toast.LENGTH_SHORT).show();
		}

		// Returns true for every title, including unknown ones, so the event counts as handled.
		return true;
	}

	@Override
	protected void onResume() {
		// Registered only while resumed; responses broadcast while the activity is paused are not
		// delivered here.
		registerReceiver(receiver, new IntentFilter(GET_ACTION));

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(receiver);

		super.onPause();
	}

	/**
	 * Index 0 opens the follower's profile page in a browser. The other indexes choose the path
	 * segment for a POST to the base URL plus that segment plus the follower's username, with the
	 * account token sent as a form-encoded field.
	 */
	private void ttActions(int i) {
		HttpPost request = null;
		String url = "https://www.follower-service.example/ttjson/v2/";

		String action = "";

		switch (i) {
			case 0: // View Twitter Profile
				Intent browserIntent;
				if (!current.isPremium()) {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/" + FollowerListAdapterFree.current.getUsername()));

					this.startActivity(browserIntent);
				} else {
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/" + FollowerListAdapterPremium.current.getUsername()));
					this.startActivity(browserIntent);
				}
				// Returning here keeps the profile view from also sending a POST.
				return;

			case 1: // Follow
				action = "follow/";
				Log.d("ttActions", action);
				break;

			case 2: // Unfollow
				action = "unfollow/";
				Log.d("ttActions", action);
				break;

			case 3: // Block
				action = "block/";
				Log.d("ttActions", action);
				break;

			case 4: // Unblock
				action = "unblock/";
				Log.d("ttActions", action);
				break;

			case 5: // Send DM
				action = "dm/";
				Log.d("ttActions", action);
				break;

			default:
				break;
		}

		try {
			if (!current.isPremium())
				request = new HttpPost(new URI(url + action + FollowerListAdapterFree.current.getUsername()));
			else
				request = new HttpPost(new URI(url + action + FollowerListAdapterPremium.current.getUsername()));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("token", current.getToken()));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RestTask restTask = new RestTask(MainActivityActivity, GET_ACTION, false);
		restTask.execute(request);
	}

    /**
     * Determine if buttons should be visible or invisible to more easily navigate accounts
     */
    private void checkButtons(){
		// The page size is 20: a full page shows Next, and any page after the first shows Prev.
		// For example, 20 rows on page 1 show only Next, 7 rows on page 3 show only Prev, 20 rows
		// on page 2 show both, and 0 rows on page 1 hide both. It also shows the key bar that
		// matches the account's tier.
		if (current.isPremium()) {
			Log.d("Size of list", premiumFollowerList.size() + "");
			if (premiumFollowerList.size() != 20 && pageNum == 1) {
				bPrevPage.setVisibility(Button.INVISIBLE);
				bNextPage.setVisibility(Button.INVISIBLE);
			} else if (premiumFollowerList.size() != 20 && pageNum != 1) {
				bPrevPage.setVisibility(Button.VISIBLE);
				bNextPage.setVisibility(Button.INVISIBLE);
			} else if (premiumFollowerList.size() == 20 && pageNum == 1) {
				bPrevPage.setVisibility(Button.INVISIBLE);
				bNextPage.setVisibility(Button.VISIBLE);
			} else {
				bPrevPage.setVisibility(Button.VISIBLE);
				bNextPage.setVisibility(Button.VISIBLE);
			}
			findViewById(R.id.key_bar_premium).setVisibility(View.VISIBLE);
			findViewById(R.id.key_bar_free).setVisibility(View.INVISIBLE);
		} else {
			if (freeFollowerList.size() != 20 && pageNum == 1) {
				bPrevPage.setVisibility(Button.INVISIBLE);
				bNextPage.setVisibility(Button.INVISIBLE);
			} else if (freeFollowerList.size() != 20 && pageNum != 1) {
				bPrevPage.setVisibility(Button.VISIBLE);
				bNextPage.setVisibility(Button.INVISIBLE);
			} else if (freeFollowerList.size() == 20 && pageNum == 1) {
				bPrevPage.setVisibility(Button.INVISIBLE);
				bNextPage.setVisibility(Button.VISIBLE);
			} else {
				bPrevPage.setVisibility(Button.VISIBLE);
				bNextPage.setVisibility(Button.VISIBLE);
			}
			findViewById(R.id.key_bar_premium).setVisibility(View.INVISIBLE);
			findViewById(R.id.key_bar_free).setVisibility(View.VISIBLE);
		}
	}

    /**
     * Initialization method for all variables required for {@link MainActivity}
     */
	private void initializeVariables(){
		// The statics are set first because the DataWriter and the later listeners use
		// MainActivityActivity.
		MainActivityActivity = this;
		MainActivityContext = getApplicationContext();

		/**
		 * View instantiation code
		 */
		lvListOfFollowers = (ListView) findViewById(R.id.lvListOfFollowers);
		tvMainActivityUsername = (TextView) findViewById(R.id.tvMainActivityUsername);
		ivMainActivityUserImage = (ImageView) findViewById(R.id.ivMainActivityUserImage);
		ivMainActivityRing = (ImageView) findViewById(R.id.ivMainActivityRing);
		bSearch = (Button) findViewById(R.id.bSearch);
		bNextPage = (Button) findViewById(R.id.bNextPage);
		bPrevPage = (Button) findViewById(R.id.bPrevPage);
		llButtonContainer = (LinearLayout) findViewById(R.id.llButtonContainer);
		llButtonContainer.setBackgroundColor(getResources().getColor(R.color.bg_color_grey));

		/**
		 * Followers adapter instantiation which works with the ListView object
		 */
		fla = new FollowerListAdapterFree();
		// Both lists start empty so that checkButtons below can read their sizes.
		freeFollowerList = new LinkedList<FollowerFree>();
		premiumFollowerList = new LinkedList<FollowerPremium>();

		registerForContextMenu(lvListOfFollowers);

		lvListOfFollowers.setAdapter(fla);

		/**
		 * Load the account name passed in the intent
		 */
		Intent intent = getIntent();
		// The intent must carry a username in the "Account" extra; it selects which stored account
		// is shown.
		Log.d("Account passed", intent.getStringExtra("Account"));

		/**
		 * Find the appropriate account corresponding to the current account that the user is viewing. Make it the "current" account
		 */
		dw = new DataWriter(MainActivityActivity);
		listOfAccounts = dw.getListData();
		// Every account with a matching username is assigned in turn, so with duplicates the last
		// one wins; if none matches, current stays null.
		for (int i = 0; i < listOfAccounts.size(); i++) {
			if (listOfAccounts.get(i).getUsername().equals(intent.getStringExtra("Account"))) {
				current = listOfAccounts.get(i);
				tvMainActivityUsername.setText(current.getUsername());
			}
		}

		ivMainActivityUserImage.setImageBitmap(current.getSerializableImage().getImage());

		// checkButtons shows the key bar for the tier, but the next two lines hide both bars
		// again, so neither is visible until the first response calls checkButtons.
		checkButtons();

		findViewById(R.id.key_bar_premium).setVisibility(View.INVISIBLE);
		findViewById(R.id.key_bar_free).setVisibility(View.INVISIBLE);

		if (current.isPremium()) {
			ivMainActivityRing.setImageResource(R.drawable.premium_ring_mask);
		} else {
			ivMainActivityRing.setImageResource(R.drawable.free_ring_mask);
		}

		// The ad unit id comes from resources, and the first load starts here so an ad may be
		// ready for the first eligible search.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		requestNewInterstitial();

	}
    /**
     * Builds a default request and starts loading; success is checked later through isLoaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }
}
