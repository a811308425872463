/*
 * One entry of the filter strip: the table id and the name shown.
 */
package unnamed;

public class FilterItem {

    public int id;
    public String name;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
