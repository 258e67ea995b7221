/*
 * Draws one band's channel usage as a stacked bar chart, with the best channel and a list of
 * access points per channel. Each time the shared recorder reports an update, the ChartModel is
 * reloaded. Its completion callback posts to the main thread, which refreshes the label, the list
 * and the chart from the model. The recorder listener is added when the view is created; when the
 * view is destroyed, the listener is removed and the model is shut down.
 */
package io.github.dorvelio.wificonsultant.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.chart.view.AxisController;
import com.db.chart.view.StackBarChartView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.wifi.ChartModel;
import io.github.dorvelio.wificonsultant.presenter.adapter.ChannelAnalysisAdapter;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;

/**
 * One band of the channel analysis: a stacked bar per channel, the best channel, and the access
 * points on each busy channel. The band comes from the "intent-bundle-is-5g" argument.
 */
public class ChannelFragment extends Fragment {
    private StackBarChartView chartView;
    private TextView bestChannelText;
    private ChannelAnalysisAdapter adapter;
    private ChartModel model;
    private SignalRecorder recorder;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * ChartModel calls back on its worker thread, so the views are updated on the main thread.
     */
    private ChartModel.Callback modelCallback = new ChartModel.Callback() {
        @Override
        public void onLoaded() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may be destroyed between the post and the run; chartView is null
                    // then, and nothing is drawn.
                    if (chartView != null) showModel();
                }
            });
        }
    };

    private SignalRecorder.WifiMonitorListener dataListener = new SignalRecorder.WifiMonitorListener() {
        // Threshold changes do not affect the chart.
        @Override
        public void onThresholdChanged(int rssi) {

        }

        @Override
        public void onDataChanged(boolean update) {
            // A reload starts only for reports flagged as updates, and only while the model
            // exists.
            if (update && model != null) {
                model.load();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        chartView = rootView.findViewById(R.id.stackBarChartViewChannel);
        bestChannelText = rootView.findViewById(R.id.textViewBestChannel);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no results until the first load completes.
        adapter = new ChannelAnalysisAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);

        // With no arguments, or without the key, is5G is false and the fragment treats its band as
        // not 5 GHz.
        boolean is5G = getArguments() != null && getArguments().getBoolean("intent-bundle-is-5g", false);
        // This class starts no load here, so the first chart waits for the recorder's first
        // update.
        model = new ChartModel(is5G, modelCallback);
        recorder = SignalRecorder.getInstance();
        recorder.addListener(dataListener);
        return rootView;
    }

    private void showModel() {
        bestChannelText.setText(String.format("最佳信道: %d", model.getBestChannel()));
        adapter.updateResults(model.getResultsByChannel());
        // Reset clears the previous series, so repeated loads replace the bars instead of adding
        // to them.
        chartView.reset();
        // With no access point on this band there is no series, and an empty chart is not drawn.
        if (model.getSeries().isEmpty()) return;
        chartView.addData(model.getSeries());
        chartView.setAxisThickness(1f)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setLabelsColor(Color.parseColor("#afb7c1"))
                .setAxisColor(Color.parseColor("#afb7c1"));
        chartView.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener first stops new loads before the model is shut down and dropped.
        if (recorder != null) {
            recorder.removeListener(dataListener);
        }
        if (model != null) {
            model.shutdown();
            model = null;
        }
        // Cleared so that callbacks already posted skip drawing.
        chartView = null;
    }
}
