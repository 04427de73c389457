/*
 * Builds the game screen in code as a vertical stack: a header container filled by a child
 * GameHeader_F, the list of the game's actions, and a frame holding the code input controls. The
 * action list starts from GameApi's stored tabs in onCreate and is rebuilt each time an
 * OnTabsLoaded event arrives on the bus. A code reaches GameApi.addCode through
 * addCodeByWebService, either from the typed-code dialog or from the scanner's activity result.
 * initView rebuilds the input controls from two Settings flags each time the view is created.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pritelor.core.util.Log;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The game screen (/game): the header, the game's actions (a tap opens one) and the ways to enter
 * a code. With codes and the scanner on
 * (CONFIG_game_codes_enabled, CONFIG_game_scanner_enabled), the add menu holds both; with codes
 * alone, a code button; with neither, a button that says there is no input method.
 */
public class Game_Fragment extends AzimovFragmentImpl {

    /**
     * Passed to startActivityForResult and checked again in onActivityResult, so results of any
     * other request are ignored.
     */
    static final int REQUEST_SCAN = 1;

    private FrameLayout mInputs;

    private LinearLayout mActions;

    /**
     * Read from GameApi in onCreate, then replaced by each OnTabsLoaded event.
     */
    private List<GameAction> mTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabs = GameApi.getInstance().getTabs();
        // Subscribes this fragment to the bus so that onTabsLoaded receives later tab lists.
        registerForBus();
    }

    @Subscribe
    public void onTabsLoaded(GameApi.OnTabsLoaded loaded) {
        // showTabs draws into mActions, which only exists once onCreateView has run.
        mTabs = loaded.tabs;
        showTabs();
    }

    /**
     * Lists the actions' labels; a tap opens the action.
     */
    private void showTabs() {
        // Clears the old labels first, so a second call does not show the list twice.
        mActions.removeAllViews();
        for (final GameAction action : mTabs) {
            // attachToRoot is false: the label gets layout params suited to mActions but is added
            // explicitly below.
            TextView label = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, mActions, false);
            label.setText(action.getLabel());
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation is posted as a Nav path carrying the action's id; id 7 gives
                    // /game_action?id=7.
                    ReplaceInfoUtil.post(new Nav("/game_action?id=" + action.getId()));
                }
            });
            mActions.addView(label);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout header = new FrameLayout(getActivity());
        header.setId(R.id.game_header_container);
        layout.addView(header);
        mActions = new LinearLayout(getActivity());
        mActions.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mActions);
        // Draws the tabs read in onCreate straight away, without waiting for a bus event.
        showTabs();
        mInputs = new FrameLayout(getActivity());
        layout.addView(mInputs);
        // Only on a fresh creation: after a restore, the child fragment manager brings back the
        // header itself, and adding it again would stack a second header.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.game_header_container, new GameHeader_F()).commit();
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Sets up the ways to enter a code, and asks for the player's stats again.
     */
    public void initView(View view) {
        GameApi.getInstance().getUserGlobalStats();
        // Cleared first because initView runs each time a view is created.
        mInputs.removeAllViews();
        // Both flags default to true when the setting is absent.
        boolean codes = Settings.getBoolean("CONFIG_game_codes_enabled", true);
        boolean scanner = Settings.getBoolean("CONFIG_game_scanner_enabled", true);
        // Case by case: codes and scanner give the two-button menu; codes alone give a code
        // button; scanner alone or neither give the no-input button, because the else branch looks
        // only at codes.
        if (codes && scanner) {
            FloatingActionsMenu addMenu = new FloatingActionsMenu(getActivity());
            addMenu.setId(R.id.game_add_menu);
            FloatingActionButton code = new FloatingActionButton(getActivity());
            code.setTitle(getString(R.string.game_add_code));
            code.setOnClickListener(new GameFragmentAddMenuClickListener(this, addMenu));
            addMenu.addButton(code);
            FloatingActionButton scan = new FloatingActionButton(getActivity());
            scan.setTitle(getString(R.string.game_scan));
            scan.setOnClickListener(new GameFragmentAddMenuCollapseListener(this, addMenu));
            addMenu.addButton(scan);
            mInputs.addView(addMenu);
        } else {
            Button button = new Button(getActivity());
            button.setText(codes ? R.string.game_add_code : R.string.game_no_input_methods);
            button.setOnClickListener(codes ? new GameFragmentClickListener(this) : new NoInputMethodsClickListener(this));
            mInputs.addView(button);
        }
    }

    /**
     * A dialog that asks for a code in codeET.
     */
    static AlertDialog.Builder codeDialog(android.content.Context context, EditText codeET) {
        // Only the negative button is set here; callers add their own positive button, as
        // displayCodeDialog does.
        return new AlertDialog.Builder(context).setTitle(R.string.game_enter_code).setView(codeET)
                .setNegativeButton(R.string.cancel, null);
    }

    public void displayCodeDialog() {
        // Declared final so that the OK listener can read the typed text when it is tapped.
        final EditText codeET = new EditText(getActivity());
        codeDialog(getActivity(), codeET).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is sent exactly as typed, including an empty string.
                addCodeByWebService(codeET.getText().toString());
            }
        }).show();
    }

    public void addCodeByWebService(String code) {
        // The outcome goes to a GameFragmentFinishListener that holds this fragment.
        GameApi.getInstance().addCode(code, new GameFragmentFinishListener(this));
    }

    /**
     * Starts the barcode scanner app; its result is sent as a code.
     */
    public void startScanner() {
        try {
            // An implicit intent for an external scanner app; when none is installed, the
            // exception is caught and only logged, so the tap shows nothing.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Log.e("Game_Fragment", "startScanner", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this request code, a successful result and a non-null intent, so a
        // cancelled scan sends nothing.
        if (requestCode == REQUEST_SCAN && resultCode == android.app.Activity.RESULT_OK && data != null) {
            addCodeByWebService(data.getStringExtra("SCAN_RESULT"));
        }
    }
}
