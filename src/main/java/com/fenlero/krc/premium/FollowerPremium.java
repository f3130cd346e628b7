/*
 * Holds one follower's data: the username, three scores kept as strings (the premium adapter
 * parses them as floats), verified and message-sent flags that are set from text where only "T"
 * means true, and a message send date.
 */
package com.fenlero.krc.premium;

public class FollowerPremium {
	
	private String username;
	
	private String spam;
	
	private String porn;
	
	private String botRank;
	
	/**
	 * Stays false until setVerified is given exactly "T".
	 */
	private boolean verified;
		
	private boolean messageSent;
	
	private String messageSendDate;

	public String getSpam() {
		return spam;
	}
	
	public String getBotRank() {
		return botRank;
	}

	public String getPorn() {
		return porn;
	}
	
	public boolean getVerified(){
		return verified;
	}

	public void setSpam(String spam) {
		this.spam = spam;
	}
	
	public void setPorn(String porn) {
		this.porn = porn;
	}

	
	public void setBotRank(String botRank) {
		this.botRank = botRank;
	}

	public String getUsername(){
		return username;
	}
	
	public void setVerified(String verified){
		// Only an exact "T" gives true; "t" or "true" give false, and a null argument throws
		// NullPointerException.
		if(verified.equals("T")){
			this.verified = true;
		} else {
			this.verified = false;
		}
	}
	
	public void setUsername(String username) {
		this.username = username;
	
	}

	public String getMessageSendDate() {
		return messageSendDate;
	}
	
	
	public boolean getMessageSent()
	{
		return messageSent;
	}
	
	public void setMessageSent(String messageSent) {
		// Same rule as setVerified: only "T" is true, and null throws.
		if(messageSent.equals("T")){
			this.messageSent = true;
		} else {
			this.messageSent = false;
		}
		
	}

	/**
	 * Sets the field that getMessageSendDate returns.
	 */
	public void setMessageSendDate(String messageSendDate)
	{
		this.messageSendDate = messageSendDate;
	}
}
