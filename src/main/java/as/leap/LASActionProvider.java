/*
 * Builds one screen's action bar menu in a fixed order. provideMenu inflates the shared menu and
 * must run first, since every other call looks items up in the menu it stores. Each provide method
 * reveals one item and returns this, so calls chain. setQuerySubmitAction needs provideSearchView
 * before it, because that call sets the search view it wires.
 */
package as.leap;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import as.leap.utils.ResourcesUtils;

/**
 * Fills a screen's action bar from the menu las_hc_menu_base, whose items start hidden: each
 * provide call shows one of them.
 */
public class LASActionProvider {

    private final LASActivity activity;
    private Menu menu;
    private SearchView searchView;

    public LASActionProvider(LASActivity activity) {
        this.activity = activity;
    }

    public LASActionProvider provideMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(ResourcesUtils.menu("las_hc_menu_base"), menu);
        this.menu = menu;
        return this;
    }

    /**
     * findItem returns null for an id that is not in the inflated menu, and setVisible then
     * throws; only ids from las_hc_menu_base work here.
     */
    private MenuItem show(String idName) {
        MenuItem item = menu.findItem(ResourcesUtils.id(idName));
        item.setVisible(true);
        return item;
    }

    /**
     * The contact item opens the conversation with the support team.
     */
    public LASActionProvider provideContact() {
        show("las_action_contact").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                LASHelpCenter.openConversation(activity);
                // Returning true marks the click as handled, so the activity's
                // onOptionsItemSelected is not called for it.
                return true;
            }
        });
        return this;
    }

    public LASActionProvider provideSearchView() {
        // The action view is cast to the framework SearchView, so the menu item must declare that
        // class as its action view.
        searchView = (SearchView) show("las_action_search").getActionView();
        searchView.setQueryHint(ResourcesUtils.str("las_hc_search_hint"));
        return this;
    }

    /**
     * Hands the text submitted in the search view to the callback.
     */
    public LASActionProvider setQuerySubmitAction(final LASFaqListFragment.QuerySubmitCallback callback) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                callback.onQuerySubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves typing to the view's default handling; only a submit is reported.
                return false;
            }
        });
        return this;
    }

    public LASActionProvider provideSend() {
        // The item is only made visible; its click reaches the activity's onOptionsItemSelected,
        // where LASConversationActivity handles it.
        show("las_action_send");
        return this;
    }
}
