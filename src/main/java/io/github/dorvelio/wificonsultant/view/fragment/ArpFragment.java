package io.github.dorvelio.wificonsultant.view.fragment;

/**
 * Shows the ARP table through CommandTask type 3, on the same page as NetstatFragment.
 */
public class ArpFragment extends NetstatFragment {
    public ArpFragment() {
        // Any type other than 1 or 2 reads /proc/net/arp in CommandTask, so 3 matches this command
        // text.
        commandType = 3;
        command = "cat /proc/net/arp";
    }
}
