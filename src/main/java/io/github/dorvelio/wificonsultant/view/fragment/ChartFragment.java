/*
 * Shows one signal-strength line chart, either for the current connection or for one access point
 * chosen by the fragment arguments. onCreateView reads the arguments, takes the SignalRecorder
 * singleton, registers a listener, wraps the selected RSSI map in a SignalHistory and draws the
 * chart once from it. Later threshold callbacks reload the same source and push the new values
 * into the existing line instead of rebuilding the chart. The listener stays registered from
 * onCreateView until onDestroyView.
 */
package io.github.dorvelio.wificonsultant.view.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.chart.view.LineChartView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;
import io.github.dorvelio.wificonsultant.data.wifi.SignalHistory;

public class ChartFragment extends Fragment {
    private LineChartView chartView;
    /**
     * Chooses the data source: true reads the recorder's global RSSI map, false reads the history
     * of bssid.
     */
    private boolean myConnection = false;
    private String bssid = "";
    private com.db.chart.model.LineSet chartData;
    private SignalRecorder recorder;
    private ArrayMap<Long, Integer> rssiMap;
    private SignalHistory series;

    /**
     * Receives recorder callbacks while the view exists; only threshold changes refresh the chart,
     * and their rssi argument is not used.
     */
    private SignalRecorder.WifiMonitorListener scanListener = new SignalRecorder.WifiMonitorListener() {
        @Override
        public void onDataChanged(boolean needUpdate) {
            
        }

        @Override
        public void onThresholdChanged(int rssi) {
            // Reloads from the same source that onCreateView chose, so the chart keeps following
            // one access point or the connection.
            if (myConnection) rssiMap = recorder.getGlobalRssi();
            else rssiMap = recorder.getBssidHistory(bssid);
            series.setRssiHistory(rssiMap);
            if (series != null) {
                float[] rssiSeries = series.getRssiSeries();
                // Replaces the values of set 0, the single LineSet added in buildChart, then asks
                // the view to redraw.
                chartView.updateValues(0, rssiSeries);
                chartView.notifyDataUpdate();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's own root layout parameters are not applied here.
        View rootView = inflater.inflate(R.layout.fragment_rssi_chart, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            myConnection = bundle.getBoolean("args-key-my-connection", false);
            bssid = bundle.getString("item-details-wifi-bssid", "");
        }
        this.chartView = rootView.findViewById(R.id.lineChartViewRssi);
        recorder = SignalRecorder.getInstance();
        recorder.addListener(scanListener);
        if (myConnection) rssiMap = recorder.getGlobalRssi();
        else rssiMap = recorder.getBssidHistory(bssid);
        series = new SignalHistory(rssiMap);
        // buildChart reads chartView and series, so both must be assigned before it runs.
        buildChart();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // recorder is assigned only in onCreateView.
        if (recorder != null)
            recorder.removeListener(scanListener);
    }

    private void buildChart() {
        float[] rssiSeries = series.getRssiSeries();
        String[] labels = series.getTimeLabels();
        chartData = new com.db.chart.model.LineSet(labels, rssiSeries);
        chartData.setColor(Color.parseColor("#ffffff"));
        chartData.setFill(Color.parseColor("#33ffffff"));
        chartData.setSmooth(true);
        chartView.addData(chartData);
        chartView.setAxisThickness(1.f).setXLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE).setYLabels(com.db.chart.view.AxisController.LabelPosition.OUTSIDE)
                .setLabelsColor(Color.parseColor("#ffffff")).setAxisColor(Color.parseColor("#ffffff")).setXAxis(true).setYAxis(true);
        // computeAxisRange must return exactly three numbers, which are passed in order to
        // setAxisBorderValues; any other result, including null, leaves the chart's own axis
        // range.
        int[] range = series.computeAxisRange(rssiSeries);
        if (range != null && range.length == 3) {
            chartView.setAxisBorderValues(range[0], range[1], range[2]);
        }

        com.db.chart.view.animation.Animation animation = new com.db.chart.view.animation.Animation();
        chartView.show(animation);
    }

}
