/*
 * Pings a host and streams each output line into a scrolling list. As the user types, a text
 * watcher mirrors the input as "ping <text>" on the command line. A tap on the ping button hides
 * the keyboard. If a run is active, the tap only shows a wait notice. Otherwise it clears the old
 * results and starts a type 1 CommandTask with the typed or default target. One task field is
 * shared between taps, so at most one ping runs at a time.
 */
package io.github.dorvelio.wificonsultant.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.data.wifi.WifiDataManager;
import io.github.dorvelio.wificonsultant.presenter.adapter.NetToolResultAdapter;
import io.github.dorvelio.wificonsultant.scan.CommandTask;

public class PingFragment extends Fragment {
    private EditText targetInput;
    private ImageView pingButton;
    private TextView commandText;
    private XRecyclerView recyclerView;
    private NetToolResultAdapter adapter;

    private CommandTask pingTask;
    private CommandTask.OutputListener outputListener = new CommandTask.OutputListener() {

        @Override
        public void onOutput(String line) {
            adapter.addResult(line);
            recyclerView.scrollToPosition(adapter.getLastPosition());
        }
    };

    private void setupListeners(){
        pingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputManager =
                        (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every tap, even when the run is refused.
                inputManager.hideSoftInputFromWindow(targetInput.getWindowToken(), 0);

                // The text is read before the running check, but it is used only when a new task
                // starts.
                String target = targetInput.getText().toString();

                if (pingTask != null && pingTask.isRunning()){
                    Snackbar.make(v, getString(R.string.network_tool_pls_wait),
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    adapter.clearResults();

                    // command type 1 runs ping
                    pingTask = new CommandTask(1, outputListener);
                    // With no input, the target falls back to the current gateway, and to a fixed
                    // host when no gateway is set (0.0.0.0). The command line is rewritten to show
                    // the chosen target. The text watcher left it blank for empty input.
                    if (target.equals("")){
                        // getGateway has to return a non-null string here, because equals is
                        // called on it directly.
                        String gateway = WifiDataManager.getInstance().getGateway();
                        if (gateway.equals("0.0.0.0")) {
                            target = "www.baidu.com";
                        } else {
                            target = gateway;
                        }

                        commandText.setText("ping " + target + " (by default)");
                    }
                    // Runs with whichever target was chosen above.
                    pingTask.execute(target);

                    Snackbar.make(v, getString(R.string.network_tool_starting),
                            Snackbar.LENGTH_SHORT).show();
                }
            }

        });

        targetInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (text.length() > 0) {
                    String command = "ping " + text;
                    commandText.setText(command);
                } else {
                    commandText.setText("");
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_ping, null);
        targetInput = rootView.findViewById(R.id.editTextInput);
        // The input starts without focus, so the page opens without the keyboard up.
        targetInput.clearFocus();
        pingButton = rootView.findViewById(R.id.imageViewPing);
        commandText = rootView.findViewById(R.id.textViewCommand);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off pull-to-refresh and load-more leaves ping output as the only source of rows.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new NetToolResultAdapter(getContext());
        recyclerView.setAdapter(adapter);

        setupListeners();

        return rootView;
    }
}
