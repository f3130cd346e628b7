/*
 * Binds a list of FollowerPremium items to rows that show the username and three traffic-light
 * icons for the bot, spam and porn scores. Each score string is parsed as a float: below 0.50 is
 * green, below 0.95 is yellow, anything else is red. Clicking a row stores that follower in the
 * static current and opens the main activity's context menu on the row.
 */
package com.fenlero.krc.premium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.krc.Account;
import com.fenlero.krc.MainActivity;
import com.fenlero.krc.R;

import java.util.LinkedList;

public class FollowerListAdapterPremium extends BaseAdapter {

	/**
	 * These fields are reassigned on every getView, so they only hold the views of the row bound
	 * last.
	 */
	ImageView ivFollowerPremiumBot;
	ImageView ivFollowerPremiumSpam;
	ImageView ivFollowerPremiumPorn;
	TextView tvPremiumFollowerItemUsername;
	
	/**
	 * getView sets this to each row it binds, and a click sets it again to the clicked row, so it
	 * names the clicked follower only right after a click.
	 */
	public static  FollowerPremium current;
	
	private Account currentAccount;
	
	LinkedList<FollowerPremium> listOfFollowers = new LinkedList<FollowerPremium>();

	public FollowerListAdapterPremium(LinkedList<FollowerPremium> listOfFollowers){
		this.listOfFollowers = listOfFollowers;
	}
	
	/**
	 * This constructor keeps the default empty list, so getCount returns 0 and no rows appear.
	 */
	public FollowerListAdapterPremium(Account currentUser){
		currentAccount = currentUser;
	}
	
	@Override
	public int getCount() {
		return listOfFollowers.size();
	}

	@Override
	public Object getItem(int position) {
		return listOfFollowers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Rows are inflated with the static MainActivity.MainActivityActivity rather than the
			// parent's context; convertView is reused when offered.
			LayoutInflater inflater = (LayoutInflater) MainActivity.MainActivityActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.premium_follower_item, null);
		}
		
		tvPremiumFollowerItemUsername = (TextView) convertView.findViewById(R.id.tvPremiumFollowerItemUsername);
		ivFollowerPremiumBot = (ImageView) convertView.findViewById(R.id.ivPremiumFollowerItemBot);
		ivFollowerPremiumSpam = (ImageView) convertView.findViewById(R.id.ivPremiumFollowerItemSpam);
		ivFollowerPremiumPorn = (ImageView) convertView.findViewById(R.id.ivPremiumFollowerItemPorn);

		tvPremiumFollowerItemUsername.setText(listOfFollowers.get(position).getUsername());
		current = listOfFollowers.get(position);
		
		// For example, "0.3" gives green, "0.7" gives yellow, and "0.95" gives red. A null or
		// non-numeric score makes Float.valueOf throw.
		if(Float.valueOf(current.getBotRank()) < 0.50){
			ivFollowerPremiumBot.setImageResource(R.drawable.green);
		} else if(Float.valueOf(current.getBotRank()) < 0.95f){
			ivFollowerPremiumBot.setImageResource(R.drawable.yellow);
		} else {
			ivFollowerPremiumBot.setImageResource(R.drawable.red);
		}
		
		// The spam score uses the same thresholds as the bot score.
		if(Float.valueOf(current.getSpam()) < 0.50){
			ivFollowerPremiumSpam.setImageResource(R.drawable.green);
		} else if(Float.valueOf(current.getSpam()) < 0.95f){
			ivFollowerPremiumSpam.setImageResource(R.drawable.yellow);
		} else {
			ivFollowerPremiumSpam.setImageResource(R.drawable.red);
		}
		
		// The porn score uses the same thresholds too.
		if(Float.valueOf(current.getPorn()) < 0.50){
			ivFollowerPremiumPorn.setImageResource(R.drawable.green);
		} else if(Float.valueOf(current.getPorn()) < 0.95f){
			ivFollowerPremiumPorn.setImageResource(R.drawable.yellow);
		} else {
			ivFollowerPremiumPorn.setImageResource(R.drawable.red);
		}
				
		// A final copy so the click listener can pass this row to openContextMenu.
		final View finalConvertView = convertView;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Set again here because binding other rows after this one will have overwritten
				// current.
				FollowerListAdapterPremium.current = listOfFollowers.get(position);
				
				MainActivity.MainActivityActivity.openContextMenu(finalConvertView);
				
			}
		});
		
		return convertView;
	}


}
