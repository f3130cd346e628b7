package com.fenlero.krc;

import java.io.Serializable;

/**
 * An account of the follower service kept on the device; DataWriter stores a list of them.
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String token;
    private String userImageURL;
    private boolean premium;
    private SerializableImage serializableImage;

    public Account(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * The service's accountStatus: only "T" is premium.
     */
    public void setPremium(String accountStatus) {
        premium = accountStatus.equals("T");
    }

    public void setUserImageURL(String userImageURL) {
        this.userImageURL = userImageURL;
    }

    public SerializableImage getSerializableImage() {
        return serializableImage;
    }

    public void setSerializable(SerializableImage serializableImage) {
        this.serializableImage = serializableImage;
    }
}
