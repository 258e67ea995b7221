/*
 * Holds the single result text of a list row, looked up once when the row view is created.
 */
package io.github.dorvelio.wificonsultant.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.github.dorvelio.wificonsultant.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.textViewResult);
    }
}
