/*
 * Holds the name, key management, protocols and detail labels of one network row, looked up once
 * when the row view is created.
 */
package io.github.dorvelio.wificonsultant.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;

public class WifiViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText, keyMgmtText, protocolsText, detailText;

    public WifiViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.textViewSSID);
        keyMgmtText = itemView.findViewById(R.id.textViewKeyMgmt);
        protocolsText = itemView.findViewById(R.id.textViewProtocols);
        detailText = itemView.findViewById(R.id.textViewDetail);
    }
}
