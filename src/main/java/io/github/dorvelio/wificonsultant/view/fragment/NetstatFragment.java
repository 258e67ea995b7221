/*
 * Runs a system network command on a start-button tap and streams each line of its output into a
 * scrolling list. A running CommandTask blocks new starts. Otherwise the button shows the command
 * text, clears the old results, and starts a new task of commandType that feeds outputListener.
 * commandType and command are protected, so a subclass can reuse the page for another command.
 */
package io.github.dorvelio.wificonsultant.view.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.presenter.adapter.NetToolResultAdapter;
import io.github.dorvelio.wificonsultant.scan.CommandTask;

public class NetstatFragment extends Fragment {
    private Button startButton;
    private TextView commandText;
    private XRecyclerView recyclerView;
    private NetToolResultAdapter adapter;

    private CommandTask commandTask;
    // ArpFragment runs type 3 through the same page
    protected int commandType = 2;
    protected String command = "netstat";

    /**
     * Appends each output line as it arrives and scrolls to the newest entry, so the list follows
     * the output.
     */
    private CommandTask.OutputListener outputListener = new CommandTask.OutputListener() {

        @Override
        public void onOutput(String line) {
            adapter.addResult(line);
            recyclerView.scrollToPosition(adapter.getLastPosition());
        }
    };

    private void setupStartButton() {
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one task runs at a time. Once the previous task has finished, a tap
                // replaces it with a new one.
                if (commandTask != null && commandTask.isRunning()){
                    Snackbar.make(v, getString(R.string.network_tool_pls_wait),
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    // Shows the command being run, taken from the field a subclass may have
                    // changed.
                    commandText.setText(command);

                    adapter.clearResults();

                    // command type 2 runs netstat
                    commandTask = new CommandTask(commandType, outputListener);
                    commandTask.execute("");

                    Snackbar.make(v, getString(R.string.network_tool_starting),
                            Snackbar.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_netstat, null);

        startButton = view.findViewById(R.id.btn);
        commandText = view.findViewById(R.id.textViewCommand);
        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are turned off, so only command output adds rows to the
        // list.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new NetToolResultAdapter(getContext());
        recyclerView.setAdapter(adapter);

        setupStartButton();

        return view;
    }
}
