/*
 * Holds the text lines produced by a network tool and shows one line per row, in the order they
 * were added. addResult appends a line and clearResults empties the list; each is followed by a
 * full redraw. getLastPosition gives the index of the newest line.
 */
package io.github.dorvelio.wificonsultant.presenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.ui.holder.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NetToolResultAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Created in the constructor and never replaced, so getItemCount and the binding need no null
     * check.
     */
    private List<String> results;

    public NetToolResultAdapter(Context context) {
        this.context = context;
        this.results = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_net_tool_result, null);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResult((TextViewHolder) holder, position);
    }

    public void bindResult(TextViewHolder viewHolder, int position) {
        String result = results.get(position);
        viewHolder.textView.setText(result);
    }

    public void addResult(String result) {
        results.add(result);
        // Every append redraws the whole list rather than inserting one row.
        notifyDataSetChanged();
    }

    public void clearResults() {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns 0 both for an empty list and for a single line; with three lines it returns 2.
     */
    public int getLastPosition() {
        return results.size() > 0 ? results.size() - 1 : 0;
    }

}
