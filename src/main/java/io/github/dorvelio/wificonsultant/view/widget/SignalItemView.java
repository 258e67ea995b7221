/*
 * Compound row view that inflates its layout into itself and uses setters to fill in a network
 * name, an RSSI text and an icon beside the name.
 */
package io.github.dorvelio.wificonsultant.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;

public class SignalItemView extends RelativeLayout {
    private TextView ssidView, rssiView;

    public SignalItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true makes the inflated children this view's own, so findViewById on this
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.compound_analysis_view, this, true);
        ssidView = findViewById(R.id.textViewSSID);
        rssiView = findViewById(R.id.textViewRSSI);
    }

    public void setDrawable(Drawable drawable) {
        // setCompoundDrawables uses the drawable's current bounds, so the caller must set them
        // first or nothing shows.
        ssidView.setCompoundDrawables(drawable, null, null, null);
        ssidView.setCompoundDrawablePadding(5);
    }

    public void setRssi(String rssi) {
        rssiView.setText(rssi);
    }

    public void setSSID(String ssid) {
        ssidView.setText(ssid);
    }

}
