/*
 * Runs one shell tool as a child process on a background thread and streams its output, line by
 * line, to a listener on the main thread. The type given to the constructor picks the command, and
 * the first execute argument is the ping target. The running flag is set before the work starts
 * and cleared when it ends, so callers can tell whether more output may come.
 */
package io.github.dorvelio.wificonsultant.scan;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs one of the network tools (1 ping, 2 netstat, 3 the ARP table) and hands each line of its
 * output to the listener on the main thread as it comes.
 */
public class CommandTask extends AsyncTask<String, String, Void> {
    private final int type;
    private final OutputListener listener;
    private boolean running;

    public CommandTask(int type, OutputListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Any type other than 1 or 2 reads the ARP table, and types 2 and 3 ignore the target.
     */
    private String[] command(String target) {
        switch (type) {
            case 1:
                // -c 4 makes ping stop after four echo requests, so the task ends on its own.
                return new String[]{"ping", "-c", "4", target};
            case 2:
                return new String[]{"netstat"};
            default:
                return new String[]{"cat", "/proc/net/arp"};
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Void doInBackground(String... targets) {
        try {
            // Error output is merged into standard output, so error messages also reach the
            // listener as lines.
            Process process = new ProcessBuilder(command(targets[0])).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    publishProgress(line);
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // A failure to start or an interrupt becomes one more output line rather than an
            // error.
            publishProgress(e.toString());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... lines) {
        if (listener != null) {
            listener.onOutput(lines[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        running = false;
    }

    public interface OutputListener {
        void onOutput(String line);
    }
}
