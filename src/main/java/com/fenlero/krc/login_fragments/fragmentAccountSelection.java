/*
 * Shows the stored accounts in a list and leads to the create-account or add-account screens by
 * swapping the fragment in the sign-in container. The account list is read from DataWriter when
 * the view is created and read again on every resume, so accounts saved on another screen appear
 * when the user returns. The list view and adapter are static and so reachable from outside this
 * fragment.
 */
package com.fenlero.krc.login_fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlero.krc.Account;
import com.fenlero.krc.AccountListAdapter;
import com.fenlero.krc.AccountsScreen;
import com.fenlero.krc.DataWriter;
import com.fenlero.krc.R;

import java.util.LinkedList;

public class fragmentAccountSelection extends Fragment {

    Button bCreateAccount;
    Button bAccountScreenButton;
    ImageView ivAccountItemImage;
    public static ListView lvAccountSelectionContainer;

    DataWriter dw;
    LinkedList<Account> listOfAccounts;
   public static AccountListAdapter listAdapter;

	public fragmentAccountSelection(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account_selection, container, false);
        lvAccountSelectionContainer = (ListView) rootView.findViewById(R.id.lvAccountContainer);
        // This button is in the hosting activity's layout, not this fragment's, so it is found
        // through the static activity reference; fragmentAddAccount relabels and rebinds the same
        // button.
        bAccountScreenButton = (Button) AccountsScreen.AccountViewActivity.findViewById(R.id.bAccountScreen);
        bCreateAccount = (Button) rootView.findViewById(R.id.bCreateAccount);


        dw = new DataWriter();
        listOfAccounts = dw.getListData();

        listAdapter = new AccountListAdapter(listOfAccounts);
        lvAccountSelectionContainer.setAdapter(listAdapter);


             //instantiate onclick for create account button
        bCreateAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //actions to lead to create account screen
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // replace removes this fragment from the container, and nothing is added to the
                // back stack.
                ft.replace(R.id.as_sign_in_container, new fragmentCreateAccount());
                ft.commit();



            }
        });

        //Instantiate button on click for add account Screen button
        bAccountScreenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //action to lead to add account action
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.as_sign_in_container, new fragmentAddAccount());
                ft.commit();

            }
        });
        


		return rootView;
	}

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        // A new adapter is built each time rather than updating the old one; dw is already set
        // because onCreateView runs before onResume.
        listOfAccounts = dw.getListData();
        listAdapter = new AccountListAdapter(listOfAccounts);
        lvAccountSelectionContainer.setAdapter(listAdapter);
        super.onResume();
    }
}
