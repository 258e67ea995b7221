/*
 * Looks up the vendor name for a MAC address on an AsyncTask worker thread and passes it to a
 * listener on the main thread. doInBackground takes the first argument and calls lookupVendor.
 * lookupVendor opens the bundled raw archive, parses its header, marks the start of the bucket
 * table, extracts the address's first three octets and hands them to lookup. lookup clears two
 * flag bits and asks findName, which walks one bucket and reads the matching name record. Every
 * read goes through one shared 255-byte buffer, little-endian view and UTF-8 decoder, so these
 * steps must run in this order on a single thread.
 */
package io.github.dorvelio.wificonsultant.util;

import android.content.Context;
import android.os.AsyncTask;

import io.github.dorvelio.wificonsultant.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorLookupTask extends AsyncTask<String, Object, String> {
    private VendorListener listener;
    /**
     * Opened anew by each lookupVendor call and closed at its end; findName depends on the mark
     * set right after the header.
     */
    private InputStream archive;
    /**
     * Scratch space for every read; byteView wraps it so that multi-byte little-endian fields are
     * read by setting position and limit.
     */
    private byte[] readBuffer;
    private long archiveTimestamp = 0;
    /**
     * Number of hash buckets, taken from the header as an unsigned 16-bit value.
     */
    private int entryCount = 0;
    private ByteBuffer byteView;
    private CharsetDecoder decoder;
    private Context context;

    public VendorLookupTask(Context context, VendorListener listener) {

        this.readBuffer = new byte[255];
        this.byteView = ByteBuffer.wrap(readBuffer).order(ByteOrder.LITTLE_ENDIAN);
        this.decoder = Charset.forName("UTF-8").newDecoder();
        this.context = context;
        this.listener = listener;
    }

    private String lookupVendor(Context context, String macString) {
        // Addresses of 9 characters or fewer return an empty name. Longer ones are cut to their
        // first 8 characters, so "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC".
        if (macString == null || macString.length() <= 9)
            return "";
        macString = macString.substring(0, 8).toUpperCase(Locale.US);
        try {
            InputStream in = context.getResources().openRawResource(R.raw.archives);
            this.archive = in;
            in.read(readBuffer, 0, 8);
            byteView.position(0);
            byteView.limit(8);
            // The header is an 8-byte tag, then 8 little-endian bytes of seconds that are scaled
            // to milliseconds, then a 2-byte bucket count; the last two fields are read only when
            // the tag matches.
            if (decoder.decode(byteView).toString().equals("ieee_oui")) {
                in.read(readBuffer, 0, 8);
                byteView.position(0);
                byteView.limit(8);
                this.archiveTimestamp = byteView.asLongBuffer().get() * 1000;
                in.read(readBuffer, 0, 2);
                byteView.position(0);
                byteView.limit(2);
                this.entryCount = byteView.asCharBuffer().get();
                int availableBytes = in.available();
                // Marks the position just after the 18-byte header so findName can reset there,
                // with a read limit that covers the rest of the stream.
                this.archive.mark(availableBytes);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Accepts colon, dash or bare hex forms of 3 to 6 octets. Each alternative captures the
        // first three octets in its own groups: 1 to 3, 4 to 6 or 7 to 9.
        Pattern macPattern = Pattern.compile("(?:([0-9A-F]{2})\\:([0-9A-F]{2})\\:([0-9A-F]{2})(?:\\:[0-9A-F]{2}){0,3})|" +
                "(?:([0-9A-F]{2})\\-([0-9A-F]{2})\\-([0-9A-F]{2})(?:\\-[0-9A-F]{2}){0,3})|" +
                "(?:([0-9A-F]{2})([0-9A-F]{2})([0-9A-F]{2})(?:[0-9A-F]{2}){0,3})");
        Matcher macMatcher = macPattern.matcher(macString);
        String name = "";
        if (macMatcher.matches()) {
            // Picks the group set that matched. For example, "AA:BB:CC" uses groups 1 to 3 and
            // parses "AABBCC" as 0xAABBCC, which is 11189196.
            int startBase = macMatcher.group(1) == null ? (macMatcher.group(4) == null ? 7 : 4) : 1;
            VendorResult vendor = lookup(Integer.valueOf(macMatcher.group(startBase) + macMatcher.group(startBase + 1) + macMatcher.group(startBase + 2), 16));
            name = vendor.vendor == null ? "" : vendor.vendor;
        }
        try {
            this.archive.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    private String findName(int keyToFind) {
        String result = null;

        // bucket table of 3-byte offsets, each bucket holds (key, offset) pairs of 3 bytes each
        int bucket = keyToFind % this.entryCount;
        try {
            this.archive.reset();
            this.archive.skip(bucket * 3);
            this.archive.read(this.readBuffer, 0, 3);
            // Zeroing the fourth byte makes the little-endian int equal the 3-byte value: bytes 10
            // 02 00 give 0x000210, which is 528. Without it, a leftover byte from an earlier read
            // would land in the high byte.
            this.readBuffer[3] = 0;
            this.byteView.position(0);
            this.byteView.limit(4);
            int bucketOffset = this.byteView.asIntBuffer().get();
            // An offset of 0 marks an empty bucket and yields null. Any other offset is skipped
            // from the position just after this bucket entry, not from the mark.
            if (bucketOffset != 0) {
                this.archive.skip(bucketOffset);
                this.archive.read(this.readBuffer, 0, 1);
                // Counts and lengths are unsigned bytes, 0 to 255.
                int count = this.readBuffer[0] & 0xff;
                for (int i = 0; i < count; i++) {
                    this.archive.read(this.readBuffer, 0, 3);
                    this.readBuffer[3] = 0;
                    this.byteView.position(0);
                    this.byteView.limit(4);
                    int currentKey = this.byteView.asIntBuffer().get();
                    this.archive.read(this.readBuffer, 0, 3);
                    this.readBuffer[3] = 0;
                    this.byteView.position(0);
                    this.byteView.limit(4);
                    int offset = this.byteView.asIntBuffer().get();
                    if (currentKey == keyToFind) {
                        // This offset is also relative to the stream position just after the
                        // matching pair. The record there is a length byte followed by that many
                        // UTF-8 bytes.
                        this.archive.skip(offset);
                        this.archive.read(this.readBuffer, 0, 1);
                        int len = this.readBuffer[0] & 0xff;
                        this.archive.read(this.readBuffer, 0, len);
                        this.byteView.position(0);
                        this.byteView.limit(len);
                        result = this.decoder.decode(this.byteView).toString();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public VendorResult lookup(int oui) {
        // The flags are read before the bits are cleared. For example, 0xAABBCC has 0x20000 set
        // and 0x10000 clear, so smallAssignment is false, largeAssignment is true, and the key
        // becomes 0xA8BBCC.
        boolean smallAssignment = (oui & 0x20000) == 0;
        boolean largeAssignment = (oui & 0x10000) == 0;
        // strip the two flag bits before the table lookup
        oui &= ~(0x20000 | 0x10000);
        String rawRecord = findName(oui);
        if (rawRecord != null) {
            // A record that contains a newline is joined with a space, and splitIndex keeps the
            // newline's position: AB, a newline and CD give "AB CD" with splitIndex 2. Otherwise
            // splitIndex is -1, and vendor may be null.
            int separatorPos = rawRecord.indexOf('\n');
            if (separatorPos >= 0) {
                String result = rawRecord.substring(0, separatorPos) + " " + rawRecord.substring(separatorPos + 1);
                return new VendorResult(result, separatorPos, smallAssignment, largeAssignment);
            }
        }
        return new VendorResult(rawRecord, -1, smallAssignment, largeAssignment);
    }

    @Override
    protected String doInBackground(String... bssids) {
        // Runs off the main thread, and only the first argument is looked up.
        String mac = bssids[0];
        return lookupVendor(this.context, mac);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onVendorFound(result);
        }
    }

    public static final class VendorResult {
        public final String vendor;
        public final int splitIndex;
        public final boolean smallAssignment;
        public final boolean largeAssignment;

        public VendorResult(String vendor, int splitIndex, boolean smallAssignment, boolean largeAssignment) {
            this.vendor = vendor;
            this.splitIndex = splitIndex;
            this.smallAssignment = smallAssignment;
            this.largeAssignment = largeAssignment;
        }

        @Override
        public String toString() {
            // A null vendor formats as "(null)".
            return String.format(Locale.US, "(%s)", vendor);
        }
    }

    public interface VendorListener {
        void onVendorFound(String vendor);
    }
}
