/*
 * Turns a map of RSSI readings keyed by timestamp into a fixed ten-point series for a chart, and
 * computes value-axis bounds for any series. setRssiHistory, which the constructor also calls,
 * stores the map, picks the last ten keys in the map's iteration order into timestamps, then fills
 * rssiSeries from those keys. The series step must run after the key step, because it reads
 * timestamps. computeAxisRange does not use the stored state and can be called on any float array.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import android.util.ArrayMap;

import java.util.Set;

public class SignalHistory {

    /**
     * 信号强度历史记录数据
     */
    private ArrayMap<Long, Integer> rssiByTime;
    /**
     * 最近10个时间戳，不足时前部补0
     */
    private long[] timestamps;
    /**
     * 没有信号时默认值
     */
    private final int noSignalValue =  -101;
    private float[] seriesBuffer = new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * 真实显示用的信号强度数据，将根据时间轴上下文进行填充
     */
    private float[] rssiSeries = new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * 字符串方式存储的左侧值轴
     */
    private String[] valueLabels = new String[] {"45", "40", "35", "30", "25", "20", "15", "10", "5", "0"};
    /**
     * 字符串方式存储的底部时间轴
     */
    private String[] timeLabels = new String[] {"45s", "40s", "35s", "30s", "25s", "20s", "15s", "10s", "5s", "0s"};

    public SignalHistory(ArrayMap<Long, Integer> rssiMap) {
        // The constructor runs the same key-then-series pipeline as a later setRssiHistory call,
        // so the getters are ready right after construction.
        setRssiHistory(rssiMap);
    }

    /**
     * Zero timestamp slots are padding and take the first real value found after them, so the line
     * starts flat instead of at 0; with no real value at all they are 0. The result is written into
     * rssiSeries in place.
     */
    private float[] fillRssiSeries() {
        if(timestamps == null || rssiByTime == null) {
            return rssiSeries;
        }
        // buffer holds the first real value found after the leading padding; -1 marks that no
        // search has been done yet, so the forward search runs at most once.
        float buffer = -1;
        for (int i=0; i < timestamps.length; i++) {
            if(timestamps[i] != 0) {
                rssiSeries[i] = rssiByTime.get(timestamps[i]);
            } else {
                if(buffer == -1) {
                    rssiSeries[i] = 0;
                    // Padding comes only at the front, so the search starts at the current slot
                    // and stops at the first real key. With three keys, slot 0 finds slot 7's
                    // value and slots 1 to 6 reuse it.
                    for (int j=i; j < timestamps.length; j++) {
                        if(timestamps[j] != 0) {
                            buffer = rssiByTime.get(timestamps[j]);
                            rssiSeries[i] = buffer;
                            break;
                        }
                    }
                } else {
                    rssiSeries[i] = buffer;
                }
            }
        }
        return rssiSeries;
    }

    private long[] collectRecentKeys() {
        if(rssiByTime == null)
            return null;
        Set<Long> timeline = rssiByTime.keySet();
        if(timeline == null)
            return null;
        // Copies the last ten keys right-aligned into out. With 13 keys, keys[12]..keys[3] land in
        // out[9]..out[0]. With 4 keys they fill out[6]..out[9], and out[0]..out[5] stay 0 as
        // padding.
        Object[] keys = timeline.toArray();
        final int mSize = keys.length;
        long[] out = new long[10];
        if(mSize >= 10) {
            int index = 9;
            for (int i=mSize-1; i >= mSize-10; i--) {
                out[index] = (long) keys[i];
                index--;
            }
        } else {
            int index = 9;
            for (int i=mSize-1; i >= 0; i--) {
                out[index] = (long) keys[i];
                index--;
            }
            for (int i=0; i <= index; i++) {
                out[i] = 0;
            }
        }
        return out;
    }

    public void setRssiHistory(ArrayMap<Long, Integer> rssi) {
        rssiByTime = rssi;
        timestamps = collectRecentKeys();
        rssiSeries = fillRssiSeries();
    }

    /**
     * Returns {lower bound, upper bound, step}. Readings equal to noSignalValue are skipped unless
     * every reading is one.
     */
    public int[] computeAxisRange(float[] series) {
        if(series == null || series.length <= 0) {
            return new int[] {-70, -30, 5};
        }
        // Starting from series[0] is fine even if it is -101, because the first non-sentinel
        // reading replaces it. If all readings are -101, then max = -81, min = -106 and the step
        // is 5.
        float min = series[0];
        float max = series[0];
        for (float mRssi : series) {
            if(min == noSignalValue && mRssi != noSignalValue)
                min = mRssi;
            if(mRssi != noSignalValue && min > mRssi)
                min = mRssi;
            if(max == noSignalValue && mRssi != noSignalValue)
                max = mRssi;
            if(mRssi != noSignalValue && max < mRssi)
                max = mRssi;
        }

        // 根据信号强弱为上下界留出余量
        if(max > -35) {
            max = max + 5;
        } else if(max > -45) {
            max = max + 10;
        } else if(max > -55) {
            max = max + 15;
        } else {
            max = max + 20;
        }
        if(min < -85) {
            min = min - 5;
        } else if(min < -70) {
            min = min - 10;
        } else if(min < -60) {
            min = min - 15;
        } else {
            min = min - 20;
        }

        // 取不超过一半范围的最大约数作为步长，找不到时使用整个范围
        int valDiff = (int) (max - min);
        int sub = valDiff;
        // Example: max -50 and min -80 widen to -35 and -90, a range of 55. Counting down from 27,
        // the first divisor is 11, so the result is {-90, -35, 11}. A prime range finds no divisor
        // and keeps the whole range as one step.
        for(int i = valDiff / 2; i > 1; i--) {
            if(valDiff % i == 0) {
                sub = i;
                break;
            }
        }

        int[] out = {(int) min, (int) max, sub};
        // min >= max is tested first, so a zero step never reaches the modulo. The float
        // difference is used, so a fractional range that was truncated into valDiff falls back to
        // the default.
        if(min >= max || (max - min) % sub != 0) {
            return new int[] {-70, -30, 5};
        }
        return out;
    }

    public String[] getTimeLabels() {
        return timeLabels;
    }

    public float[] getRssiSeries() {
        return rssiSeries;
    }
}
