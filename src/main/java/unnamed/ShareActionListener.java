/*
 * Receives the name of a share action together with an object that goes with it.
 */
package unnamed;

public interface ShareActionListener {

    void onShareAction(String action, Object obj);
}
