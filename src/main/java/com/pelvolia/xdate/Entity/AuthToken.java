package com.pelvolia.xdate.Entity;

/**
 * The phone number and country code the user logged in with.
 */
public class AuthToken {

    private String phone;
    private String countryCode;

    /**
     * Both values are fixed here; the class has no setters.
     */
    public AuthToken(String phone, String countryCode) {
        this.phone = phone;
        this.countryCode = countryCode;
    }
}
