package com.fenlero.krc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Lists the accounts stored on the device; tapping one opens it in {@link MainActivity}.
 */
public class AccountListAdapter extends BaseAdapter {

    LinkedList<Account> listOfAccounts = new LinkedList<Account>();

    TextView tvAccountItemUsername;
    ImageView ivAccountItemImage;

    public AccountListAdapter(LinkedList<Account> listOfAccounts) {
        this.listOfAccounts = listOfAccounts;
    }

    @Override
    public int getCount() {
        return listOfAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return listOfAccounts.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View inView, ViewGroup viewGroup) {
        if (inView == null) {
            LayoutInflater inflater = (LayoutInflater) AccountsScreen.AccountViewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inView = inflater.inflate(R.layout.account_item, null);
        }

        tvAccountItemUsername = (TextView) inView.findViewById(R.id.tvAccountItemUsername);
        ivAccountItemImage = (ImageView) inView.findViewById(R.id.ivAccountItemImage);

        final Account account = listOfAccounts.get(position);
        tvAccountItemUsername.setText(account.getUsername());
        if (account.getSerializableImage() != null)
            ivAccountItemImage.setImageBitmap(account.getSerializableImage().getImage());

        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountsScreen.AccountViewActivity, MainActivity.class);
                intent.putExtra("Account", account.getUsername());
                AccountsScreen.AccountViewActivity.startActivity(intent);
            }
        });

        return inView;
    }
}
