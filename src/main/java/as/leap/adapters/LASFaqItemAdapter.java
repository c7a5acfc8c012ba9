/*
 * Shows FAQ items as a list of titles, one per row. getCount, getItem and getView all read the
 * list handed to the constructor, which the adapter keeps sharing with its caller, and
 * notifyDataSetChanged(List) refills that same list in place before redrawing.
 */
package as.leap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import as.leap.LASFaqItem;
import as.leap.helpcenter.L;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class LASFaqItemAdapter extends ArrayAdapter<LASFaqItem> {

    private Context context;
    private List<LASFaqItem> items;

    public LASFaqItemAdapter(Context context, List<LASFaqItem> items) {
        // No list goes to ArrayAdapter, so its inner list stays empty. getCount and getItem are
        // overridden to read items, while inherited methods such as add, remove or getPosition act
        // on the empty inner list.
        super(context,0);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public LASFaqItem getItem(int position) {

        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if(convertView == null){
            // The row layout must hold a TextView with id android.R.id.text1. Inflating with a
            // null parent means the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtils.layout(L.layout.las_hc_simple_list_item_2), null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        LASFaqItem item = getItem(position);
        holder.title.setText(item.getTitle());
        
        return convertView;
    }
    
    class ViewHolder {
        public TextView title;

        private ViewHolder() {}
    }

    public void notifyDataSetChanged(List<LASFaqItem> faqItems) {
        // A null or empty list is ignored, so this method can never empty the adapter.
        if(faqItems == null || faqItems.isEmpty()){
            return;
        }
        
        // Copied first, since the caller may pass the very list this adapter shows.
        faqItems = new ArrayList<LASFaqItem>(faqItems);
        // Clearing changes the list given to the constructor, so the caller who owns that list
        // sees the new contents too.
        this.items.clear();
        for(LASFaqItem item : faqItems){
            this.items.add(item);
        }
        super.notifyDataSetChanged();
    }
}
