/*
 * Keeps a group of registered views where only one is selected at a time: marking one view
 * selected clears the selected state of all the others.
 */
package as.leap.utils;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * The observer for the view selected action
 */
public class ViewSelectedObserver {

    /**
     * A HashSet, so registering the same view twice keeps a single entry.
     */
    private Set<View> selectedViews;

    public ViewSelectedObserver() {
        selectedViews = new HashSet<View>();
    }

    public void register(View v) {
        selectedViews.add(v);
    }

    public void notifySelected(View v) {
        // Compares by identity, so if v was never registered, every registered view ends up
        // unselected.
        for(View other : selectedViews) {
            if(other == v) {
                other.setSelected(true);
            } else {
                other.setSelected(false);
            }
        }
    }

    public void unRegisterAll(){
        selectedViews.clear();
    }
}
