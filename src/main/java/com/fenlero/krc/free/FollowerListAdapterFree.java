/*
 * Feeds a ListView with follower rows, each showing the username and a green or red verified
 * marker. getView fills recycled rows from the list and, on a click, stores the clicked follower
 * in the static current field before opening the main activity's context menu, so menu handlers
 * read current to know the chosen row. The inner task fetches an avatar bitmap for whichever
 * follower current points to.
 */
package com.fenlero.krc.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlero.krc.Account;
import com.fenlero.krc.MainActivity;
import com.fenlero.krc.R;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;

public class FollowerListAdapterFree extends BaseAdapter {
	
	/**
	 * Starts empty; the list constructor replaces it with the caller's list itself, so later
	 * changes to that list show up here.
	 */
	LinkedList<FollowerFree> listOfFollowers = new LinkedList<FollowerFree>();

    TextView tvFreeFollowerItemUsername;
    ImageView ivFollowerFreeVerified;
    ImageView ivFollowerFreeImage;

    /**
     * Shared by all adapter instances; getView also sets it for each row drawn, so it holds the
     * last rendered row until a click sets it.
     */
    public static FollowerFree current;

    private Account currentAccount;
	public FollowerListAdapterFree(){
		
	}

    public FollowerListAdapterFree(Account currentUser){
        currentAccount = currentUser;
    }

	public FollowerListAdapterFree(LinkedList<FollowerFree> listOfFollowers){
		this.listOfFollowers = listOfFollowers;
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
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View inView, ViewGroup viewGroup) {
        // A null inView means there is no recycled row, so a new one is inflated; otherwise the
        // old row's widgets are overwritten below.
        if(inView == null) {
            LayoutInflater inflater = (LayoutInflater) MainActivity.MainActivityActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inView = inflater.inflate(R.layout.free_follower_item, null);
        }

        tvFreeFollowerItemUsername = (TextView) inView.findViewById(R.id.tvFreeFollowerItemUsername);
        ivFollowerFreeVerified = (ImageView) inView.findViewById(R.id.ivFreeFollowerItemVerified);



        tvFreeFollowerItemUsername.setText(listOfFollowers.get(position).getUsername());
        current = listOfFollowers.get(position);

        if (current.getVerified())
            ivFollowerFreeVerified.setImageResource(R.drawable.green);
        else
            ivFollowerFreeVerified.setImageResource(R.drawable.red);

        final View finalConvertView = inView;
        // A new listener is attached on every bind, replacing the one from the row's previous
        // position, so the captured position matches the data shown.
        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current = listOfFollowers.get(position);
                MainActivity.MainActivityActivity.openContextMenu(finalConvertView);
            }
        });


        return inView;
    }


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        public DownloadImageTask(){}

        @Override
        protected Bitmap doInBackground(String... urls) {
            // The address is built from current's username; the urls argument is not read.
            String urldisplay = "http://avatars.io/twitter/" + FollowerListAdapterFree.current.getUsername();
            Bitmap avatar = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                avatar = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return avatar;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ivFollowerFreeImage.setImageBitmap(result);
        }
    }
}
