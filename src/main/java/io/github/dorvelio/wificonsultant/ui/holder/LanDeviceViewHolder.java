/*
 * Holds the address label and device icon of one list row, looked up once from the row view, so
 * binding does not search it again.
 */
package io.github.dorvelio.wificonsultant.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;

public class LanDeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView ipText;
    public ImageView iconView;

    public LanDeviceViewHolder(View itemView) {
        super(itemView);
        ipText = itemView.findViewById(R.id.textViewIp);
        iconView = itemView.findViewById(R.id.imageViewDevice);
    }
}
