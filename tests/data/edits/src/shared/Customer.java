/*
 * A serializable bean holding one name property through a getter and a setter.
 */
package shared;

public class Customer implements java.io.Serializable {
    private String _name;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
