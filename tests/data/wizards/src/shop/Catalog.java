/*
 * Control interface for fetching an Item by int id, finding one by name, and deleting one by id.
 */
package shop;

import org.apache.beehive.controls.api.bean.ControlInterface;

@ControlInterface
public interface Catalog {

    Item getItem(int id);

    void deleteItem(int id);

    Item findItem(String name);
}
