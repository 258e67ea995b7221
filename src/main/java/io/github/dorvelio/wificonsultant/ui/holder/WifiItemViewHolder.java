/*
 * Holds the views of one access point row: the main layout, the signal, band and encryption icons,
 * and the name, vendor, channel and detail labels, all looked up once when the row view is
 * created.
 */
package io.github.dorvelio.wificonsultant.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;

public class WifiItemViewHolder extends RecyclerView.ViewHolder {
    public View mainLayout;
    public ImageView iconView, frequencyIcon, encryptionIcon;
    public TextView nameText, vendorText, channelText, detailText;
    /**
     * Not set here, so it stays null until the code that binds the row stores a value.
     */
    public String bssid;

    public WifiItemViewHolder(View itemView) {
        super(itemView);
        mainLayout = itemView.findViewById(R.id.layoutMain);
        iconView = itemView.findViewById(R.id.imageViewSignal);
        nameText = itemView.findViewById(R.id.textViewSSID);
        vendorText = itemView.findViewById(R.id.textViewVendorName);
        channelText = itemView.findViewById(R.id.textViewChannel);
        detailText = itemView.findViewById(R.id.textViewDetail);
        frequencyIcon = itemView.findViewById(R.id.imageViewFrequency);
        encryptionIcon = itemView.findViewById(R.id.imageViewEncryption);
    }
}
