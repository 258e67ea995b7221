package io.github.dorvelio.wificonsultant.view.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.b.m;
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

/**
 * Runs netstat through a CommandTask and shows each output line in a list.
 */
public class NetstatFragment extends m {
    private Button startButton;
    private TextView commandText;
    private XRecyclerView recyclerView;
    private NetToolResultAdapter adapter;

    private CommandTask commandTask;

    /**
     * Each line is appended and the list scrolls to it, so the newest output stays visible.
     */
    private CommandTask.OutputListener outputListener = new CommandTask.OutputListener() {

        @Override
        public void onOutput(String line) {
            adapter.addResult(line);
            recyclerView.b(adapter.getLastPosition());
        }
    };

    private void setupStartButton() {
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one task runs at a time. A tap while a task is running shows a wait message
                // and starts nothing.
                if (commandTask != null && commandTask.isRunning()){
                    Snackbar.a(v, a(R.string.network_tool_pls_wait),
                            Snackbar.LENGTH_SHORT).a();
                } else {
                    String command = "netstat";
                    commandText.setText(command);

                    // Results are cleared before the new task starts, so output from one run is
                    // never mixed into another.
                    adapter.clearResults();

                    // command type 2 runs netstat
                    commandTask = new CommandTask(2, outputListener);
                    // netstat takes no target, so an empty argument is passed.
                    commandTask.execute("");

                    Snackbar.a(v, a(R.string.network_tool_starting),
                            Snackbar.LENGTH_SHORT).a();
                }

            }
        });

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_netstat, null);

        startButton = (Button) view.findViewById(R.id.btn);
        commandText = (TextView) view.findViewById(R.id.textViewCommand);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new NetToolResultAdapter(h());
        recyclerView.setAdapter(adapter);

        setupStartButton();

        return view;
    }
}
