/*
 * Picks a drawable for a BSSID or MAC by looking up its vendor name in the shared
 * BssidVendorCache. It then matches that name, case-insensitively, against a list of name
 * fragments, falling back to a generic router icon.
 */
package io.github.dorvelio.wificonsultant.data.wifi;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;

/**
 * 该类通过预置的厂商信息匹配返回对应的厂商logo
 */
public class VendorLogo {

    /**
     * Parallel to vendorLogos: the fragment at index i selects the logo at index i. Order matters
     * because the first fragment contained in the vendor name wins.
     */
    private static final String[] vendorNames = new String[] {
            "apple",
            "afoundry",
            "blink",
            "cisco",
            "dlink",
            "huawei",
            "h3c",
            "intel",
            "linksys",
            "meizu",
            "mercury",
            "netcore",
            "netgear",
            "ruijie",
            "fast",
            "tp-link",
            "tianyi",
            "tenda",
            "xiaomi",
            "yunlink",
            "zte",
            "zhibotong",
            "asustek"
    };

    private static final int[] vendorLogos = new int[] {
            R.drawable.ic_vendor_logo_apple,
            R.drawable.ic_vendor_logo_afoundry,
            R.drawable.ic_vendor_logo_blink,
            R.drawable.ic_vendor_logo_cisco,
            R.drawable.ic_vendor_logo_dlink,
            R.drawable.ic_vendor_logo_huawei,
            R.drawable.ic_vendor_logo_h3c,
            R.drawable.ic_vendor_logo_intel,
            R.drawable.ic_vendor_logo_linksys,
            R.drawable.ic_vendor_logo_meizu,
            R.drawable.ic_vendor_logo_mercury,
            R.drawable.ic_vendor_logo_netcore,
            R.drawable.ic_vendor_logo_netgear,
            R.drawable.ic_vendor_logo_ruijie,
            R.drawable.ic_vendor_logo_fast,
            R.drawable.ic_vendor_logo_tplink,
            R.drawable.ic_vendor_logo_tianyi,
            R.drawable.ic_vendor_logo_tenda,
            R.drawable.ic_vendor_logo_mi,
            R.drawable.ic_vendor_logo_yunlink,
            R.drawable.ic_vendor_logo_zte,
            R.drawable.ic_vendor_logo_zhibotong,
            R.drawable.ic_vendor_logo_asus
    };

    public static int getVendorLogo(String mac) {
        String vendor = BssidVendorCache.getInstance().get(mac);
        // A length mismatch between the two arrays would pair names with the wrong logos, so every
        // lookup then returns the generic icon instead.
        if(vendor == null || vendor.equals("") || vendorNames.length != vendorLogos.length)
            return R.drawable.ic_router_green;
        // Both sides are upper-cased so the match ignores case; for example, a vendor string
        // "TP-LINK TECHNOLOGIES" contains "TP-LINK".
        vendor = vendor.toUpperCase();
        for(int i=0; i < vendorNames.length; i++) {
            if(vendor.contains(vendorNames[i].toUpperCase()))
                return vendorLogos[i];
        }
        return R.drawable.ic_router_green;
    }
}
