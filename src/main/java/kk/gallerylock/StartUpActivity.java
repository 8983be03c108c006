/*
 * Home screen shown as a two-column grid. counts holds one number per LockType ordinal plus a last
 * slot for the recycle bin. loadCounts fills it from the database on every onStart, and
 * TileAdapter draws one tile per slot, so tile position, array index and LockType ordinal line up.
 * A tap passes the position to openTile, which maps it back to a kind or to the bin.
 */
package kk.gallerylock;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midatec.filelocker.R;

import app.binding.StartupActivityBinding;
import app.binding.StartupActivityItemsBinding;
import common.model.LockType;
import common.ui.BaseActivity;
import kk.imagelocker.FolderHiddenActivity;
import kk.imagelocker.TrashActivity;

/**
 * Home screen: a tile per kind of locked file with its count, and the recycle bin. A kind opens
 * its albums, the bin opens the recycle bin.
 */
public class StartUpActivity extends BaseActivity {

    private StartupActivityBinding binding;
    /** Locked files of each LockType ordinal, then the recycle bin's rows. */
    private final long[] counts = new long[LockType.values().length + 1];
    private TileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StartupActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolBar);

        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new TileAdapter();
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Counts again each time the screen shows, so changes made in the screens it opened appear.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadCounts();
        adapter.notifyDataSetChanged();
        // loadCounts reads synchronously on the main thread, so the counts are already in place
        // when the bar is hidden.
        binding.progressBar.setVisibility(View.GONE);
    }

    private void loadCounts() {
        SQLiteDatabase db = database.openHelper.getReadableDatabase();
        // For example, the kind with ordinal 2 counts rows with type 2 and a non-empty filename.
        for (LockType type : LockType.values()) {
            // Album rows without a file (empty albums) are not counted.
            counts[type.ordinal()] = DatabaseUtils.queryNumEntries(db, "lockedfiles",
                    "type=? and filename is not null and filename != ''",
                    new String[]{String.valueOf(type.ordinal())});
        }
        // The bin counts every trashtable row, with no filename filter.
        counts[LockType.values().length] = DatabaseUtils.queryNumEntries(db, "trashtable");
    }

    private void openTile(int position) {
        Intent intent;
        // Same boundary as onBindViewHolder: with n kinds, positions 0 to n-1 are kinds and
        // position n is the bin.
        if (position < LockType.values().length) {
            intent = new Intent(this, FolderHiddenActivity.class);
            intent.putExtra("lock_type", LockType.values()[position]);
        } else {
            intent = new Intent(this, TrashActivity.class);
        }
        // Cleared so the pause caused by the opened screen does not close this one.
        finishOnPause = false;
        startActivityForResult(intent, 0);
    }

    private class TileAdapter extends RecyclerView.Adapter<TileHolder> {

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(StartupActivityItemsBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(TileHolder holder, final int position) {
            if (position < LockType.values().length) {
                holder.binding.titleText.setText(titleFor(LockType.values()[position]));
                // TYPE_ICONS is indexed by ordinal, so it needs an entry for every LockType.
                holder.binding.imageView.setImageResource(TYPE_ICONS[position]);
            } else {
                holder.binding.titleText.setText(getString(R.string.recycle_bin));
                holder.binding.imageView.setImageResource(android.R.drawable.ic_menu_delete);
            }
            holder.binding.countText.setText(String.valueOf(counts[position]));
            holder.binding.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; the tile count never changes, so it stays
                    // correct for this tile.
                    openTile(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One tile per counts slot, meaning every kind plus the bin, even when a count is 0.
            return counts.length;
        }
    }

    private static class TileHolder extends RecyclerView.ViewHolder {
        final StartupActivityItemsBinding binding;

        TileHolder(StartupActivityItemsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
