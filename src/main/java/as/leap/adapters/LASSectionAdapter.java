/*
 * Shows FAQ sections as a single-line list of titles, reading from the list passed to the
 * constructor rather than from ArrayAdapter's own storage. notifyDataSetChanged(List) copies the
 * new sections into that same list and then redraws, so the list stays shared with whoever
 * supplied it.
 */
package as.leap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import as.leap.LASFaqSection;
import as.leap.helpcenter.L;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class LASSectionAdapter extends ArrayAdapter<LASFaqSection> {

    private Context context;
    private List<LASFaqSection> sections;
    
    public LASSectionAdapter(Context context, List<LASFaqSection> sections){
        // The superclass gets no list and keeps an empty one, so only the overridden getCount and
        // getItem see the sections. Inherited add, remove or getPosition do not.
        super(context, 0);
        this.context = context;
        this.sections = sections;
    }
    
    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public LASFaqSection getItem(int position) {
        return sections.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if(convertView == null){
            // The layout must contain a TextView with id android.R.id.text1, or the holder's title
            // is null and setText throws. Inflating with a null parent means the root's layout
            // params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtils.layout(L.layout.las_hc_simple_list_item_1), null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        LASFaqSection item = getItem(position);
        holder.title.setText(item.getTitle());
        
        return convertView;
    }
    
    class ViewHolder {
        public TextView title;

        private ViewHolder() {}
    }

    public void notifyDataSetChanged(List<LASFaqSection> sections) {
        // Null or empty input returns early, so the adapter keeps its old sections and cannot be
        // emptied here.
        if(sections == null || sections.isEmpty()){
            return;
        }
        
        // Copied first, since the caller may pass the very list this adapter shows.
        sections = new ArrayList<LASFaqSection>(sections);
        // Clearing changes the caller's own list from the constructor, not a private copy.
        this.sections.clear();
        for(LASFaqSection section : sections){
            this.sections.add(section);
        }
        super.notifyDataSetChanged();
    }
}
