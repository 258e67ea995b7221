/*
 * Builds bar-chart data for one band from SignalRecorder's scan results. It produces one bar
 * series per position in each channel's result list, a channel-to-results grouping, per-channel
 * SSID lists and a least crowded channel. Loading runs on a private single-thread executor,
 * started from the constructor and again on each load call. reload rebuilds every field in a fixed
 * order and then calls onLoaded on that worker thread, so a callback that touches views must
 * switch threads itself. Getters return null until the first load finishes.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.util.ArrayMap;
import android.util.SparseArray;

import io.github.dorvelio.wificonsultant.scan2.WifiScanner;
import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChartModel {
    /**
     * Series i uses color i mod 3, so the fourth series reuses the first color.
     */
    private static final int[] seriesColors = {
            Color.parseColor("#1fbba6"),
            Color.parseColor("#ffcc6a"),
            Color.parseColor("#ff7a57")};

    private static final String[] channels24 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
    private static final String[] channels5 = {"36", "40", "44", "48", "52", "56", "60", "64", "100", "104", "149", "153", "157", "161", "165"};

    private Callback callback;
    private boolean is5GHz;

    /**
     * Package-visible map from channel number to SSIDs, in reverse of the per-channel result
     * order; filled by buildSsidLists.
     */
    SparseArray<List<String>> ssidsByChannel;

    private ArrayMap<String, ScanResult> results;
    private SparseArray<ArrayList<ScanResult>> resultsByChannel;
    private ArrayList<com.db.chart.model.ChartSet> series;

    private int bestChannel;
    private int maxCount;

    private ExecutorService executor;
    private LoadTask loadTask;

    public ChartModel(boolean is5GHz, Callback callback) {
        this.callback = callback;
        this.is5GHz = is5GHz;
        executor = Executors.newSingleThreadExecutor();
        loadTask = new LoadTask();
        load();
    }

    private int countOnChannel(int channel) {
        int count = 0;
        for (ScanResult result : results.values()) {
            count = WifiScanner.channelFromFrequency(result.frequency) == channel ? count + 1 : count;
        }
        return count;
    }

    /**
     * For each channel, the value is the RSSI of the result at index level in that channel's list
     * plus 100, e.g. -65 dBm becomes 35. Channels with fewer results get 0.
     */
    private float[] buildSeriesValues(int level) {
        String[] channels = getChannels();

        float[] data = new float[channels.length];
        int i = 0;
        for (String channelStr : channels) {
            int channel = Integer.parseInt(channelStr);

            ArrayList<ScanResult> channelResults = resultsByChannel.get(channel);

            if (channelResults != null) {
                if (level <= channelResults.size() - 1) {
                    data[i] = channelResults.get(level).level + 100;
                } else {
                    data[i] = 0;
                }
            } else {
                data[i] = 0;
            }
            i++;
        }
        return data;
    }

    /**
     * These steps must keep this order. The max count and best channel need the results; the
     * series need both the max count and the grouping; the SSID lists need the grouping.
     */
    private void reload() {
        results = collectResults();

        maxCount = findMaxChannelCount();

        resultsByChannel = groupByChannel();

        series = buildSeries();

        ssidsByChannel = buildSsidLists();

        if (callback != null) {
            callback.onLoaded();
        }
    }

    /**
     * Results are keyed by SSID, so results on this band that share an SSID collapse into
     * whichever one comes last in the recorder's map.
     */
    private ArrayMap<String, ScanResult> collectResults() {
        ArrayMap<String, ScanResult> pool = SignalRecorder.getInstance().getBssidResults();

        int size = pool.size();

        ArrayMap<String, ScanResult> results = new ArrayMap<>();

        // 过滤扫描结果
        if (is5GHz) {
            for (int i = 0; i < size; i++) {
                ScanResult scanResult = pool.valueAt(i);
                if (WifiScanner.is5GHzBand(scanResult.frequency)) {
                    results.put(scanResult.SSID, scanResult);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                ScanResult scanResult = pool.valueAt(i);
                if (!WifiScanner.is5GHzBand(scanResult.frequency)) {
                    results.put(scanResult.SSID, scanResult);
                }
            }
        }

        return results;
    }

    /**
     * 生成图表数据
     */
    private ArrayList<com.db.chart.model.ChartSet> buildSeries(){
        ArrayList<com.db.chart.model.ChartSet> series = new ArrayList<>();

        String[] channels = getChannels();

        // With maxCount series, the busiest channel fills every series and quieter channels are
        // padded with zeros.
        for (int i = 0; i < maxCount; i++) {
            float[] data = buildSeriesValues(i);
            com.db.chart.model.BarSet bs = new com.db.chart.model.BarSet(channels, data);
            bs.setColor(seriesColors[i % seriesColors.length]);

            series.add(bs);
        }

        return series;
    }

    private String[] getChannels() {
        return is5GHz ? channels5 : channels24;
    }

    /**
     * Also sets bestChannel to the first listed channel with the lowest count; 0 marks it unset,
     * since no listed channel is 0. E.g. counts 1:2, 2:0, 3:0 give channel 2, because a later tie
     * does not replace it.
     */
    private int findMaxChannelCount() {
        int maxCount = 0;
        String[] channels = getChannels();
        bestChannel = 0;
        int lastCount = 0;

        for (String channelStr : channels) {
            int channel = Integer.parseInt(channelStr);

            int count = countOnChannel(channel);

            // 计算最大信道数量
            if (maxCount == 0) {
                maxCount = count;
            } else if (maxCount < count) {
                maxCount = count;
            }

            // 查找最佳信道
            if (bestChannel == 0) {
                bestChannel = channel;
                lastCount = count;
            } else {
                if (lastCount > count) {
                    bestChannel = channel;
                    lastCount = count;
                }
            }
        }

        return maxCount;
    }

    /**
     * 按照信道分组扫描结果
     */
    private SparseArray<ArrayList<ScanResult>> groupByChannel() {

        SparseArray<ArrayList<ScanResult>> pool = new SparseArray<>();
        Collection<ScanResult> results = this.results.values();
        String[] channels = getChannels();

        for (String channelStr : channels) {
            int channel = Integer.parseInt(channelStr);
            // Every listed channel gets a list, empty if nothing is on it, so buildSsidLists finds
            // an entry for each channel.
            ArrayList<ScanResult> channelResults = new ArrayList<>();

            for (ScanResult scanResult : results) {
                if (WifiScanner.channelFromFrequency(scanResult.frequency) == channel) {
                    channelResults.add(scanResult);
                }
            }

            pool.put(channel, channelResults);
        }

        return pool;
    }

    /**
     * 生成信道SSID的列表
     */
    private SparseArray<List<String>> buildSsidLists() {
        String[] channels = getChannels();
        SparseArray<List<String>> ssidsByChannel = new SparseArray<>();

        for (String channelStr : channels) {
            int channel = Integer.parseInt(channelStr);
            ArrayList<ScanResult> channelResults = resultsByChannel.get(channel);
            List<String> ssids = new ArrayList<>();
            for (int i = channelResults.size() - 1; i >= 0; i--) {
                ssids.add(channelResults.get(i).SSID);
            }
            ssidsByChannel.put(channel, ssids);
        }
        return ssidsByChannel;
    }

    /**
     * Queues a full reload. Calls made after shutdown are rejected by the executor with an
     * exception.
     */
    public void load() {
        executor.execute(loadTask);
    }

    public int getBestChannel() {
        return bestChannel;
    }

    public ArrayList<com.db.chart.model.ChartSet> getSeries() {
        return series;
    }

    public SparseArray<ArrayList<ScanResult>> getResultsByChannel() {
        return resultsByChannel;
    }

    public void shutdown(){
        executor.shutdown();
    }

    private class LoadTask implements Runnable {
        @Override
        public void run() {
            reload();
        }
    }

    public interface Callback {
        void onLoaded();
    }
}
