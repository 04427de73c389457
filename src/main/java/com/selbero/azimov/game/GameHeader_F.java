/*
 * Shows a game header whose state is the cached mGameUserGlobalStats, first read from GameApi in
 * onCreate. onViewCreated and the login event both run initHeader, which always sets the profile
 * picture and background, then shows either the stats panel or the sign-in text. The bus
 * subscription lasts from onActivityCreated to onDestroyView, so the two @Subscribe handlers only
 * run between those calls. A stats event refreshes just the stats panel from the event's data.
 */
package com.selbero.azimov.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.pritelor.core.util.Log;

/**
 * Header showing the profile picture and, once logged in, points and rank; signed out, a tap on
 * its text signs in. It is updated through bus events while its view exists.
 */
public class GameHeader_F extends Fragment {

    /**
     * Points, rank and player count last shown; replaced by onCreate, the login event and the
     * stats event, and read by initHeaderUserGlobalStats.
     */
    private GameUserGlobalStats mGameUserGlobalStats;

    /**
     * On login the stats are read again from GameApi rather than kept from before, and the whole
     * header is rebuilt so the sign-in text gives way to the stats and the picture reflects the
     * new profile.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        // init the UI
        View view = getView();

        mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
        initHeader(view);
    }

    /**
     * Takes the stats carried by the event and redraws only the stats part;
     * initHeaderUserGlobalStats makes the stats panel visible and hides the sign-in text whatever
     * the login state.
     */
    @Subscribe
    public void onGameUserGlobalStatsChanged(OnGameUserGlobalStatsChanged onGameUserGlobalStatsChanged) {
        mGameUserGlobalStats = onGameUserGlobalStatsChanged.getGameUserGlobalStats();
        initHeaderUserGlobalStats(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load data
        mGameUserGlobalStats = GameApi.getInstance().getUserGlobalStats();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering here and unregistering in onDestroyView ties the handlers, which work on
        // getView(), to the view's lifetime; an IllegalArgumentException from the bus is logged
        // rather than thrown.
        try {
            BusProvider.getInstance().register(this);
        } catch (IllegalArgumentException e) {
            Log.e(this, "BusProvider.register", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(this, "BusProvider.unregister", e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_header, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init the header
        initHeader(view);
    }

    /**
     * Picture and background are set on every call; the login check then decides which of the two
     * panels is shown.
     */
    private void initHeader(View view) {
        // init the profile picture
        initHeaderProfilePicture(view);
        // init background
        initHeaderBackground(view);

        if (isLoggedIn()) {
            // init stats
            initHeaderUserGlobalStats(view);
        } else {
            // not logged in yet
            initNotLoggedInText(view);
        }
    }

    /**
     * The background comes from a color resource, built into a drawable through Theme and applied
     * through Reflect.
     */
    private void initHeaderBackground(View view) {
        View headerView = view.findViewById(R.id.game_header);
        Reflect.setViewBackgroundDrawable(headerView,
                Theme.DrawableBuilder.with(getActivity())
                        .res(R.color.game_header_bgColor)
                        .build());
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn(getActivity());
    }

    /**
     * Prefers the big picture URL and falls back to the plain one when it is empty; with no
     * profile, a null URL is passed along with the profile placeholder.
     */
    private void initHeaderProfilePicture(View view) {
        RoundedImageView pictureIV = (RoundedImageView) view.findViewById(R.id.game_header_profile_picture);
        String pictureUrl = null;
        Profile profile = AttendeeApi.getInstance().getProfile();
        if (profile != null) {
            pictureUrl = profile.getPictureBigUrl();
            if (TextUtils.isEmpty(pictureUrl)) {
                pictureUrl = profile.getPictureUrl();
            }
        }
        ImageUtil.PopulateImageView.with(getActivity(), pictureIV, pictureUrl)
                .placeholder(R.drawable.profile_placeholder)
                .run();

        // borderColor
        pictureIV.setBorderColor(getHeaderRoundedBorderColor());
    }

    /**
     * Switches the header to the stats panel and fills points and rank in the theme text color;
     * any missing number is shown as "-".
     */
    private void initHeaderUserGlobalStats(View view) {
        view.findViewById(R.id.game_header_stats).setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_not_loggedin).setVisibility(View.GONE);

        int headerTextColor = getHeaderTextColor();

        // header_stats_my_points_label
        TextView myPointsLabelTV = (TextView) view.findViewById(R.id.game_header_stats_my_points_label);
        myPointsLabelTV.setTextColor(headerTextColor);

        // header_stats_my_points_value
        TextView myPointsTV = (TextView) view.findViewById(R.id.game_header_stats_my_points_value);
        myPointsTV.setTextColor(headerTextColor);
        Integer points = mGameUserGlobalStats.getPoints();
        String pointsString;
        if (points == null) {
            pointsString = "-";
        } else {
            pointsString = points.toString();
        }
        myPointsTV.setText(pointsString);

        // header_stats_my_rank_label
        TextView myRankLabelTV = (TextView) view.findViewById(R.id.game_header_stats_my_rank_label);
        myRankLabelTV.setTextColor(headerTextColor);

        // header_stats_my_rank_value
        TextView myRankTV = (TextView) view.findViewById(R.id.game_header_stats_my_rank_value);
        myRankTV.setTextColor(headerTextColor);
        Integer rank = mGameUserGlobalStats.getRank();
        String rankString;
        if (rank == null) {
            rankString = "-";
        } else {
            rankString = rank.toString();
        }
        Integer totalPlayers = mGameUserGlobalStats.getTotalPlayers();
        String totalPlayersString;
        if (totalPlayers == null) {
            totalPlayersString = "-";
        } else {
            totalPlayersString = totalPlayers.toString();
        }
        // For example, rank 3 of 120 players reads "3/120", and rank 3 with an unknown total reads
        // "3/-".
        myRankTV.setText(rankString + "/" + totalPlayersString);

        // The rank background is found with a null check, so it is skipped when the layout has no
        // such view.
        ImageView rankBgIV = (ImageView) view.findViewById(R.id.game_header_stats_my_rank_bg);
        if (rankBgIV != null) {
            Drawable rankBgDrawable = null;
            // Ranks 1, 2 and 3 get their own backgrounds, and any other rank up to 10, e.g. rank
            // 7, gets the top-ten one.
            if (rank != null && rank == 1) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity())
                        .res(R.drawable.game_header_stats_my_rank_first_bg)
                        .build();
            } else if (rank != null && rank == 2) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity())
                        .res(R.drawable.game_header_stats_my_rank_second_bg)
                        .build();
            } else if (rank != null && rank == 3) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity())
                        .res(R.drawable.game_header_stats_my_rank_third_bg)
                        .build();
            } else if (rank != null && rank <= 10) {
                rankBgDrawable = Theme.DrawableBuilder.with(getActivity())
                        .res(R.drawable.game_header_stats_my_rank_top10_bg)
                        .build();
            }
            // For rank 11 or above, or a null rank, the drawable stays null, which clears any
            // background set by an earlier call.
            rankBgIV.setImageDrawable(rankBgDrawable);
        }
    }

    /**
     * Makes the sign-in text clickable to open the email dialog and shows it in place of the stats
     * panel.
     */
    private void initNotLoggedInText(View view) {
        TextView notLoggedInTV = (TextView) view.findViewById(R.id.game_header_not_loggedin);
        notLoggedInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLoginDialog();
            }
        });
        notLoggedInTV.setVisibility(View.VISIBLE);
        view.findViewById(R.id.game_header_stats).setVisibility(View.GONE);
        notLoggedInTV.setTextColor(getHeaderTextColor());
    }

    /**
     * Asks for an email and signs in with it.
     */
    private void displayLoginDialog() {
        final EditText emailET = new EditText(getActivity());
        // Text input with the email-address variation, so the keyboard suits typing an email.
        emailET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.game_not_logged_in).setView(emailET)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text goes to login as is, even when empty; no result is
                        // handled here, and the header changes only through onAttendeeLogin.
                        AttendeeApi.getInstance().login(emailET.getText().toString());
                    }
                }).show();
    }

    /**
     * Text color for every label and value in the header, resolved through Theme from the
     * game_header_textColor resource.
     */
    private int getHeaderTextColor() {
        return Theme.GetColor.with(getActivity())
                .res(R.color.game_header_textColor)
                .getColor();
    }

    /**
     * Border color drawn around the rounded profile picture.
     */
    private int getHeaderRoundedBorderColor() {
        return Theme.GetColor.with(getActivity())
                .res(R.color.game_header_roundedBorderColor)
                .getColor();
    }
}
