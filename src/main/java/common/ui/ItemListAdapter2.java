/*
 * Base for the album adapters: subclasses supply onBindViewHolder, while this class gives every
 * position one view type, counts the list and builds the holder that type selects. The
 * constructor's viewType and lockType are fixed for the adapter's life. Switching between tiles
 * and rows, or to another kind, therefore takes a new adapter. Only the list itself can be
 * swapped, through setItems.
 */
package common.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.FolderGridItemBinding;
import app.binding.FolderListItemBinding;
import common.model.Folder;
import common.model.LockType;

import java.util.ArrayList;

/**
 * Albums (folders) in a RecyclerView, as cover tiles (view type 0, ImageHolder) or list rows (any
 * other type, FolderHolder). Each screen binds the items itself in onBindViewHolder.
 */
public abstract class ItemListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Activity activity;
    /**
     * Public and replaceable; it may be null, which getItemCount treats as an empty list.
     */
    public ArrayList<Folder> items;
    private final int viewType;
    protected final LockType lockType;

    public ItemListAdapter2(Activity activity, ArrayList<Folder> items, int viewType, LockType lockType) {
        this.activity = activity;
        this.items = items;
        this.viewType = viewType;
        this.lockType = lockType;
    }

    /** Replaces the list; the caller notifies the change. */
    public void setItems(ArrayList<Folder> items) {
        // Only the reference changes; the old list is neither copied nor cleared.
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so a list never mixes tiles and rows, and
        // onCreateViewHolder always receives this field's value.
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == 0) {
            // Inflated against parent for its layout params but not attached, since RecyclerView
            // attaches the holder's view itself.
            FolderGridItemBinding binding = FolderGridItemBinding.inflate(inflater, parent, false);
            // The tile's mark shows on video albums; the size line is not used.
            binding.videoIcon.setVisibility(lockType == LockType.VIDEOS ? View.VISIBLE : View.GONE);
            binding.sizeText.setVisibility(View.GONE);
            return new ImageHolder(binding);
        }
        FolderListItemBinding binding = FolderListItemBinding.inflate(inflater, parent, false);
        // Hidden when the row is created; FolderHolder.lock points at this same view, so a
        // screen's onBindViewHolder can show it row by row.
        binding.sdcardIcon.setVisibility(View.GONE);
        return new FolderHolder(binding);
    }

    /** An album tile: cover, title, menu button and the mark (lock) a screen may hide. */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView titleText;
        public final ImageView menuButton;
        public final View lock;

        public ImageHolder(FolderGridItemBinding binding) {
            super(binding.getRoot());
            thumbnail = binding.imageView;
            titleText = binding.titleText;
            menuButton = binding.albumMoreButton;
            // This is the view whose visibility onCreateViewHolder sets from lockType, so a bind
            // that changes lock overrides that setting.
            lock = binding.videoIcon;
        }
    }

    /** An album row: folder icon, title, the whole row (container), menu button and mark (lock). */
    public static class FolderHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView titleText;
        public final View container;
        public final ImageView menuButton;
        public final View lock;

        public FolderHolder(FolderListItemBinding binding) {
            super(binding.getRoot());
            icon = binding.imageView;
            titleText = binding.titleText;
            container = binding.overallParent;
            menuButton = binding.albumMoreButton;
            lock = binding.sdcardIcon;
        }
    }
}
