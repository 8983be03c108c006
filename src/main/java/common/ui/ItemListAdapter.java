/*
 * Base adapter with one view type for the whole list, given at construction, such as the value
 * setupGrid returns. It inflates the matching holder from view binding, and subclasses bind the
 * items and cast the holder by that type.
 */
package common.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.GridItemBinding;
import app.binding.ListItemBinding;
import common.model.FileItem;

import java.util.ArrayList;

/**
 * Files in a RecyclerView, as grid tiles (view type 0, FolderViewHolder) or list rows (any other
 * type, ItemViewHolder). Each screen binds the items itself in onBindViewHolder.
 */
public abstract class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Activity activity;
    /**
     * Public and replaceable, so it may be null; getItemCount then reports 0.
     */
    public ArrayList<FileItem> items;
    private final int viewType;

    public ItemListAdapter(Activity activity, ArrayList<FileItem> items, int viewType) {
        this.activity = activity;
        this.items = items;
        this.viewType = viewType;
    }

    /** Replaces the list; the caller notifies the change. */
    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so a list never mixes tiles and rows.
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through the activity, so the views take its theme.
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == 0) {
            // attachToParent is false because RecyclerView adds the view itself.
            return new FolderViewHolder(GridItemBinding.inflate(inflater, parent, false));
        }
        return new ItemViewHolder(ListItemBinding.inflate(inflater, parent, false));
    }

    /**
     * A grid tile: the thumbnail, the mark shown on tiles that are not pictures (labelText) and
     * the selection tick.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final View labelText;
        public final ImageView selectIcon;

        public FolderViewHolder(GridItemBinding binding) {
            super(binding.getRoot());
            thumbnail = binding.imageView1;
            // labelText is the binding's videoIcon view, held as a plain View.
            labelText = binding.videoIcon;
            selectIcon = binding.multiSelectImage;
        }
    }

    /** A list row: thumbnail, name, size and the selection tick. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView nameText;
        public final TextView sizeText;
        public final ImageView selectIcon;

        public ItemViewHolder(ListItemBinding binding) {
            super(binding.getRoot());
            thumbnail = binding.imageView1;
            nameText = binding.titleText;
            sizeText = binding.fileSizeText;
            selectIcon = binding.multiSelectImage;
        }
    }
}
