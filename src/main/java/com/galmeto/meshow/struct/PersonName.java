/*
 * Holds a first and last name in public fields, with accessors that drop the get prefix and
 * setters that simply store.
 */
package com.galmeto.meshow.struct;

public class PersonName {
    public String firstName;
    public String lastName;
    public String lastName() {
        return lastName;
    }

    public String firstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
