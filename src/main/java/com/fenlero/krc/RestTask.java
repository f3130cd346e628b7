/*
 * Runs one HTTP request off the UI thread while a spinner dialog is shown, then sends the response
 * body out as a broadcast Intent. onPreExecute shows the dialog and doInBackground turns the
 * response into a string, or into a small JSON error object for some status codes. onPostExecute
 * dismisses the dialog and broadcasts the result under the action given at construction. Receivers
 * register for that action and read the HTTP_RESPONSE extra.
 */
package com.fenlero.krc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RestTask extends AsyncTask<HttpUriRequest, String, String> {
    /**
     * Created in onPreExecute and set back to null after dismissal in onPostExecute.
     */
    ProgressDialog progressDialog;
    private Context context;
    private HttpClient httpClient;
    /**
     * Intent action for the result broadcast; the one-argument constructor leaves it null.
     */
    private String action;
    /**
     * When false, onPostExecute only dismisses the dialog and broadcasts nothing.
     */
    private boolean returns = true;
    public static final String HTTP_RESPONSE = "httpResponse";

    public RestTask(Context context){
        this.context = context;
        httpClient = new DefaultHttpClient();
    }

    public RestTask(Context context, String action){
        this.action = action;
        this.context = context;
        httpClient = new DefaultHttpClient();
    }
	
	public RestTask(Context context, String action, boolean returns){
        this.action = action;
        this.context = context;
        this.returns = returns;
        httpClient = new DefaultHttpClient();
    }

    /**
     * returns keeps its default of true here, so a task built this way always broadcasts.
     */
    public RestTask(Context context, HttpClient httpClient, String action){
        this.context = context;
        this.httpClient = httpClient;
        this.action = action;
    }

    @Override
    protected void onPreExecute(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(HttpUriRequest... requests) {
        String response = null;
        try{
            // Only the first request is executed; any further requests passed to execute are not
            // used.
            HttpUriRequest request = requests[0];
            HttpResponse get_response = httpClient.execute(request);

            JSONObject joResponse = new JSONObject();
            // Status 500, 404 and 401 each become a JSON object with code "ERROR" and a message,
            // e.g. a 404 yields {"code":"ERROR","message":"Invalid username/password"}; any other
            // non-200 status falls through to the handler below.
            if (get_response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                joResponse.put("code", "ERROR");

                if(get_response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
                    joResponse.put("message", "Something with wrong with the network!");
                    return joResponse.toString();

                }
                else if(get_response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                    joResponse.put("message","Invalid username/password");
                    return joResponse.toString();
                }
                else if(get_response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    joResponse.put("message","Please Verify Email");
                    return joResponse.toString();
                }
            }

            // BasicResponseHandler throws HttpResponseException, which is an IOException, for any
            // status of 300 or more, so an unmapped error status lands in the catch and the method
            // returns null.
            BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
            response = basicResponseHandler.handleResponse(get_response);



        }catch(IOException e){
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result){
        if (returns){
            Intent i = new Intent(action);
            i.putExtra(HTTP_RESPONSE, result);
			
			
            // The dialog is closed before the broadcast; exceptions from dismiss, such as when its
            // window is already detached, are swallowed so the broadcast still goes out.
            try {
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // ignore
            } catch (final Exception e) {
                // ignore
            } finally {
                progressDialog = null;
            }
            
            // Sent even when result is null, so receivers get a null extra after a failed request.
            context.sendBroadcast(i);
		} else {
			progressDialog.dismiss();
		}
    }
}
