package com.bribevio.snapcoder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bribevio.snapcoder.BotCode.BotCodeManager;
import com.bribevio.snapcoder.BotCode.BotCommand;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.Blockly;
import com.bribevio.snapcoder.SQLite.data.repo.BlocklyRepo;
import com.bribevio.snapcoder.UIManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The Blockly editor: a page from the app's assets (blockly/index.html) in a WebView. The page
 * calls the Bridge to run its program on the enabled bots and to save and load workspaces.
 */
public class BlocklyWebViewFragment extends Fragment {

    /**
     * This timer is separate from BotCode's; a new run or stopExecutionTimerBlockly cancels it.
     */
    private static Timer executionTimer;

    public BlocklyWebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_blockly_layout, container, false);
        WebView webView = view.findViewById(R.id.blocklyWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a chrome client the page's Save prompt would not show.
        webView.setWebChromeClient(new WebChromeClient());
        // Only the @JavascriptInterface methods are reachable, under the name window.Bridge the
        // page uses.
        webView.addJavascriptInterface(new Bridge(), "Bridge");
        webView.loadUrl("file:///android_asset/blockly/index.html");

        //open the flyout menu in the blockly screen
        view.findViewById(R.id.blocklyHamburger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.getMainScreen().openFlyOutMenu(view);
            }
        });
        return view;
    }

    /** Cancels the program that runs, if any, and stops the bots. */
    public static void stopExecutionTimerBlockly() {
        if (executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
        }
        BotManager.stopBots(true);
    }

    /** What the page calls, as window.Bridge; these run on the WebView's own thread. */
    public static class Bridge {

        /**
         * Runs commands, a JSON list of {"command": a Global key or "WAIT", "duration": ms}, one
         * after another on the enabled bots at the dashboard's speed, as BotCode runs its rows.
         */
        @JavascriptInterface
        public void run(String commands) {
            // A new run replaces the one running; the cancelled timer drops the commands it had
            // left.
            if (executionTimer != null) {
                executionTimer.cancel();
            }
            ArrayList<BotCommand> program = new ArrayList<>();
            try {
                // On malformed JSON, the commands read before the error still run: with a bad
                // second item, only the first runs.
                JSONArray list = new JSONArray(commands);
                for (int i = 0; i < list.length(); i++) {
                    BotCommand botCommand = new BotCommand();
                    botCommand.setCommand(list.getJSONObject(i).getString("command"));
                    botCommand.setDuration(list.getJSONObject(i).getInt("duration"));
                    botCommand.setSpeed(UIManager.getMainScreen().selectedSpeed);
                    botCommand.setBotList(BotManager.getEnabledBots());
                    program.add(botCommand);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A cancelled Timer cannot be scheduled again, so each run gets a new one.
            executionTimer = new Timer();
            // atEnd is null: the program runs once and does not loop.
            BotCodeManager.runCommands(executionTimer, program, 0, 0, null);
        }

        @JavascriptInterface
        public void stop() {
            // stopBots resets the drive button, so it runs on the UI thread.
            UIManager.getMainScreen().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopExecutionTimerBlockly();
                }
            });
        }

        /** Saves the workspace's XML under name, replacing the one saved under that name before. */
        @JavascriptInterface
        public void save(String name, String xml) {
            // Names match exactly, so a save under an existing name updates that record instead of
            // adding a second one.
            Blockly blockly = find(name);
            if (blockly != null) {
                blockly.setBlocklyXML(xml);
                new BlocklyRepo().update(blockly);
            } else {
                blockly = new Blockly();
                blockly.setBlocklyName(name);
                blockly.setBlocklyXML(xml);
                new BlocklyRepo().insert(blockly);
            }
        }

        /** The saved names, as a JSON list. */
        @JavascriptInterface
        public String list() {
            JSONArray names = new JSONArray();
            for (Blockly blockly : new BlocklyRepo().getBlocklyList()) {
                names.put(blockly.getBlocklyName());
            }
            return names.toString();
        }

        /** The XML saved under name. */
        @JavascriptInterface
        public String load(String name) {
            // The name must be one saved before; for any other name, find returns null and this
            // throws.
            return find(name).getBlocklyXML();
        }

        private Blockly find(String name) {
            // The whole list is read on each call; the first record with the name wins.
            for (Blockly blockly : new BlocklyRepo().getBlocklyList()) {
                if (blockly.getBlocklyName().equals(name)) {
                    return blockly;
                }
            }
            return null;
        }
    }
}
