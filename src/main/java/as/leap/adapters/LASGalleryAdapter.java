/*
 * Fills a grid of album cells, each an ImageView whose thumbnail the given ThumbnailDownloader
 * loads in the background, keyed by the number in pair.first. The list passed in goes to
 * ArrayAdapter, which owns the count and items.
 */
package as.leap.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import as.leap.helpcenter.L;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ThumbnailDownloader;

import java.util.List;

public class LASGalleryAdapter extends ArrayAdapter<Pair<Integer, String>> {

    private ThumbnailDownloader downloader;
    private Context context;

    public LASGalleryAdapter(Context context, List<Pair<Integer, String>> list, ThumbnailDownloader downloader) {
        super(context, 0, list);
        this.context = context;
        this.downloader = downloader;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent without attaching it keeps the cell's layout params
            // from the grid.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtils.layout(L.layout.las_hc_album_item), parent, false);
            holder.image = (ImageView) ResourcesUtils.find(convertView, L.id.las_ivAlbumItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled cell is blanked to a grey background first, so it never shows its previous
        // thumbnail while the new one loads. With no downloader it stays blank.
        holder.image.setImageBitmap(null);
        holder.image.setBackgroundColor(ResourcesUtils.color(L.color.las_hc_grey_100));

        Pair<Integer, String> pair = getItem(position);

        if (this.downloader != null) {
            // Queueing overwrites the view's pending id, so a result still on its way for this
            // recycled cell's old position is dropped.
            this.downloader.queueThumbnail(holder.image, "" + pair.first);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView image;

        private ViewHolder() {}
    }
}
