/*
 * Groups three LocationNode levels, country, state and city, in one holder. Each is set and read
 * on its own, and nothing checks that the state belongs to the country or the city to the state.
 */
package com.pelvolia.xdate.Entity;

public class Location {
    private LocationNode country;
    private LocationNode state;
    private LocationNode city;

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getState() {
        return state;
    }

    public void setState(LocationNode state) {
        this.state = state;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }
}
