/*
 * Shows one game action, found by the id query value among GameApi's loaded tabs. If the tabs do
 * not hold it yet, onCreateView returns an empty layout, joins the bus and asks GameApi to load
 * them. When OnTabsLoaded arrives, the fragment detaches and reattaches itself, which runs
 * onCreateView again against the new tabs. displayCodeDialog shows the code dialog, and
 * addCodeByWebService sends an entered code to GameApi with a listener tied to this fragment.
 */
package com.selbero.azimov.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.core.view.BarLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.view.AzimovShareActionProvider;
import com.squareup.otto.Subscribe;

/**
 * A game action (/game_action?id=ID, of the tabs, which are loaded first when they do not hold it):
 * its picture, label and description, and its add-code, leaderboard and share actions.
 */
public class GameActionDetails_Fragment extends AzimovFragmentImpl {

    private AzimovShareActionProvider mShareProvider;

    /**
     * Stops the tabs from being requested again when onCreateView reruns and the action is still
     * missing.
     */
    private boolean mTabsRequested;

    @Subscribe
    public void onTabsLoaded(GameApi.OnTabsLoaded loaded) {
        // Only an added fragment can be detached and reattached through its fragment manager.
        if (isAdded()) {
            // Detaching and reattaching destroys and recreates the view, so onCreateView looks the
            // action up again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GameAction action = GameApi.getInstance().getAction(getNav().getUri().getQueryParameter("id"));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (action == null) {
            if (!mTabsRequested) {
                mTabsRequested = true;
                // Joins the bus to receive OnTabsLoaded; AzimovFragmentImpl unregisters it in
                // onDestroy.
                registerForBus();
                GameApi.getInstance().getTabs();
            }
            return layout;
        }
        ImageView picture = new ImageView(getActivity());
        // The venue placeholder is shown while the picture loads.
        ImageUtil.PopulateImageView.with(getActivity(), picture, action.getPictureUrl()).placeholder(R.drawable.placeholder_venue).run();
        layout.addView(picture);
        TextView label = new TextView(getActivity());
        label.setText(action.getLabel());
        layout.addView(label);
        TextView description = new TextView(getActivity());
        description.setText(action.getDescription());
        layout.addView(description);

        // The action's label is formatted into the share text, and the same text is passed to the
        // share listener.
        String message = getString(R.string.game_share_message, action.getLabel());
        mShareProvider = new AzimovShareActionProvider(getActivity());
        mShareProvider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message));
        mShareProvider.setOnShareTargetSelectedListener(new ShareTargetSelectedListener(this, action, message));

        BarLayout actions = new BarLayout(getActivity());
        Button addCode = new Button(getActivity());
        addCode.setText(R.string.game_add_code);
        addCode.setOnClickListener(new GameActionDetailsFragmentClickListener(this));
        actions.addView(addCode);
        Button leaderboard = new Button(getActivity());
        leaderboard.setText(R.string.leaderboard);
        leaderboard.setOnClickListener(new LeaderboardClickListener(this));
        actions.addView(leaderboard);
        // The share provider's action view sits in the bar beside the two buttons.
        actions.addView(mShareProvider.onCreateActionView());
        layout.addView(actions);
        return layout;
    }

    public void displayCodeDialog() {
        EditText codeET = new EditText(getActivity());
        // The EditText is passed to the OK listener so it can read the entered code.
        Game_Fragment.codeDialog(getActivity(), codeET).setPositiveButton(android.R.string.ok, new CodeDialogClickListener(this, codeET)).show();
    }

    public void addCodeByWebService(String code) {
        GameApi.getInstance().addCode(code, new GameActionDetailsFinishListener(this));
    }
}
