/*
 * Lists Wi-Fi channels in a RecyclerView, one row per channel, with a child view in each row for
 * every network seen on that channel. The caller supplies scan results keyed by channel number.
 * regroup copies only the channels that have at least one result into groupedResults, and the item
 * count and binding read from that copy. updateResults swaps in the new source map, regroups it
 * and redraws every row.
 */
package io.github.dorvelio.wificonsultant.presenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.ui.holder.ChannelViewHolder;
import io.github.dorvelio.wificonsultant.view.widget.SignalItemView;

import java.util.ArrayList;

public class ChannelAnalysisAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private SparseArray<ArrayList<ScanResult>> scanResults;
    /**
     * Holds the same list objects as scanResults, not copies. SparseArray keeps its keys sorted,
     * so the rows appear in ascending channel order.
     */
    private SparseArray<ArrayList<ScanResult>> groupedResults = new SparseArray<>();
    /**
     * Three backgrounds, cycled over the networks of a row by their index in the list.
     */
    private static final int[] CHANNEL_ICONS = {R.drawable.stacked_one_point3_bck, R.drawable.stacked_one_point2_bck, R.drawable.stacked_one_point1_bck};


    public ChannelAnalysisAdapter(Context context, SparseArray<ArrayList<ScanResult>> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
        this.inflater = LayoutInflater.from(context);
        regroup();
    }

    private void regroup() {
        // A null source leaves groupedResults untouched, so the rows shown before stay on screen.
        if (scanResults == null) return;
        groupedResults.clear();
        for (int i = 0, max = scanResults.size(); i < max; ++i) {
            // Channels with an empty list are left out, so a channel with no networks gets no row
            // at all.
            if (scanResults.valueAt(i).size() > 0) {
                groupedResults.put(scanResults.keyAt(i), scanResults.valueAt(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        return groupedResults == null ? 0 : groupedResults.size();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_item_channel_analysis, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    public void updateResults(SparseArray<ArrayList<ScanResult>> scanResults) {
        this.scanResults = scanResults;
        regroup();
        notifyDataSetChanged();
    }

    public void bindChannel(ChannelViewHolder viewHolder, int position) {
        int channel = groupedResults.keyAt(position);
        viewHolder.channelText.setText(String.valueOf(channel));
        // Holders are recycled, so the children from an earlier binding are removed before this
        // channel's networks are added.
        viewHolder.detailLayout.removeAllViews();
        ArrayList<ScanResult> list = groupedResults.valueAt(position);
        // Networks are added from the last list entry to the first, so the last entry is drawn
        // first.
        for (int i = list.size() - 1; i >= 0 ; --i) {
            ScanResult result = list.get(i);
            SignalItemView itemView = new SignalItemView(context);
            itemView.setSSID(result.SSID);
            itemView.setRssi(String.valueOf(result.level));
            // The icon follows the list index, not the drawing order: with four networks, i = 3,
            // 2, 1, 0 picks icons 0, 2, 1, 0.
            int index = i % CHANNEL_ICONS.length;
            Drawable drawable = context.getResources().getDrawable(CHANNEL_ICONS[index]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            itemView.setDrawable(drawable);
            viewHolder.detailLayout.addView(itemView);
        }
    }
}
