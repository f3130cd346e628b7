/*
 * Holds one follower's username, verified flag and message state, with the flags set from text
 * where "T" means true.
 */
package com.fenlero.krc.free;

public class FollowerFree {
	private boolean verified;
	private String username;

    private String messageSendDate;
    private boolean messageSent;

    //methods to get data
    public boolean getVerified(){
        return this.verified;
    }

    public String getUsername(){
        return this.username;
    }

    //methods to set data
    public void setVerified(String verified){
        // Only the exact string "T" gives true; "t", "F" or an empty string all give false, and a
        // null argument throws NullPointerException.
        if(verified.equals("T")){
            this.verified = true;
        }
        else{
            this.verified = false;
        }
    }

    public void setUsername(String username){
        this.username = username;
    }

    public String getMessageSendDate(){
        return this.messageSendDate;
    }

    public boolean getMessageSent(){
        return this.messageSent;
    }


    public void setMessageSent(String messageSent){
        // Same rule as setVerified: only "T" gives true.
        if(messageSent.equals("T")){
            this.messageSent = true;
        }
        else{
            this.messageSent = false;
        }
    }

    public void setMessageSendDate(String messageSendDate) {
        this.messageSendDate = messageSendDate;
    }
}
