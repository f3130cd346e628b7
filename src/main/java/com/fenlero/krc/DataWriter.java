/*
 * Saves the account list as one serialized object in an app-private file and reads it back. Each
 * call reopens the file, so every write replaces the whole list. The Activity provides file
 * access. The no-argument constructor takes the activity from AccountsScreen's static field, so it
 * must run only after that screen's onCreate has set it.
 */
package com.fenlero.krc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

public class DataWriter {

	private Activity activity;
    public static String FILE_NAME = "Accounts";
    
    public DataWriter(){
    	// Relies on AccountsScreen.onCreate having already stored its activity; otherwise activity
    	// stays null.
    	activity = AccountsScreen.AccountViewActivity;
    }
    
    public DataWriter(Activity callingActivity){
        activity = callingActivity;
    }
    
    public void writeListData(LinkedList<Account> list){
        try {
            File fileLocation = activity.getFilesDir();

            // MODE_PRIVATE replaces any earlier file contents, so each call stores the full list.
            // Failures are only logged, so callers cannot tell that a write did not happen.
            FileOutputStream fos = activity.openFileOutput( FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream( fos );
            oos.writeObject(list);
            oos.close();
            fos.close();

            Log.d("File Location", ""+fileLocation);
        } catch (FileNotFoundException e) {
            Log.d("File Not Found", "ERROR");
        } catch (IOException e) {
            Log.d("IOException", "ERROR");
            e.printStackTrace();
        }
    }
    
    public LinkedList<Account> getListData(){
        // Stays null if the file is missing or cannot be read, because every exception below is
        // caught; callers must handle null.
        LinkedList<Account> listOfAccounts = null;
        try {
            FileInputStream fis = activity.getApplicationContext()
                    .openFileInput( FILE_NAME );
        	if (fis==null)
        		return new LinkedList<Account>();
        	else{
	            ObjectInputStream ois = new ObjectInputStream( fis );
	            // Unchecked cast: the file holds whatever writeListData last serialized.
	            listOfAccounts = (LinkedList<Account>)ois.readObject();
	            for (int i=0; i<listOfAccounts.size(); i++) {
	                Log.d("Item: " + i,listOfAccounts.get(i).getUsername());
	            }
	            ois.close();
	            fis.close();
        	}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return listOfAccounts;
    }
    
}
