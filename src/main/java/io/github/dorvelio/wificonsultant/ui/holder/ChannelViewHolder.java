/*
 * Holds the channel label and the detail layout of one list row, looked up once when the row view
 * is created, so binding does not search the row again.
 */
package io.github.dorvelio.wificonsultant.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;

public class ChannelViewHolder extends RecyclerView.ViewHolder {
    public TextView channelText;
    public LinearLayout detailLayout;

    public ChannelViewHolder(View itemView) {
        super(itemView);
        channelText = itemView.findViewById(R.id.textViewChannel);
        detailLayout = itemView.findViewById(R.id.linearLayoutDetail);
    }
}
