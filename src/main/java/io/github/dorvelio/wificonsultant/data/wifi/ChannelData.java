/*
 * Keeps per-channel access point counts for the 2.4 GHz and 5 GHz channel lists and derives chart
 * values from them. The singleton registers its listener with SignalRecorder when created and
 * never removes it. Each refresh rebuilds the counts, a chart top value, the inverted counts and
 * per-channel count maps; getBestChannels sorts those maps to suggest the three least crowded
 * channels. Getters return the arrays from the last refresh, which are replaced rather than
 * updated in place.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import android.util.ArrayMap;

import io.github.dorvelio.wificonsultant.scan3.SignalRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Counts access points per channel from SignalRecorder's bssidChannels, whose values are channel
 * numbers, and recomputes on every onDataChanged whatever the flag says.
 */
public class ChannelData {

    private static ChannelData instance;

    private SignalRecorder pool;

    private String[] channels24 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
    private String[] channels5 = {"36", "40", "44", "48", "52", "56", "60", "64", "100", "104", "149", "153", "157", "161", "165"};

    /**
     * Start at 1 and are overwritten by the first refresh, which the constructor runs.
     */
    private float maxCount24 = 1;
    private float maxCount5 = 1;

    private float[] counts24;
    private float[] counts5;

    private float[] invertedCounts24;
    private float[] invertedCounts5;

    private ArrayMap<String, Integer> bssidChannels;

    private SignalRecorder.WifiMonitorListener listener = new SignalRecorder.WifiMonitorListener() {
        @Override
        public void onThresholdChanged(int rssi) {

        }

        @Override
        public void onDataChanged(boolean needUpdate) {
            if(pool != null) {
                bssidChannels = pool.getBssidChannels();
                refresh();
            }
        }
    };

    /**
     * 获取图表顶端值
     *
     * @param values 数值
     * @return 顶端值
     */
    private float computeScaleTop(float[] values) {
        // Returns the largest value plus 2 when that maximum is even, or plus 1 when it is odd, so
        // the top is even and above every bar. E.g. {0, 3, 1} gives 4 and {4, 2} gives 6. A null
        // or empty array gives 2.
        float max;

        if (values != null && values.length > 0) {
            max = values[0];
            for (float f : values) {
                if (max < f) {
                    max = f;
                }
            }
            if (max % 2 == 0) {
                max = max + 2;
            } else {
                max++;
            }
        } else {
            max = 2;
        }
        return max;
    }

    private HashMap<Integer, Integer> counts24Map = new HashMap<>(); // 信道数量

    private HashMap<Integer, Integer> counts5Map = new HashMap<>(); // 信道数量

    /**
     * Scans every recorded BSSID for each channel, so a refresh costs channels times access
     * points. BSSIDs on a channel outside the two lists are never counted.
     */
    private int countOnChannel(int channel) {
        int count = 0;
        for (Integer bssidChannel : bssidChannels.values()) {
            count = bssidChannel == channel ? count + 1 : count;
        }
        return count;
    }

    private ChannelData() {
        pool = SignalRecorder.getInstance();
        pool.addListener(listener);
        bssidChannels = pool.getBssidChannels();
        refresh();
    }

    public static ChannelData getInstance() {
        if (instance == null) {
            instance = new ChannelData();
        }
        return instance;
    }

    /**
     * Each slot becomes top minus count, e.g. top 4 and count 3 gives 1, so a channel with no
     * access points gets the full height.
     */
    private float[] invert(float[] counts, float max) {
        float[] inverted = new float[counts.length];

        for (int i = 0; i < counts.length; i++) {
            inverted[i] = max - counts[i];
        }

        return inverted;
    }

    /**
     * Order matters: the tops need fresh counts, and the inverted arrays need both the counts and
     * the tops.
     */
    private void refresh() {
        counts24 = countChannels(false);
        counts5 = countChannels(true);
        maxCount24 = computeScaleTop(counts24);
        maxCount5 = computeScaleTop(counts5);

        invertedCounts24 = invert(counts24, maxCount24);
        invertedCounts5 = invert(counts5, maxCount5);
    }

    /**
     * 计算每个信道自己的WIFI数量
     *
     * @param is5GHz 是否为5G
     */
    private float[] countChannels(boolean is5GHz) {

        String[] channels = channels24;
        HashMap<Integer, Integer> countMap = counts24Map;

        if (is5GHz) {
            channels = channels5;
            countMap = counts5Map;
        }

        // 统计每个信道自己的WIFI的数目
        float[] counts = new float[channels.length];
        // Also records each count in the band's map, keyed by channel number, which
        // getBestChannels reads. The map is reused across refreshes, and every key is rewritten
        // each time.
        for (int i = 0; i < channels.length; i++) {
            int channel = Integer.parseInt(channels[i]);
            int count = countOnChannel(channel);
            counts[i] = count;
            countMap.put(channel, count);
        }

        if (is5GHz) {
            counts5Map = countMap;
        } else {
            counts24Map = countMap;
        }

        return counts;
    }

    public float[] getCounts(boolean is5GHz) {
        return is5GHz ? counts5 : counts24;
    }

    public float[] getInverted(boolean is5GHz) {
        return is5GHz ? invertedCounts5 : invertedCounts24;
    }

    public String[] getChannels(boolean is5GHz) {
        return is5GHz ? channels5 : channels24;
    }

    /**
     * Defaults to 1, 6 and 11, which stay in place when the band's map has three or fewer entries.
     * Otherwise the entries are sorted by ascending count and the first three keys win. The sort
     * is stable, so ties keep the HashMap's iteration order. E.g. with counts 6:0, 13:0, 11:2 and
     * every other channel higher, the result is 6 and 13 in map order, then 11.
     */
    public int[] getBestChannels(boolean is5GHz) {
        int[] channels = {1, 6, 11};

        Set<Map.Entry<Integer, Integer>> entries = is5GHz ? counts5Map.entrySet() : counts24Map.entrySet();

        List<Map.Entry<Integer, Integer>> entryList = new ArrayList<>(entries);

        // 排序，计算最佳信道
        Collections.sort(entryList, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> t0, Map.Entry<Integer, Integer> t1) {
                return t0.getValue().compareTo(t1.getValue());
            }
        });

        // 获取数量最少的3个信道
        if (entryList.size() > 3) {

            channels[0] = entryList.get(0).getKey();
            channels[1] = entryList.get(1).getKey();
            channels[2] = entryList.get(2).getKey();

        }
        return channels;
    }
}
