/*
 * Declares a listener that receives a selected action as a string and a no-argument destroy
 * notice.
 */
package app.callback;

public interface ActionListener {

    void onActionSelected(String action);
    void onActionDestroyed();
}
