/*
 * A serializable bean with one street property; EditsController uses it as a form bean type.
 */
package shared;

public class Address implements java.io.Serializable {
    private String _street;

    public String getStreet() {
        return _street;
    }

    public void setStreet(String street) {
        _street = street;
    }
}
