/*
 * Plain holder for a user name and password bytes.
 */
package cz.obtetra.wd2.model;

public class WDLastUser {

    public String name;
    public byte[] password;
}
