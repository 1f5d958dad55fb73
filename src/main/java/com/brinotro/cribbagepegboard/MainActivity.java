/*
 * Runs the pegboard screen: a peg canvas with undo and redo, a stack of animated menu cards, and a
 * banner ad that loads only once consent allows it. The menu cards cover starting games, tracking
 * rivalries, changing the board color and analyzing discards. Opening a child card pushes its
 * parent down and closing it pops the parent back up. Boolean fields record which cards are
 * visible or pressed, so the back key and tap guards can unwind the stack in order. The current
 * Game is restored on create, refreshed from peg positions by UpdateGameScore, saved on pause and
 * cleared once a win is confirmed. A settings store holds the board color and a win counter that
 * controls a first-move hint and a review request.
 */
package com.brinotro.cribbagepegboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All navigation state lives in the boolean fields below: each show method sets its card's flag
 * and each close method clears it. A new card therefore needs both a flag and a branch in
 * onKeyDown before the back key can dismiss it.
 */
public class MainActivity extends Activity {
    /**
     * Created only in loadBanner, after consent allows ads, and null until then. This is why
     * onPause, onResume and onDestroy check it before touching it.
     */
    AdView adView;
    FrameLayout adContainerView;

    /**
     * The board drawing surface; onCreate gives it this activity as parent and routes every touch
     * to it through handleTouch.
     */
    private PegBoardCanvas pegboardCanvasView;

    private DiscardAnalyzerView discardAnalyzerView;
    private AllPossibleDiscardsView allPossibleDiscardsView;
    private DiscardInDepthAnalysisView discardInDepthAnalysisView;

    /**
     * Shadow layers drawn behind each menu card. onCreate resizes each one to its card's bounds on
     * every layout pass, and the card animations keep them shifted by menuShadowOffset so they
     * read as drop shadows.
     */
    private RelativeLayout menuMainShadowView;
    private RelativeLayout menuStartGameSelectNumberShadowView;
    private RelativeLayout menuStartGameSelectNamesShadowView;
    private RelativeLayout menuRivalrySelectNumberShadowView;
    private RelativeLayout menuRivalryEditWinsShadowView;
    private RelativeLayout menuRivalryStartOrEditShadowView;
    private RelativeLayout menuRivalrySelectNamesShadowView;
    private RelativeLayout menuRivalryScoreboardShadowView;
    private RelativeLayout menuSettingsShadowView;
    private RelativeLayout gameOverShadowView;

    /**
     * Created on the first board color save and reused for later saves. Other reads and writes in
     * this class open their own short-lived SettingsDatabase instead.
     */
    private SettingsDatabase m_settingsDatabase;

    /**
     * Display density, used to turn dp into pixels. menuShadowOffset is 25 dp expressed in pixels,
     * so at density 2.0 it is 50 px and at density 3.0 it is 75 px.
     */
    private float dipScalar;
    private float menuShadowOffset;
    /**
     * Display size in pixels, read once in onCreate. Cards enter and leave from half of this
     * height above their resting place.
     */
    private int screenSizeWidth;
    private int screenSizeHeight;

    /**
     * Timings in milliseconds, plus the scale a card shrinks to while a child card covers it.
     * pushDownMenuCard and popUpMenuCard share these values so a popped card returns exactly to
     * full size.
     */
    private long menuPressDuration = 300;
    private float menuPressDownScale = 0.9f;
    private long menuCardAppearDuration = 400;
    private long menuCardAlphaDuration = 100;
    private long menuCardDisappearDuration = 400;
    private long menuCardDisappearAlphaDuration = 400;

    /**
     * One flag per card. onKeyDown tests them from child cards toward their parents, so the back
     * key closes the topmost card of a stack before the one beneath it.
     */
    private boolean isMainMenuVisible = false;
    private boolean isMainMenuCloseButtonVisible = false;
    private boolean isMenuButtonVisible = false;
    private boolean isStartGameSelectNumberOfPlayersVisible = false;
    private boolean isStartGameSelectNamesVisible = false;
    private boolean isMenuSettingsVisible = false;
    private boolean isAllPossibleDiscardsVisible = false;
    private boolean isMenuDiscardAnalyzerVisible = false;
    private boolean isDiscardInDepthAnalysisVisible = false;
    private boolean isRivalryScoreboardVisible = false;
    private boolean isRivalrySelectNumberVisible = false;
    private boolean isRivalrySelectNamesVisible = false;
    private boolean isRivalryStartOrEditVisible = false;
    private boolean isRivalryEditVisible = false;
    /**
     * Remember the player count picked on a number card, so the later names step knows whether to
     * read and require the third name.
     */
    private boolean isCreating3PersonRivalry;
    private boolean isStartingThreePersonGame;

    /**
     * True while a child card covers this card. The covered card's close and option handlers check
     * their flag and return early, so a tap on a pushed-down card can neither open a second child
     * nor close the card out of order.
     */
    private boolean isMainMenuPressedDown = false;
    private boolean isStartGameSelectNumberOfPlayersPressedDown = false;
    private boolean isRivalryScoreboardPressedDown = false;
    private boolean isRivalrySelectNumberPressedDown = false;
    private boolean isRivalryStartOrEditPressedDown = false;
    /**
     * Board color index as used by SetBoardColor (0 to 4). It is loaded from settings in onCreate
     * and updated on each color change.
     */
    private int settingBoardColor;

    /**
     * Null when no game is in progress. handleTouch, UpdateGameScore, DetectGameOver and
     * UpdateUndoRedoButtonVisibilities all return early in that case, and onPause saves only a
     * non-null game.
     */
    private Game currentGame;

    /**
     * Two adapters over the same rivalry list. The first backs the scoreboard card; the second
     * backs the existing-rivalry picker on the start-game card.
     */
    private RivalriesListViewAdapter rivalriesListViewAdapter;
    private RivalriesListViewAdapter startGameRivalriesListViewAdapter;
    private RivalryManager rivalryManager;

    /**
     * Mirror whether the undo and redo buttons are shown. The click handlers refuse to act while
     * their button is hidden, and the buttons are hidden whenever their move list is empty, so
     * undo and redo do not read from an empty list.
     */
    private boolean undoButtonIsVisible;
    private boolean redoButtonIsVisible;
    /**
     * Stack of undone moves, newest last. AddPegMoveToGame and LoadGame clear it, so redo only
     * replays moves undone since the last new move.
     */
    private ArrayList<PegMove> redoMoves = new ArrayList<PegMove>();

    // Consent information for UMP
    private ConsentInformation consentInformation;
    /**
     * Lets initializeMobileAdsSdk run its body at most once, even though both the consent callback
     * and the end of onCreate may call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Starts the consent request, then sizes each card's shadow and restores the board color. It
     * then wires the name fields, rivalry lists and canvas touches, and finally resumes a saved
     * game or shows the main menu. The game is loaded last because LoadGame and ShowScoreBoard use
     * the canvas and views set up above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // UMP
        // Create a ConsentRequestParameters object.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .build();

        // false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update runs asynchronously. On success a consent form is shown if one is required,
        // and the ad SDK starts only when consent allows ad requests. A failure is only logged,
        // which leaves the ad container empty.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {

                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            formError -> {
                                // A form error is logged but still falls through to the
                                // canRequestAds check, because consent from an earlier session may
                                // already allow ads.
                                if (formError != null) {
                                    Log.w("CribbageApp", String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                formError -> Log.w("CribbageApp", String.format("%s: %s",
                        formError.getErrorCode(),
                        formError.getMessage()))
        );

        // Consent obtained in the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // This can run before the asynchronous update finishes. If the callback later also
            // finds ads allowed, the atomic flag turns that second call into a no-op.
            initializeMobileAdsSdk();
        }




        // clear the background of the activity window
        getWindow().setBackgroundDrawable(null);

        // Read once here; the card animations use half of this height as their travel distance.
        Display display = getWindowManager().getDefaultDisplay();

        screenSizeWidth = display.getWidth();
        screenSizeHeight = display.getHeight();


        // density is the dp-to-pixel factor, for example 2.0 on a screen where 1 dp spans 2 px.
        dipScalar = getApplicationContext().getResources().getDisplayMetrics().density;
        menuShadowOffset = 25.0f * dipScalar;

        menuMainShadowView = (RelativeLayout)findViewById(R.id.menu_main_shadow);
        // Each card gets a layout listener that copies the card's new size onto its shadow and
        // centers the shadow in the parent. This keeps the shadow matching the card whenever the
        // card's content changes size, and the same pattern repeats for each card below.
        findViewById(R.id.menu_main).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                // right minus left and bottom minus top are the new width and height. For example,
                // a card laid out from x 40 to x 1040 gets a 1000 px wide shadow.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuMainShadowView.setLayoutParams(params);
            }
        });

        menuStartGameSelectNumberShadowView = (RelativeLayout)findViewById(R.id.menu_start_game_select_number_of_players_shadow);
        findViewById(R.id.menu_start_game_select_number_of_players).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuStartGameSelectNumberShadowView.setLayoutParams(params);
            }
        });

        menuStartGameSelectNamesShadowView = (RelativeLayout)findViewById(R.id.menu_start_game_select_names_shadow);
        findViewById(R.id.menu_start_game_select_names).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuStartGameSelectNamesShadowView.setLayoutParams(params);
            }
        });

        menuRivalryScoreboardShadowView = (RelativeLayout)findViewById(R.id.menu_rivalry_scoreboard_shadow);
        findViewById(R.id.menu_rivalry_scoreboard).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuRivalryScoreboardShadowView.setLayoutParams(params);
            }
        });

        menuRivalrySelectNamesShadowView = (RelativeLayout)findViewById(R.id.menu_rivalry_select_names_players_shadow);
        findViewById(R.id.menu_rivalry_select_names).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuRivalrySelectNamesShadowView.setLayoutParams(params);
            }
        });

        menuRivalrySelectNumberShadowView = (RelativeLayout)findViewById(R.id.menu_rivalry_select_number_players_shadow);
        findViewById(R.id.menu_rivalry_select_number_players).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuRivalrySelectNumberShadowView.setLayoutParams(params);
            }
        });

        menuRivalryStartOrEditShadowView = (RelativeLayout)findViewById(R.id.menu_rivalry_start_or_edit_shadow);
        // Here the listener is attached to the start-or-edit card's _view id, the same id the show
        // and close handlers animate.
        findViewById(R.id.menu_rivalry_start_or_edit_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuRivalryStartOrEditShadowView.setLayoutParams(params);
            }
        });

        menuRivalryEditWinsShadowView = (RelativeLayout)findViewById(R.id.menu_rivalry_edit_wins_shadow);
        findViewById(R.id.menu_rivalry_edit_wins).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuRivalryEditWinsShadowView.setLayoutParams(params);
            }
        });

        menuSettingsShadowView = (RelativeLayout)findViewById(R.id.menu_settings_shadow);
        findViewById(R.id.menu_settings).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                menuSettingsShadowView.setLayoutParams(params);
            }
        });

        gameOverShadowView = (RelativeLayout)findViewById(R.id.game_over_view_shadow);
        // The game-over shadow is also kept in a field because ShowGameOverView and
        // CloseGameOverView pass it straight to the animations.
        findViewById(R.id.game_over_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view , int left , int top , int right , int bottom , int oldLeft , int oldTop , int oldRight , int oldBottom) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                gameOverShadowView.setLayoutParams(params);
            }
        });

        SettingsDatabase settingsDatabase = new SettingsDatabase(this);
        settingsDatabase.open();
        // Integer.parseInt throws on a non-numeric value, so the store must hold a decimal string
        // under this key; SaveBoardColor writes it in that form.
        settingBoardColor  = Integer.parseInt(settingsDatabase.getSetting("boardcolor"));
        // Only a non-zero color is applied here. With 0, the swatch highlights and the board image
        // keep whatever the layout defines.
        if(settingBoardColor != 0)
            SetBoardColor(settingBoardColor);
        settingsDatabase.close();


        discardAnalyzerView = (DiscardAnalyzerView) findViewById(R.id.menu_discard_analyzer);
        discardAnalyzerView.mainActivity = this;

        allPossibleDiscardsView = (AllPossibleDiscardsView)findViewById(R.id.menu_all_possible_discards);
        allPossibleDiscardsView.mainActivity = this;

        discardInDepthAnalysisView = (DiscardInDepthAnalysisView)findViewById(R.id.menu_discard_in_depth_analysis);
        discardInDepthAnalysisView.mainActivity = this;

        final EditText player2EditText = (EditText)findViewById(R.id.menu_start_game_select_names_player2_edit_text);
        // Pressing Go on the second name's keyboard starts the game as if the start button were
        // tapped. For three players, showStartGameSelectNames switches this field's action to
        // Next, so the check below fails and Go on the third field submits instead.
        player2EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action, such as Next, leaves the keyboard's
                // default handling in place, which moves focus to the following field.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    startGameEnterNamesStartGameButtonClick(null);
                    return true;
                }
                return false;
            }
        });
        final EditText player3EditText = (EditText)findViewById(R.id.menu_start_game_select_names_player3_edit_text);
        player3EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    startGameEnterNamesStartGameButtonClick(null);
                    return true;
                }
                return false;
            }
        });


        rivalryManager = new RivalryManager(this);

        final EditText rivalrySelectNames2EditText = (EditText)findViewById(R.id.menu_rivalry_select_names_player2_edit_text);
        // Mirrors the start-game name fields: Go on the second or third rivalry name submits
        // through createRivalryButtonClick, and Next falls through to normal focus movement.
        rivalrySelectNames2EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    createRivalryButtonClick(null);
                    return true;
                }
                return false;
            }
        });
        final EditText rivalrySelectNames3EditText = (EditText)findViewById(R.id.menu_rivalry_select_names_player3_edit_text);
        rivalrySelectNames3EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    createRivalryButtonClick(null);
                    return true;
                }
                return false;
            }
        });

        rivalriesListViewAdapter = new RivalriesListViewAdapter(this);
        ListView rivalriesListView = (ListView)findViewById(R.id.rivalry_scoreboard_list_view);
        rivalriesListView.setAdapter(rivalriesListViewAdapter);
        rivalriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter , View view , int index , long id) {
                // The row index maps directly to the adapter's item, which then opens the
                // start-or-edit card for that rivalry.
                Rivalry selectedRivalry = (Rivalry) rivalriesListViewAdapter.getItem(index);
                OnRivalryTapped(selectedRivalry);
            }
        });


        startGameRivalriesListViewAdapter = new RivalriesListViewAdapter(this);
        ListView startGameRivalriesListView = (ListView)findViewById(R.id.start_game_rivalry_list_view);
        startGameRivalriesListView.setAdapter(startGameRivalriesListViewAdapter);
        startGameRivalriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter , View view , int index , long id) {
                // Tapping a rivalry on the start-game card starts a game with that rivalry's
                // players right away, skipping the number and names steps.
                Rivalry selectedRivalry = (Rivalry) startGameRivalriesListViewAdapter.getItem(index);
                OnStartGameRivalryTapped(selectedRivalry);
            }
        });




        pegboardCanvasView = (PegBoardCanvas) findViewById(R.id.pegBoardCanvas);
        pegboardCanvasView.parent = this;
        // Every canvas touch goes through handleTouch, which withholds it from the board while the
        // main menu is up or no game exists.
        pegboardCanvasView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view , MotionEvent event) {
                return handleTouch(view, event);
            }
        });

        // A saved game is resumed with the floating menu button shown. Otherwise the main menu
        // opens without a close button, and since back cannot dismiss it either, it stays up until
        // a game is started.
        currentGame = Game.GetCurrentGame(this);
        if(currentGame != null) {
            LoadGame(currentGame);
            ShowMenuButton();
        }
        else {
            ShowMainMenu(false);
        }
    }

    @Override
    public void onPause(){
        // Saving here persists the peg positions whenever the activity leaves the foreground.
        // After a confirmed win currentGame is null, so the finished game is not written back.
        super.onPause();
        if(currentGame != null)
            currentGame.SaveGame(this);

        if (adView != null) {
            adView.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Call this method once you know it's safe to load ads. */
    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and carries
        // on; later callers return immediately.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {});

        // Register the test devices.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("205351D96F7CD92C53236AEFA9D758C6")).build());


        // Find the ad container view
        adContainerView = findViewById(R.id.adview_container);

        // Defer the ad loading
        adContainerView.post(() -> {
            // Posting runs loadBanner on a later turn of the main thread's message queue rather
            // than inside this call.
            loadBanner();
        });
    }

    /**
     * Builds a fresh AdView on each call, replaces whatever the container held, sizes the banner
     * to the screen width and starts the request. adView is reassigned here, which is the instance
     * the lifecycle methods later pause, resume and destroy.
     */
    private void loadBanner() {
        // Create an ad view
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // Clear the previous ad views
        adContainerView.removeAllViews();

        // The view is added before its size is set, so the container already holds it when the ad
        // request starts.
        adContainerView.addView(adView);

        // Set the ad size
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp, which the adaptive banner API expects, and asks
     * for a banner sized for the current orientation.
     */
    private AdSize getAdSize() {

        // Get the ad size with screen width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Integer truncation drops the fraction; for example, 1080 px at density 2.625 is 411.43,
        // which gives 411 dp.
        int width = (int)(outMetrics.widthPixels/outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width);
    }

    /**
     * Also called after the game-over and review flows, to bring back a main menu that can be
     * closed.
     */
    public void menuButtonClick(View view) {
        HideMenuButton();
        ShowMainMenu(true);
    }

    /**
     * Returns at once if the menu is already visible, so repeated calls cannot restart its appear
     * animation. isCloseable controls both the close button and whether the back key may dismiss
     * the menu.
     */
    private void ShowMainMenu(boolean isCloseable) {
        if(this.isMainMenuVisible) {
            return;
        }
        this.isMainMenuVisible = true;
        this.isMainMenuCloseButtonVisible = isCloseable;
        HideMenuButton();

        View closeButton = findViewById(R.id.menu_main_close_button);
        if(isCloseable) {
            closeButton.setVisibility(View.VISIBLE);
        }
        else {
            closeButton.setVisibility(View.GONE);
        }
        // The buttons are re-enabled because HideMainMenu and the child-opening handlers leave
        // them disabled.
        SetMainMenuButtonsEnabled(true);
        View menuShadowView = findViewById(R.id.menu_main_shadow);
        View menuView = findViewById(R.id.menu_main);
        // A freshly shown menu has no child card open over it, so its pressed state is reset
        // before it animates in.
        isMainMenuPressedDown = false;
        animateMenuCardAppear(menuView, menuShadowView);
    }

    public void menuMainCloseButtonClick(View view) {
        HideMainMenu();
    }

    /**
     * Disables the menu buttons before the slide-out, so taps during the 400 ms exit do nothing,
     * then fades the floating menu button back in.
     */
    private void HideMainMenu() {
        if(!this.isMainMenuVisible) {
            return;
        }
        this.isMainMenuVisible = false;
        SetMainMenuButtonsEnabled(false);
        View menuShadowView = findViewById(R.id.menu_main_shadow);
        View menuView = findViewById(R.id.menu_main);
        // Passing the pressed state keeps the card at its shrunk size while it leaves if a child
        // had pushed it down, instead of letting it jump back to full size.
        animateMenuCardDisappear(menuView, menuShadowView, isMainMenuPressedDown);
        ShowMenuButton();
    }

    /**
     * fillAfter keeps the button opaque once the fade ends. There is no visibility check, so each
     * call replays the fade from transparent.
     */
    private void ShowMenuButton() {
        this.isMenuButtonVisible = true;
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
        fadeIn.setDuration(350);
        fadeIn.setFillAfter(true);

        final View menuButton = findViewById(R.id.menu_button);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.startAnimation(fadeIn);
    }

    /**
     * The button is set to GONE only when the 350 ms fade ends, so it stays visible while it
     * fades.
     */
    private void HideMenuButton() {
        if(isMenuButtonVisible) {
            this.isMenuButtonVisible = false;
            final View menuButton = findViewById(R.id.menu_button);

            AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
            fadeOut.setDuration(350);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            menuButton.startAnimation(fadeOut);
        }
    }

    /**
     * Slides the card down from half a screen above into place while fading it in over the first
     * 100 ms. The shadow travels the same path but ends shifted right and down by
     * menuShadowOffset, forming the drop shadow. AnimationSet(false) lets each child keep its own
     * duration and interpolator.
     */
    private void animateMenuCardAppear(View menuCardView, View menuShadowView) {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        // X stays at the offset the whole time, while Y moves from minus half the height to the
        // offset. With a height of 1920 and an offset of 50, that is -960 to 50 px.
        TranslateAnimation translate = new TranslateAnimation(this.menuShadowOffset, this.menuShadowOffset, -screenSizeHeight/2, this.menuShadowOffset);
        translate.setDuration(menuCardAppearDuration);
        translate.setFillAfter(true);

        animationSet.addAnimation(translate);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(menuCardAlphaDuration);

        animationSet.addAnimation(fadeIn);

        menuShadowView.setVisibility(View.VISIBLE);
        menuShadowView.startAnimation(animationSet);

        AnimationSet menuAnimationSet = new AnimationSet(false);
        menuAnimationSet.setFillAfter(true);

        // The card ends at its own layout position with no offset, so only the shadow shows beside
        // it.
        translate = new TranslateAnimation(0, 0, -screenSizeHeight/2, 0.0f);
        translate.setDuration(menuCardAppearDuration);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        translate.setInterpolator(interpolator);
        translate.setFillAfter(true);

        menuAnimationSet.addAnimation(translate);

        fadeIn = new AlphaAnimation(0.0f , 1.0f);
        fadeIn.setDuration(menuCardAlphaDuration);

        menuAnimationSet.addAnimation(fadeIn);

        menuCardView.setVisibility(View.VISIBLE);
        menuCardView.startAnimation(menuAnimationSet);
    }

    /**
     * Reverses the appear path: the card and its shadow slide up half a screen and fade out over
     * 400 ms. Each listener sets its view to GONE when done, so the hidden card no longer takes
     * space or touches.
     */
    private void animateMenuCardDisappear(final View menuCardView, final View menuShadowView, boolean isPressedDown) {
        AnimationSet shadowAnimationSet = new AnimationSet(false);
        // The shadow starts at its offset resting spot and ends half a screen higher, still
        // offset. For a height of 1920 and an offset of 50, Y runs from 50 to -910 px.
        TranslateAnimation translate = new TranslateAnimation(menuShadowOffset, menuShadowOffset, menuShadowOffset, -screenSizeHeight/2 + menuShadowOffset);
        translate.setDuration(menuCardDisappearDuration);
        translate.setFillAfter(true);

        shadowAnimationSet.addAnimation(translate);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(menuCardDisappearAlphaDuration);

        shadowAnimationSet.addAnimation(fadeOut);

        shadowAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                menuShadowView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // A zero-length scale with fillAfter holds the shadow at the pressed size for the whole
        // exit. Starting this set replaces the earlier push-down animation, so without it a
        // pressed card's shadow would snap back to full size as it left.
        if(isPressedDown) {

            ScaleAnimation scaleDown = new ScaleAnimation(
                    menuPressDownScale, menuPressDownScale,
                    menuPressDownScale, menuPressDownScale,
                    Animation.RELATIVE_TO_SELF,0.5f,
                    Animation.RELATIVE_TO_SELF,0.5f);

            scaleDown.setDuration(0);
            scaleDown.setFillAfter(true);

            shadowAnimationSet.addAnimation(scaleDown);
        }

        menuShadowView.startAnimation(shadowAnimationSet);

        AnimationSet cardAnimationSet = new AnimationSet(false);

        translate = new TranslateAnimation(0, 0, 0.0f, -screenSizeHeight/2);
        translate.setDuration(menuCardDisappearDuration);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        translate.setInterpolator(interpolator);
        translate.setFillAfter(true);

        cardAnimationSet.addAnimation(translate);

        fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setDuration(menuCardDisappearAlphaDuration);

        cardAnimationSet.addAnimation(fadeOut);

        cardAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                menuCardView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // The same hold is needed on the card itself, which pushDownMenuCard had also shrunk.
        if(isPressedDown) {

            ScaleAnimation scaleDown = new ScaleAnimation(
                    menuPressDownScale, menuPressDownScale,
                    menuPressDownScale, menuPressDownScale,
                    Animation.RELATIVE_TO_SELF,0.5f,
                    Animation.RELATIVE_TO_SELF,0.5f);

            scaleDown.setDuration(0);
            scaleDown.setFillAfter(true);

            cardAnimationSet.addAnimation(scaleDown);
        }

        menuCardView.startAnimation(cardAnimationSet);
    }

    /**
     * Shrinks the card to menuPressDownScale about its center. The shadow slides from its offset
     * to zero while shrinking too, so the card looks pressed flat onto its shadow. The shadow's
     * set shares one interpolator between its scale and translation so they move in step.
     */
    private void pushDownMenuCard(View menuCardView, View menuShadowView) {

        ScaleAnimation animation = new ScaleAnimation(
                1.0f, menuPressDownScale,
                1.0f, menuPressDownScale,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);

        animation.setDuration(menuPressDuration);
        animation.setFillAfter(true);
        menuCardView.startAnimation(animation);

        AnimationSet animationSet = new AnimationSet(true);

        animation = new ScaleAnimation(
                1.0f, menuPressDownScale,
                1.0f, menuPressDownScale,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);

        animation.setDuration(menuPressDuration);
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);

        // From the offset to 0 on both axes: the shadow moves under the card, for example from 50
        // px right and down to directly behind it.
        TranslateAnimation translate = new TranslateAnimation(menuShadowOffset, 0, menuShadowOffset, 0);
        translate.setDuration(menuPressDuration);
        translate.setFillAfter(true);

        animationSet.addAnimation(translate);
        animationSet.setFillAfter(true);

        menuShadowView.startAnimation(animationSet);
    }

    /**
     * Exact reverse of pushDownMenuCard: grows the card and shadow back to 1.0 and moves the
     * shadow out to the offset again, leaving both where animateMenuCardAppear leaves them.
     */
    private void popUpMenuCard(View menuCardView, View menuShadowView) {

        ScaleAnimation animation = new ScaleAnimation(
                menuPressDownScale, 1.0f,
                menuPressDownScale, 1.0f,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);

        animation.setDuration(menuPressDuration);
        animation.setFillAfter(true);
        menuCardView.startAnimation(animation);

        AnimationSet animationSet = new AnimationSet(true);

        animation = new ScaleAnimation(
                menuPressDownScale, 1.0f,
                menuPressDownScale, 1.0f,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);

        animation.setDuration(menuPressDuration);
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);

        TranslateAnimation translate = new TranslateAnimation(0.0f, menuShadowOffset, 0.0f, menuShadowOffset);
        translate.setDuration(menuPressDuration);
        translate.setFillAfter(true);

        animationSet.addAnimation(translate);
        animationSet.setFillAfter(true);

        menuShadowView.startAnimation(animationSet);
    }

    /**
     * Lists every main-menu button. A new main-menu button must be added here to be disabled while
     * a child card is open or while the menu is leaving.
     */
    private void SetMainMenuButtonsEnabled(boolean isEnabled) {
        findViewById(R.id.startAGameButton).setEnabled(isEnabled);
        findViewById(R.id.rivalryScoreboardButton).setEnabled(isEnabled);
        findViewById(R.id.settingsButton).setEnabled(isEnabled);
        findViewById(R.id.discardAnalyzerButton).setEnabled(isEnabled);
    }

    /**
     * Back closes the topmost open card and consumes the key. If no closeable card is open, the
     * key falls through to the default handling. The menu key opens a closeable main menu if one
     * is not already showing, and is consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if(isStartGameSelectNamesVisible) {
                startGameSelectNamesCloseButtonClick(null);
                return true;
            }

            if(isStartGameSelectNumberOfPlayersVisible) {
                startGameSelectNumberOfPlayersCloseButtonClick(null);
                return true;
            }

            if(isRivalrySelectNamesVisible) {
                rivalrySelectNamesCloseButtonClick(null);
                return true;
            }

            if(isRivalrySelectNumberVisible) {
                rivalrySelectNumberCloseButtonClick(null);
                return true;
            }

            if(isRivalryEditVisible) {
                rivalryEditViewCloseButtonClick(null);
                return true;
            }

            if(isRivalryStartOrEditVisible) {
                rivalryStartOrEditViewCloseButtonClick(null);
                return true;
            }

            if(isRivalryScoreboardVisible) {
                rivalryScoreboardCloseButtonClick(null);
                return true;
            }

            if(isDiscardInDepthAnalysisVisible) {
                closeDiscardInDepthAnalysis(null);
                return true;
            }

            if(isAllPossibleDiscardsVisible) {
                allPossibleDiscardsCloseButtonClick(null);
                return true;
            }

            if(isMenuDiscardAnalyzerVisible) {
                discardAnalyzerCloseButtonClick(null);
                return true;
            }

            if(isMenuSettingsVisible) {
                settingsCloseButtonClick(null);
                return true;
            }

            // A main menu shown without a close button, as happens when no game exists, is not
            // dismissed by back.
            if(isMainMenuVisible && isMainMenuCloseButtonVisible) {
                HideMainMenu();
                return true;
            }
        }
        else if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            if(!isMainMenuVisible) {
                ShowMainMenu(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pushes the main menu down and opens the player-count card. The existing-rivalry section is
     * shown only when at least one rivalry exists, and its list is refreshed first.
     */
    public void startGameButtonClick(View view) {
        SetMainMenuButtonsEnabled(false);

        View menuShadowView = findViewById(R.id.menu_main_shadow);
        View menuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = true;
        pushDownMenuCard(menuView, menuShadowView);

        View startGameExistingRivalryLayout = findViewById(R.id.start_game_select_existing_rivalry_layout);
        ArrayList<Rivalry> rivalries = rivalryManager.GetRivalriesList();
        if(rivalries.size() > 0) {
            startGameRivalriesListViewAdapter.UpdateRivalriesList(rivalries);
            startGameExistingRivalryLayout.setVisibility(View.VISIBLE);
        }
        else {
            startGameExistingRivalryLayout.setVisibility(View.GONE);
        }

        View startGameMenuView = findViewById(R.id.menu_start_game_select_number_of_players);
        View startGameMenuShadowView = findViewById(R.id.menu_start_game_select_number_of_players_shadow);
        animateMenuCardAppear(startGameMenuView, startGameMenuShadowView);
        this.isStartGameSelectNumberOfPlayersVisible = true;
        // The new card starts unpressed so its own buttons respond.
        this.isStartGameSelectNumberOfPlayersPressedDown = false;
    }

    /**
     * Ignored while the names card covers this one. Otherwise it closes this card, re-enables the
     * main menu buttons and pops the main menu back up.
     */
    public void startGameSelectNumberOfPlayersCloseButtonClick(View view) {
        if(isStartGameSelectNumberOfPlayersPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_start_game_select_number_of_players);
        View menuShadowView = findViewById(R.id.menu_start_game_select_number_of_players_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isStartGameSelectNumberOfPlayersVisible = false;
        SetMainMenuButtonsEnabled(true);
        View mainMenuShadowView = findViewById(R.id.menu_main_shadow);
        View mainMenuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = false;
        popUpMenuCard(mainMenuView, mainMenuShadowView);
    }

    /**
     * Reloads the rivalries from the manager before the scoreboard appears, so counts changed
     * after a game show up.
     */
    public void rivalryScoreboardButtonClick(View view) {
        SetMainMenuButtonsEnabled(false);

        View menuShadowView = findViewById(R.id.menu_main_shadow);
        View menuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = true;
        pushDownMenuCard(menuView, menuShadowView);

        rivalriesListViewAdapter.UpdateRivalriesList(rivalryManager.GetRivalriesList());

        View rivalryMenuView = findViewById(R.id.menu_rivalry_scoreboard);
        View rivalryMenuShadowView = findViewById(R.id.menu_rivalry_scoreboard_shadow);
        animateMenuCardAppear(rivalryMenuView, rivalryMenuShadowView);
        this.isRivalryScoreboardVisible = true;
        this.isRivalryScoreboardPressedDown = false;
    }

    /**
     * Opens the discard analyzer over the pushed-down main menu. No pressed flag is kept for the
     * analyzer itself, because its children record their origin in the inDepthIsShownFrom fields
     * instead.
     */
    public void discardAnalyzerButtonClick(View view) {
        SetMainMenuButtonsEnabled(false);

        View menuShadowView = findViewById(R.id.menu_main_shadow);
        View menuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = true;
        pushDownMenuCard(menuView, menuShadowView);

        View menuDiscardAnalyzerView = findViewById(R.id.menu_discard_analyzer);
        View menuDiscardAnalyzerShadowView = findViewById(R.id.menu_discard_analyzer_shadow);
        animateMenuCardAppear(menuDiscardAnalyzerView, menuDiscardAnalyzerShadowView);
        this.isMenuDiscardAnalyzerVisible = true;
    }

    public void settingsButtonClick(View view) {
        // Returns early if another child has already pressed the main menu down.
        if(isMainMenuPressedDown) {
            return;
        }
        SetMainMenuButtonsEnabled(false);

        View menuShadowView = findViewById(R.id.menu_main_shadow);
        View menuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = true;
        pushDownMenuCard(menuView, menuShadowView);

        View menuSettingsView = findViewById(R.id.menu_settings);
        View menuSettingsShadowView = findViewById(R.id.menu_settings_shadow);
        animateMenuCardAppear(menuSettingsView, menuSettingsShadowView);
        this.isMenuSettingsVisible = true;
    }

    /**
     * Ignored while a child of the scoreboard is open. Otherwise it closes the scoreboard and
     * restores the main menu.
     */
    public void rivalryScoreboardCloseButtonClick(View view) {
        if(isRivalryScoreboardPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_rivalry_scoreboard);
        View menuShadowView = findViewById(R.id.menu_rivalry_scoreboard_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isRivalryScoreboardVisible = false;
        SetMainMenuButtonsEnabled(true);
        View mainMenuShadowView = findViewById(R.id.menu_main_shadow);
        View mainMenuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = false;
        popUpMenuCard(mainMenuView, mainMenuShadowView);
    }

    /**
     * Closes the analyzer and restores the main menu. Unlike the other closers, it has no
     * pressed-flag guard.
     */
    public void discardAnalyzerCloseButtonClick(View view) {
        View menuView = findViewById(R.id.menu_discard_analyzer);
        View menuShadowView = findViewById(R.id.menu_discard_analyzer_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isMenuDiscardAnalyzerVisible = false;
        SetMainMenuButtonsEnabled(true);
        View mainMenuShadowView = findViewById(R.id.menu_main_shadow);
        View mainMenuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = false;
        popUpMenuCard(mainMenuView, mainMenuShadowView);
    }

    /**
     * Pops up whichever card opened the in-depth view, as recorded by the two origin flags. The
     * show methods set exactly one of them each time.
     */
    public void closeDiscardInDepthAnalysis(View view) {
        View menuView = findViewById(R.id.menu_discard_in_depth_analysis);
        View menuShadowView = findViewById(R.id.menu_discard_in_depth_analysis_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isDiscardInDepthAnalysisVisible = false;

        if(inDepthIsShownFromAllPossibleDiscardsView) {
            View allPossibleDiscardsView = findViewById(R.id.menu_all_possible_discards);
            View allPossibleDiscardsShadowView = findViewById(R.id.menu_all_possible_discards_shadow);
            popUpMenuCard(allPossibleDiscardsView, allPossibleDiscardsShadowView);
        }
        else if(inDepthIsShownFromDiscardAnalyzerView) {
            View menuDiscardAnalyzer = findViewById(R.id.menu_discard_analyzer);
            View menuDiscardAnalyzerShadow = findViewById(R.id.menu_discard_analyzer_shadow);
            popUpMenuCard(menuDiscardAnalyzer, menuDiscardAnalyzerShadow);
        }
    }

    public void settingsCloseButtonClick(View view) {
        View menuSettingsView = findViewById(R.id.menu_settings);
        View menuSettingsShadowView = findViewById(R.id.menu_settings_shadow);
        animateMenuCardDisappear(menuSettingsView, menuSettingsShadowView, false);
        this.isMenuSettingsVisible = false;
        SetMainMenuButtonsEnabled(true);
        View mainMenuShadowView = findViewById(R.id.menu_main_shadow);
        View mainMenuView = findViewById(R.id.menu_main);
        isMainMenuPressedDown = false;
        popUpMenuCard(mainMenuView, mainMenuShadowView);
    }

    /**
     * Each color button applies its index immediately and saves it. The index picks both the
     * highlighted swatch and the board image in SetBoardColor.
     */
    public void settingsBoardColorWoodClick(View view) {
        SetBoardColor(0);
        SaveBoardColor(0);
    }

    public void settingsBoardColorDarkWoodClick(View view) {
        SetBoardColor(1);
        SaveBoardColor(1);
    }

    public void settingsBoardColorGrayClick(View view) {
        SetBoardColor(2);
        SaveBoardColor(2);
    }

    public void settingsBoardColorGreenClick(View view) {
        SetBoardColor(3);
        SaveBoardColor(3);
    }

    public void settingsBoardColorBlackClick(View view) {
        SetBoardColor(4);
        SaveBoardColor(4);
    }

    /**
     * Gives the chosen swatch a translucent white background and turns every other swatch black,
     * then swaps the board image. An index outside 0 to 4 blackens all swatches and leaves the
     * image unchanged, but is still stored in settingBoardColor.
     */
    private void SetBoardColor(int boardColor) {

        RelativeLayout highlightWood = ((RelativeLayout)findViewById(R.id.board_color_highlight_wood));
        // argb(170, 255, 255, 255) is white at about two-thirds opacity, since 170 of 255 is
        // roughly 67 percent.
        highlightWood.setBackgroundColor(boardColor == 0 ? Color.argb(170, 255, 255, 255) : Color.BLACK);

        RelativeLayout highlightDarkWood = ((RelativeLayout)findViewById(R.id.board_color_highlight_dark_wood));
        highlightDarkWood.setBackgroundColor(boardColor == 1 ? Color.argb(170, 255, 255, 255) : Color.BLACK);

        RelativeLayout highlightGray = ((RelativeLayout)findViewById(R.id.board_color_highlight_gray));
        highlightGray.setBackgroundColor(boardColor == 2 ? Color.argb(170, 255, 255, 255) : Color.BLACK);

        RelativeLayout highlightGreen = ((RelativeLayout)findViewById(R.id.board_color_highlight_green));
        highlightGreen.setBackgroundColor(boardColor == 3 ? Color.argb(170, 255, 255, 255) : Color.BLACK);

        RelativeLayout highlightBlack = ((RelativeLayout)findViewById(R.id.board_color_highlight_black));
        highlightBlack.setBackgroundColor(boardColor == 4 ? Color.argb(170, 255, 255, 255) : Color.BLACK);

        final ImageView boardBackgroundImageView = ((ImageView)findViewById(R.id.board_background_image_view));
        switch(boardColor) {
            case 0:
                boardBackgroundImageView.setImageResource(R.drawable.board_wood);
                break;

            case 1:
                boardBackgroundImageView.setImageResource(R.drawable.board_wood_dark);
                break;

            case 2:
                boardBackgroundImageView.setImageResource(R.drawable.board_wood_gray);
                break;

            case 3:
                boardBackgroundImageView.setImageResource(R.drawable.board_green);
                break;

            case 4:
                boardBackgroundImageView.setImageResource(R.drawable.board_black);
                break;
        }



        settingBoardColor = boardColor;
    }

    /**
     * Stores the index as a decimal string, for example 3 as "3", which onCreate later reads back
     * with Integer.parseInt.
     */
    private void SaveBoardColor(int boardColor) {
        if(m_settingsDatabase == null) {
            m_settingsDatabase = new SettingsDatabase(this);
        }
        m_settingsDatabase.open();
        m_settingsDatabase.putSetting("boardcolor", String.format("%d", boardColor));
        m_settingsDatabase.close();
    }

    /**
     * Pushes the analyzer card down and fills the all-discards card with the given hand before
     * animating it in, so its content is in place before it appears.
     */
    public void showAllPossibleDiscardsFromDiscardAnalyzer(ArrayList<Card> playerHand, boolean isTwoDealer) {
        View menuDiscardAnalyzerView = findViewById(R.id.menu_discard_analyzer);
        View menuDiscardAnalyzerShadowView = findViewById(R.id.menu_discard_analyzer_shadow);
        pushDownMenuCard(menuDiscardAnalyzerView, menuDiscardAnalyzerShadowView);

        View allPossibleDiscardsView = findViewById(R.id.menu_all_possible_discards);
        View allPossibleDiscardsShadowView = findViewById(R.id.menu_all_possible_discards_shadow);

        ((AllPossibleDiscardsView) allPossibleDiscardsView).PrepareForDisplay(getApplicationContext(), playerHand, isTwoDealer, null);

        animateMenuCardAppear(allPossibleDiscardsView, allPossibleDiscardsShadowView);
        isAllPossibleDiscardsVisible = true;
    }

    /**
     * Closes the all-discards card and pops the analyzer card back up, the card that
     * showAllPossibleDiscardsFromDiscardAnalyzer pushed down.
     */
    public void allPossibleDiscardsCloseButtonClick(View view) {
        View allPossibleDiscardsView = findViewById(R.id.menu_all_possible_discards);
        View allPossibleDiscardsShadowView = findViewById(R.id.menu_all_possible_discards_shadow);
        animateMenuCardDisappear(allPossibleDiscardsView, allPossibleDiscardsShadowView, false);
        this.isAllPossibleDiscardsVisible = false;

        View menuDiscardAnalyzerView = findViewById(R.id.menu_discard_analyzer);
        View menuDiscardAnalyzerShadowView = findViewById(R.id.menu_discard_analyzer_shadow);
        popUpMenuCard(menuDiscardAnalyzerView, menuDiscardAnalyzerShadowView);
    }

    /**
     * Record which card opened the in-depth analysis, so closeDiscardInDepthAnalysis pops up the
     * correct card. Both are false before the first in-depth view is shown.
     */
    boolean inDepthIsShownFromAllPossibleDiscardsView = false;
    boolean inDepthIsShownFromDiscardAnalyzerView = false;

    /**
     * Pushes down the all-discards card, prepares the in-depth view with the chosen option,
     * animates it in, and marks the all-discards card as its origin.
     */
    public void showInDepthAnalysisViewFromAllPossibleDiscardsView(DiscardOptionViewModel discardOptionViewModel) {

        View allPossibleDiscardsView = findViewById(R.id.menu_all_possible_discards);
        View allPossibleDiscardsShadowView = findViewById(R.id.menu_all_possible_discards_shadow);
        pushDownMenuCard(allPossibleDiscardsView, allPossibleDiscardsShadowView);

        DiscardInDepthAnalysisView view = (DiscardInDepthAnalysisView)findViewById(R.id.menu_discard_in_depth_analysis);
        view.PrepareForDisplay(discardOptionViewModel);

        View discardInDepthAnalysisViewShadowView = findViewById(R.id.menu_discard_in_depth_analysis_shadow);
        animateMenuCardAppear(view, discardInDepthAnalysisViewShadowView);
        isDiscardInDepthAnalysisVisible = true;

        inDepthIsShownFromAllPossibleDiscardsView = true;
        inDepthIsShownFromDiscardAnalyzerView = false;
    }

    /**
     * Same as the method above, but pushes down the analyzer card and marks the analyzer as the
     * origin.
     */
    public void showInDepthAnalysisViewFromDiscardAnalyzerView(DiscardOptionViewModel discardOptionViewModel) {

        View menuDiscardAnalyzerView = findViewById(R.id.menu_discard_analyzer);
        View menuDiscardAnalyzerShadowView = findViewById(R.id.menu_discard_analyzer_shadow);
        pushDownMenuCard(menuDiscardAnalyzerView, menuDiscardAnalyzerShadowView);

        DiscardInDepthAnalysisView view = (DiscardInDepthAnalysisView)findViewById(R.id.menu_discard_in_depth_analysis);
        view.PrepareForDisplay(discardOptionViewModel);

        View discardInDepthAnalysisViewShadowView = findViewById(R.id.menu_discard_in_depth_analysis_shadow);
        animateMenuCardAppear(view, discardInDepthAnalysisViewShadowView);
        isDiscardInDepthAnalysisVisible = true;

        inDepthIsShownFromAllPossibleDiscardsView = false;
        inDepthIsShownFromDiscardAnalyzerView = true;
    }

    /**
     * Ignored while another child covers the scoreboard. Setting the pressed flag blocks the
     * scoreboard's close button, row taps and this button until the number card closes.
     */
    public void rivalryScoreboardCreateNewButtonClick(View view) {
        if(isRivalryScoreboardPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_rivalry_scoreboard);
        View menuShadowView = findViewById(R.id.menu_rivalry_scoreboard_shadow);
        pushDownMenuCard(menuView, menuShadowView);
        isRivalryScoreboardPressedDown = true;

        View newRivalryView = findViewById(R.id.menu_rivalry_select_number_players);
        View newRivalryShadowView = findViewById(R.id.menu_rivalry_select_number_players_shadow);
        animateMenuCardAppear(newRivalryView, newRivalryShadowView);
        this.isRivalrySelectNumberVisible = true;
    }


    /**
     * Ignored while the names card is open. On close it pops the scoreboard up and unpresses it,
     * so its controls work again.
     */
    public void rivalrySelectNumberCloseButtonClick(View view) {
        if(isRivalrySelectNumberPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_rivalry_select_number_players);
        View menuShadowView = findViewById(R.id.menu_rivalry_select_number_players_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isRivalrySelectNumberVisible = false;

        View rivalryView = findViewById(R.id.menu_rivalry_scoreboard);
        View rivalryShadowView = findViewById(R.id.menu_rivalry_scoreboard_shadow);
        popUpMenuCard(rivalryView, rivalryShadowView);
        isRivalryScoreboardPressedDown = false;
    }

    /**
     * Both count buttons share the pressed guard, so a second tap during the transition cannot
     * open the names card twice.
     */
    public void rivalrySelectNumber2ButtonClick(View view) {
        if(isRivalrySelectNumberPressedDown) {
            return;
        }
        showRivalrySelectNamesView(false);
    }

    public void rivalrySelectNumber3ButtonClick(View view) {
        if(isRivalrySelectNumberPressedDown) {
            return;
        }
        showRivalrySelectNamesView(true);
    }

    /**
     * For two players, the third name row is INVISIBLE rather than GONE, so it keeps its space and
     * the card's size. The second field's keyboard action becomes Next for three players, moving
     * focus to the third field, or Go for two, submitting directly.
     */
    private void showRivalrySelectNamesView(boolean is3Way) {

        this.isCreating3PersonRivalry = is3Way;

        View menuView = findViewById(R.id.menu_rivalry_select_number_players);
        View menuShadowView = findViewById(R.id.menu_rivalry_select_number_players_shadow);
        pushDownMenuCard(menuView, menuShadowView);
        isRivalrySelectNumberPressedDown = true;

        // Set up the rivalry select names view
        View rivalryMenuView = findViewById(R.id.menu_rivalry_select_names);
        View rivalryMenuShadowView = findViewById(R.id.menu_rivalry_select_names_players_shadow);

        View p3NameContainer = findViewById(R.id.menu_rivalry_select_names_player3);
        p3NameContainer.setVisibility(is3Way ? View.VISIBLE : View.INVISIBLE);

        EditText p2NameEditText = (EditText)findViewById(R.id.menu_rivalry_select_names_player2_edit_text);
        p2NameEditText.setImeOptions(isCreating3PersonRivalry ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_GO);
        if(isCreating3PersonRivalry) {
            p2NameEditText.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
        }
        else {
            p2NameEditText.setImeActionLabel("Go", EditorInfo.IME_ACTION_GO);
        }

        animateMenuCardAppear(rivalryMenuView, rivalryMenuShadowView);
        this.isRivalrySelectNamesVisible = true;
    }

    /**
     * Hides any keyboard a name field opened, closes the names card, then unpresses the number
     * card so it can be closed next.
     */
    public void rivalrySelectNamesCloseButtonClick(View view) {
        View menuView = findViewById(R.id.menu_rivalry_select_names);
        View menuShadowView = findViewById(R.id.menu_rivalry_select_names_players_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isRivalrySelectNamesVisible = false;
        hideSoftKeyboard(this, menuView);
        View rivalryView = findViewById(R.id.menu_rivalry_select_number_players);
        View rivalryShadowView = findViewById(R.id.menu_rivalry_select_number_players_shadow);
        popUpMenuCard(rivalryView, rivalryShadowView);
        isRivalrySelectNumberPressedDown = false;
    }

    /**
     * Only the passed view's window token is used, so callers can pass the card rather than the
     * field that has focus.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm= (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Requires a non-empty name for each player in use; the third field is ignored for two-player
     * rivalries. Empty names bring up a dialog and leave the cards open. A null from
     * CreateNewRivalry shows the already-exists dialog, then runs the same closing steps as a
     * success.
     */
    public void createRivalryButtonClick(View view) {

        hideSoftKeyboard(this, findViewById(R.id.menu_rivalry_select_names));

        EditText p1EditText = (EditText)findViewById(R.id.menu_rivalry_select_names_player1_edit_text);
        EditText p2EditText = (EditText)findViewById(R.id.menu_rivalry_select_names_player2_edit_text);
        EditText p3EditText = (EditText)findViewById(R.id.menu_rivalry_select_names_player3_edit_text);

        String p1Name = p1EditText.getText().toString();
        String p2Name = p2EditText.getText().toString();
        String p3Name = p3EditText.getText().toString();

        if(    (isCreating3PersonRivalry && (p1Name.length() == 0 || p2Name.length() == 0 || p3Name.length() == 0))
                || (!isCreating3PersonRivalry && (p1Name.length() == 0 || p2Name.length() == 0)) ) {

            new AlertDialog.Builder(this)
                    .setTitle("Empty Player Name")
                    .setMessage("You must enter a name for each player to create a rivalry")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        Rivalry newRivalry = isCreating3PersonRivalry ? rivalryManager.CreateNewRivalry(p1Name, p2Name, p3Name) : rivalryManager.CreateNewRivalry(p1Name, p2Name);
        if(newRivalry == null) {

            new AlertDialog.Builder(this)
                    .setTitle("Rivalry Already Exists")
                    .setMessage("This rivalry has already been created.  There is no need to create it again.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // Closing the names card before the number card clears each pressed flag in turn, so
        // neither close is ignored and the scoreboard ends up popped up.
        rivalrySelectNamesCloseButtonClick(null);
        rivalrySelectNumberCloseButtonClick(null);
        rivalriesListViewAdapter.UpdateRivalriesList(rivalryManager.GetRivalriesList());
    }

    /**
     * The rivalry last tapped on the scoreboard. The start, edit, win-count and delete handlers
     * all act on it.
     */
    private Rivalry currentRivalryToEdit;

    /**
     * Ignored while the scoreboard is covered. The title puts each name and each "vs" on its own
     * line, for example three lines for A, vs, B in a two-player rivalry.
     */
    private void OnRivalryTapped(Rivalry rivalry) {

        if(isRivalryScoreboardPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_rivalry_scoreboard);
        View menuShadowView = findViewById(R.id.menu_rivalry_scoreboard_shadow);
        pushDownMenuCard(menuView, menuShadowView);
        isRivalryScoreboardPressedDown = true;

        this.currentRivalryToEdit = rivalry;
        TextView titleTextView = (TextView) findViewById(R.id.menu_rivalry_start_or_edit_title);

        if(rivalry.IsThreePlayers) {
            titleTextView.setText(String.format("%s\nvs\n%s\nvs\n%s", rivalry.Player1, rivalry.Player2, rivalry.Player3));
        }
        else {
            titleTextView.setText(String.format("%s\nvs\n%s", rivalry.Player1, rivalry.Player2));
        }

        View startOrEditView = findViewById(R.id.menu_rivalry_start_or_edit_view);
        View startOrEditShadowView = findViewById(R.id.menu_rivalry_start_or_edit_shadow);
        animateMenuCardAppear(startOrEditView, startOrEditShadowView);
        this.isRivalryStartOrEditVisible = true;
    }

    /**
     * Ignored while the edit card is open. Otherwise it closes this card and unpresses the
     * scoreboard.
     */
    public void rivalryStartOrEditViewCloseButtonClick(View view) {
        if(isRivalryStartOrEditPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_rivalry_start_or_edit_view);
        View menuShadowView = findViewById(R.id.menu_rivalry_start_or_edit_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isRivalryStartOrEditVisible = false;
        View rivalryView = findViewById(R.id.menu_rivalry_scoreboard);
        View rivalryShadowView = findViewById(R.id.menu_rivalry_scoreboard_shadow);
        popUpMenuCard(rivalryView, rivalryShadowView);
        isRivalryScoreboardPressedDown = false;
    }

    /**
     * Closes start-or-edit, the scoreboard and the main menu in that order, so each close finds
     * its own pressed flag already cleared. For two-player rivalries Player3 is passed along, but
     * StartGameWith ignores it.
     */
    public void rivalryStartRivalryGameButtonClick(View view) {

        rivalryStartOrEditViewCloseButtonClick(null);
        rivalryScoreboardCloseButtonClick(null);
        HideMainMenu();

        StartGameWith(currentRivalryToEdit.IsThreePlayers, currentRivalryToEdit.Player1, currentRivalryToEdit.Player2, currentRivalryToEdit.Player3);
    }

    /**
     * Fills the edit card from currentRivalryToEdit before it appears. For two-player rivalries
     * the third player's line and name are hidden, and the title drops the third name.
     */
    public void rivalryEditRivalryButtonClick(View view) {
        if(isRivalryStartOrEditPressedDown) {
            return;
        }
        View menuView = findViewById(R.id.menu_rivalry_start_or_edit_view);
        View menuShadowView = findViewById(R.id.menu_rivalry_start_or_edit_shadow);
        pushDownMenuCard(menuView, menuShadowView);
        isRivalryStartOrEditPressedDown = true;

        // Set up the rivalry edit view
        TextView titleTextView = (TextView) findViewById(R.id.menu_rivalry_edit_title);
        View player3Line = findViewById(R.id.men_rivalry_edit_player3_line);

        TextView player1 = (TextView)findViewById(R.id.menu_rivalry_edit_player1);
        player1.setText(currentRivalryToEdit.Player1);
        TextView player1Wins = (TextView)findViewById(R.id.rivalry_edit_player1_wins);
        player1Wins.setText(String.format("%d", currentRivalryToEdit.Player1Wins));

        TextView player2 = (TextView)findViewById(R.id.menu_rivalry_edit_player2);
        player2.setText(currentRivalryToEdit.Player2);
        TextView player2Wins = (TextView)findViewById(R.id.rivalry_edit_player2_wins);
        player2Wins.setText(String.format("%d", currentRivalryToEdit.Player2Wins));

        TextView player3 = (TextView)findViewById(R.id.menu_rivalry_edit_player3);
        TextView player3Wins = (TextView)findViewById(R.id.rivalry_edit_player3_wins);

        if(currentRivalryToEdit.IsThreePlayers) {
            titleTextView.setText(String.format("%s vs %s vs %s", currentRivalryToEdit.Player1, currentRivalryToEdit.Player2, currentRivalryToEdit.Player3));
            player3Line.setVisibility(View.VISIBLE);

            player3.setText(currentRivalryToEdit.Player3);
            player3Wins.setText(String.format("%d", currentRivalryToEdit.Player3Wins));
            player3.setVisibility(View.VISIBLE);
        }
        else {
            titleTextView.setText(String.format("%s vs %s", currentRivalryToEdit.Player1, currentRivalryToEdit.Player2));
            player3Line.setVisibility(View.GONE);

            player3.setVisibility(View.GONE);
        }

        View rivalryMenuView = findViewById(R.id.menu_rivalry_edit_wins);
        View rivalryMenuShadowView = findViewById(R.id.menu_rivalry_edit_wins_shadow);
        animateMenuCardAppear(rivalryMenuView, rivalryMenuShadowView);
        this.isRivalryEditVisible = true;
    }

    /**
     * Wins stop at zero. The count is redisplayed and saved on every tap, so each change is stored
     * immediately.
     */
    public void OnRivalryEditPlayer1Decrement(View view) {
        if(currentRivalryToEdit.Player1Wins > 0) {
            currentRivalryToEdit.Player1Wins--;
        }
        TextView player1Wins = (TextView)findViewById(R.id.rivalry_edit_player1_wins);
        player1Wins.setText(String.format("%d", currentRivalryToEdit.Player1Wins));

        rivalryManager.SaveRivalries();
    }

    /**
     * Raises the count with no upper limit, then shows and saves it.
     */
    public void OnRivalryEditPlayer1Increment(View view) {
        currentRivalryToEdit.Player1Wins++;
        TextView player1Wins = (TextView)findViewById(R.id.rivalry_edit_player1_wins);
        player1Wins.setText(String.format("%d", currentRivalryToEdit.Player1Wins));

        rivalryManager.SaveRivalries();
    }

    public void OnRivalryEditPlayer2Decrement(View view) {
        if(currentRivalryToEdit.Player2Wins > 0) {
            currentRivalryToEdit.Player2Wins--;
        }
        TextView player2Wins = (TextView)findViewById(R.id.rivalry_edit_player2_wins);
        player2Wins.setText(String.format("%d", currentRivalryToEdit.Player2Wins));

        rivalryManager.SaveRivalries();
    }

    public void OnRivalryEditPlayer2Increment(View view) {
        currentRivalryToEdit.Player2Wins++;
        TextView player2Wins = (TextView)findViewById(R.id.rivalry_edit_player2_wins);
        player2Wins.setText(String.format("%d", currentRivalryToEdit.Player2Wins));

        rivalryManager.SaveRivalries();
    }

    public void OnRivalryEditPlayer3Decrement(View view) {
        if(currentRivalryToEdit.Player3Wins > 0) {
            currentRivalryToEdit.Player3Wins--;
        }
        TextView player3Wins = (TextView)findViewById(R.id.rivalry_edit_player3_wins);
        player3Wins.setText(String.format("%d", currentRivalryToEdit.Player3Wins));

        rivalryManager.SaveRivalries();
    }

    public void OnRivalryEditPlayer3Increment(View view) {
        currentRivalryToEdit.Player3Wins++;
        TextView player3Wins = (TextView)findViewById(R.id.rivalry_edit_player3_wins);
        player3Wins.setText(String.format("%d", currentRivalryToEdit.Player3Wins));

        rivalryManager.SaveRivalries();
    }

    /**
     * Refreshes the list, then closes the edit card before the start-or-edit card, so the
     * scoreboard pops back up without the deleted rivalry.
     */
    public void OnRivalryDeleteClicked(View view) {
        rivalryManager.DeleteRivalry(currentRivalryToEdit);
        rivalriesListViewAdapter.UpdateRivalriesList(rivalryManager.GetRivalriesList());
        rivalryEditViewCloseButtonClick(null);
        rivalryStartOrEditViewCloseButtonClick(null);
    }

    /**
     * Refreshes the scoreboard list on close, so changed win counts are visible when the user
     * returns to it.
     */
    public void rivalryEditViewCloseButtonClick(View view) {
        View menuView = findViewById(R.id.menu_rivalry_edit_wins);
        View menuShadowView = findViewById(R.id.menu_rivalry_edit_wins_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isRivalryEditVisible = false;
        View rivalryView = findViewById(R.id.menu_rivalry_start_or_edit_view);
        View rivalryShadowView = findViewById(R.id.menu_rivalry_start_or_edit_shadow);
        popUpMenuCard(rivalryView, rivalryShadowView);
        isRivalryStartOrEditPressedDown = false;
        rivalriesListViewAdapter.UpdateRivalriesList(rivalryManager.GetRivalriesList());
    }

    /**
     * Ignored while the names card is open. The flag is set before the names card is shown,
     * because startGameEnterNamesStartGameButtonClick reads it later.
     */
    public void startGameSelectNumber2ButtonClick(View view) {
        if(isStartGameSelectNumberOfPlayersPressedDown) {
            return;
        }
        isStartingThreePersonGame = false;
        showStartGameSelectNames(false);
    }

    public void startGameSelectNumber3ButtonClick(View view) {
        if(isStartGameSelectNumberOfPlayersPressedDown) {
            return;
        }
        isStartingThreePersonGame = true;
        showStartGameSelectNames(true);
    }

    /**
     * Mirrors showRivalrySelectNamesView for the start-game cards. The third row is hidden but
     * keeps its space for two players, and the second field's action is Next or Go to match the
     * player count.
     */
    private void showStartGameSelectNames(boolean is3Way) {

        View menuView = findViewById(R.id.menu_start_game_select_number_of_players);
        View menuShadowView = findViewById(R.id.menu_start_game_select_number_of_players_shadow);
        pushDownMenuCard(menuView, menuShadowView);
        isStartGameSelectNumberOfPlayersPressedDown = true;

        // Set up the start game select names view
        View startGameMenuView = findViewById(R.id.menu_start_game_select_names);
        View startGameMenuShadowView = findViewById(R.id.menu_start_game_select_names_shadow);

        View p3NameContainer = findViewById(R.id.menu_start_game_select_names_player3);
        p3NameContainer.setVisibility(is3Way ? View.VISIBLE : View.INVISIBLE);

        EditText p2NameEditText = (EditText)findViewById(R.id.menu_start_game_select_names_player2_edit_text);
        p2NameEditText.setImeOptions(is3Way ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_GO);

        if(is3Way) {
            p2NameEditText.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
        }
        else {
            p2NameEditText.setImeActionLabel("Go", EditorInfo.IME_ACTION_GO);
        }

        animateMenuCardAppear(startGameMenuView, startGameMenuShadowView);
        this.isStartGameSelectNamesVisible = true;
    }

    /**
     * Hides the keyboard, closes the names card and unpresses the number card, so the number
     * card's close and count buttons work again.
     */
    public void startGameSelectNamesCloseButtonClick(View view) {
        View menuView = findViewById(R.id.menu_start_game_select_names);
        View menuShadowView = findViewById(R.id.menu_start_game_select_names_shadow);
        animateMenuCardDisappear(menuView, menuShadowView, false);
        this.isStartGameSelectNamesVisible = false;
        hideSoftKeyboard(this, menuView);
        View startGameView = findViewById(R.id.menu_start_game_select_number_of_players);
        View startGameShadowView = findViewById(R.id.menu_start_game_select_number_of_players_shadow);
        popUpMenuCard(startGameView, startGameShadowView);
        isStartGameSelectNumberOfPlayersPressedDown = false;
    }

    /**
     * Reached only while no names card is open, so the number card's pressed flag is false and its
     * close is not ignored.
     */
    private void OnStartGameRivalryTapped(Rivalry rivalry) {
        startGameSelectNumberOfPlayersCloseButtonClick(null);
        HideMainMenu();
        StartGameWith(rivalry.IsThreePlayers, rivalry.Player1, rivalry.Player2, rivalry.Player3);
    }

    /**
     * Reads the names before closing the cards and accepts empty names. A game with an empty name
     * later skips the rivalry confirmation in DetectGameOver. The close order of names, number,
     * then main menu clears each pressed flag before the next close checks it.
     */
    public void startGameEnterNamesStartGameButtonClick(View view) {
        hideSoftKeyboard(this, findViewById(R.id.menu_start_game_select_names));

        EditText p1EditText = (EditText)findViewById(R.id.menu_start_game_select_names_player1_edit_text);
        EditText p2EditText = (EditText)findViewById(R.id.menu_start_game_select_names_player2_edit_text);
        EditText p3EditText = (EditText)findViewById(R.id.menu_start_game_select_names_player3_edit_text);

        String p1Name = p1EditText.getText().toString();
        String p2Name = p2EditText.getText().toString();
        String p3Name = p3EditText.getText().toString();

        startGameSelectNamesCloseButtonClick(null);
        startGameSelectNumberOfPlayersCloseButtonClick(null);
        HideMainMenu();
        StartGameWith(isStartingThreePersonGame, p1Name, p2Name, p3Name);
    }

    /**
     * Each player's two pegs start in holes 0 and 1, so UpdateGameScore gives a score of 0 from
     * the leading peg. The game is saved before it is loaded, so a new game persists even if the
     * app stops before the first move.
     */
    private void StartGameWith(boolean isThreePlayers, String p1Name, String p2Name, String p3Name) {
        currentGame = new Game();
        currentGame.IsThreePlayers = isThreePlayers;
        currentGame.Player1 = p1Name;
        currentGame.Player2 = p2Name;
        currentGame.RedPegIndex0 = 0;
        currentGame.RedPegIndex1 = 1;
        currentGame.BluePegIndex0 = 0;
        currentGame.BluePegIndex1 = 1;

        // Player 3's name and white pegs are set only for three players; a two-player game keeps
        // the defaults Game provides.
        if(isThreePlayers) {
            currentGame.Player3 = p3Name;
            currentGame.WhitePegIndex0 = 0;
            currentGame.WhitePegIndex1 = 1;
        }
        currentGame.SaveGame(this);
        LoadGame(currentGame);
    }

    /**
     * Places the pegs from the saved hole indexes and hides the white pegs for two players. It
     * then closes any game-over card, shows the scoreboard, and resets the redo stack and button
     * states.
     */
    private void LoadGame(Game game) {
        pegboardCanvasView.PositionPegsForPlayer(0, game.RedPegIndex0, game.RedPegIndex1);
        pegboardCanvasView.PositionPegsForPlayer(1, game.BluePegIndex0, game.BluePegIndex1);
        if(game.IsThreePlayers) {
            pegboardCanvasView.PositionPegsForPlayer(2, game.WhitePegIndex0, game.WhitePegIndex1);
        }
        else {
            pegboardCanvasView.whitePegsAreVisible = false;
        }
        CloseGameOverView();
        ShowScoreBoard();

        redoMoves.clear();
        UpdateUndoRedoButtonVisibilities();
        pegboardCanvasView.pegScoreView.CurrentQuadrant = 0;

        // For a game with no points, the first-move hint appears only when the stored counter is
        // exactly 0. The counter rises only with wins and becomes -1 once review requests stop, so
        // the hint shows until the first recorded win.
        if(game.Player1Score == 0 && game.Player2Score == 0 && game.Player3Score == 0) {

            SettingsDatabase settingsDatabase = new SettingsDatabase(this);
            settingsDatabase.open();
            int gamesUntilReviewRequest = Integer.parseInt(settingsDatabase.getSetting("gamesplayeduntilreviewrequest"));
            settingsDatabase.close();

            if(gamesUntilReviewRequest == 0) {
                pegboardCanvasView.ShowFirstMoveExplanation();
            }
        }
    }

    /**
     * Points the score board at currentGame, seeds its displayed scores from the game's scores,
     * makes it visible and redraws the canvas. It relies on currentGame being set, which
     * LoadGame's callers ensure.
     */
    private void ShowScoreBoard() {
        pegboardCanvasView.scoreBoardView.game = currentGame;
        pegboardCanvasView.scoreBoardView.currentDisplayedScorePlayer1 = currentGame.Player1Score;
        pegboardCanvasView.scoreBoardView.currentDisplayedScorePlayer2 = currentGame.Player2Score;
        pegboardCanvasView.scoreBoardView.currentDisplayedScorePlayer3 = currentGame.Player3Score;
        pegboardCanvasView.scoreBoardView.isVisible = true;
        pegboardCanvasView.invalidate();
    }

    /**
     * Returning false leaves the touch unconsumed while the main menu is up or no game exists.
     */
    private boolean handleTouch(View v, MotionEvent event) {

        if(isMainMenuVisible) {
            return false;
        }

        if(currentGame == null) {
            return false;
        }
        return pegboardCanvasView.handleTouch(v, event);
    }

    /**
     * A player's score is the hole index of their leading peg minus one, clamped to 0 through 121.
     * For example, pegs in holes 14 and 20 give 19, a peg in hole 0 gives 0, and a peg in hole 123
     * gives 121. Both raw hole indexes are stored too, so LoadGame can restore each peg.
     */
    public void UpdateGameScore() {
        if(currentGame == null) {
            return;
        }
        Peg redPeg = pegboardCanvasView.redPeg0.PegHoleIndex > pegboardCanvasView.redPeg1.PegHoleIndex ? pegboardCanvasView.redPeg0 : pegboardCanvasView.redPeg1;
        int p1Score = redPeg.PegHoleIndex - 1;
        if(p1Score < 0) {
            p1Score = 0;
        }
        else if(p1Score > 121) {
            p1Score = 121;
        }
        currentGame.Player1Score = p1Score;
        currentGame.RedPegIndex0 = pegboardCanvasView.redPeg0.PegHoleIndex;
        currentGame.RedPegIndex1 = pegboardCanvasView.redPeg1.PegHoleIndex;

        Peg bluePeg = pegboardCanvasView.bluePeg0.PegHoleIndex > pegboardCanvasView.bluePeg1.PegHoleIndex ? pegboardCanvasView.bluePeg0 : pegboardCanvasView.bluePeg1;
        int p2Score = bluePeg.PegHoleIndex - 1;
        if(p2Score < 0) {
            p2Score = 0;
        }
        else if(p2Score > 121) {
            p2Score = 121;
        }
        currentGame.Player2Score = p2Score;
        currentGame.BluePegIndex0 = pegboardCanvasView.bluePeg0.PegHoleIndex;
        currentGame.BluePegIndex1 = pegboardCanvasView.bluePeg1.PegHoleIndex;

        // The white pegs are read only in three-player games, so a two-player game's third score
        // stays as it was.
        if(currentGame.IsThreePlayers) {
            Peg whitePeg = pegboardCanvasView.whitePeg0.PegHoleIndex > pegboardCanvasView.whitePeg1.PegHoleIndex ? pegboardCanvasView.whitePeg0 : pegboardCanvasView.whitePeg1;
            int p3Score = whitePeg.PegHoleIndex - 1;
            if(p3Score < 0) {
                p3Score = 0;
            }
            else if(p3Score > 121) {
                p3Score = 121;
            }
            currentGame.Player3Score = p3Score;
            currentGame.WhitePegIndex0 = pegboardCanvasView.whitePeg0.PegHoleIndex;
            currentGame.WhitePegIndex1 = pegboardCanvasView.whitePeg1.PegHoleIndex;
        }
    }

    /**
     * A new move discards the redo history, since redoing an older move on top of it would no
     * longer match the board.
     */
    public void AddPegMoveToGame(PegMove pegMove) {
        currentGame.moves.add(pegMove);
        redoMoves.clear();
        UpdateUndoRedoButtonVisibilities();
    }

    /**
     * Takes the newest move off the game, pushes it onto the redo stack, and animates its peg from
     * EndIndex back to StartIndex at 20 ms per hole. For example, a move from hole 10 to 16 takes
     * 120 ms to undo. Scores are then recomputed from the pegs' hole indexes.
     */
    public void undoButtonClick(View view) {
        if(!undoButtonIsVisible) {
            return;
        }
        PegMove move = currentGame.moves.get(currentGame.moves.size() - 1);
        currentGame.moves.remove(move);
        redoMoves.add(move);
        Peg peg;
        // PegID 0 to 5 selects the red, blue and white pegs in pairs; any other ID falls through
        // to the second white peg.
        switch(move.PegID) {
            case 0: peg = pegboardCanvasView.redPeg0; break;
            case 1: peg = pegboardCanvasView.redPeg1; break;
            case 2: peg = pegboardCanvasView.bluePeg0; break;
            case 3: peg = pegboardCanvasView.bluePeg1; break;
            case 4: peg = pegboardCanvasView.whitePeg0; break;
            default: peg = pegboardCanvasView.whitePeg1; break;
        }
        long animationDuration = 20 * Math.abs(move.StartIndex - move.EndIndex);
        peg.AnimateToPegHole(move.EndIndex, move.StartIndex, pegboardCanvasView, animationDuration);
        pegboardCanvasView.invalidate();
        UpdateUndoRedoButtonVisibilities();
        UpdateGameScore();
    }

    /**
     * Mirror of undo: pops the newest undone move back onto the game's list and animates its peg
     * from StartIndex to EndIndex at the same 20 ms per hole.
     */
    public void redoButtonClick(View view) {

        if(!redoButtonIsVisible) {
            return;
        }
        PegMove move = redoMoves.get(redoMoves.size() - 1);
        redoMoves.remove(move);
        currentGame.moves.add(move);
        Peg peg;
        switch(move.PegID) {
            case 0: peg = pegboardCanvasView.redPeg0; break;
            case 1: peg = pegboardCanvasView.redPeg1; break;
            case 2: peg = pegboardCanvasView.bluePeg0; break;
            case 3: peg = pegboardCanvasView.bluePeg1; break;
            case 4: peg = pegboardCanvasView.whitePeg0; break;
            default: peg = pegboardCanvasView.whitePeg1; break;
        }
        long animationDuration = 20 * Math.abs(move.EndIndex - move.StartIndex);
        peg.AnimateToPegHole(move.StartIndex, move.EndIndex, pegboardCanvasView, animationDuration);
        pegboardCanvasView.invalidate();
        UpdateUndoRedoButtonVisibilities();
        UpdateGameScore();
    }

    /**
     * With no game both buttons hide; otherwise each button shows exactly when its list is
     * non-empty.
     */
    public void UpdateUndoRedoButtonVisibilities() {
        if(currentGame == null) {
            HideUndoButton();
            HideRedoButton();
            return;
        }

        if(currentGame.moves.size() > 0) {
            ShowUndoButton();
        }
        else {
            HideUndoButton();
        }

        if(redoMoves.size() > 0) {
            ShowRedoButton();
        }
        else {
            HideRedoButton();
        }
    }

    /**
     * The flag check stops repeated updates from replaying the fade. The button is enabled before
     * it fades in, so it responds right away.
     */
    private void ShowUndoButton() {
        if(undoButtonIsVisible) {
            return;
        }
        undoButtonIsVisible = true;
        ImageButton button = (ImageButton)findViewById(R.id.undo_button);
        button.setEnabled(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        final View undoItem = findViewById(R.id.navigation_bar_undo);
        undoItem.setVisibility(View.VISIBLE);
        undoItem.startAnimation(fadeIn);
    }

    /**
     * Disables the button at once, so a tap during the 300 ms fade does nothing. It sets INVISIBLE
     * rather than GONE at the end, so the navigation bar keeps its layout.
     */
    private void HideUndoButton() {
        if(!undoButtonIsVisible) {
            return;
        }
        undoButtonIsVisible = false;

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        final View undoItem = findViewById(R.id.navigation_bar_undo);
        ImageButton button = (ImageButton)findViewById(R.id.undo_button);
        button.setEnabled(false);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                undoItem.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        undoItem.startAnimation(fadeOut);
    }

    /**
     * Same as HideUndoButton for the redo button.
     */
    private void HideRedoButton() {
        if(!redoButtonIsVisible) {
            return;
        }
        redoButtonIsVisible = false;

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        final View redoItem = findViewById(R.id.navigation_bar_redo);
        ImageButton button = (ImageButton)findViewById(R.id.redo_button);
        button.setEnabled(false);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                redoItem.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        redoItem.startAnimation(fadeOut);
    }

    private void ShowRedoButton() {
        if(redoButtonIsVisible) {
            return;
        }
        redoButtonIsVisible = true;
        ImageButton button = (ImageButton)findViewById(R.id.redo_button);
        button.setEnabled(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        final View redoItem = findViewById(R.id.navigation_bar_redo);
        redoItem.setVisibility(View.VISIBLE);
        redoItem.startAnimation(fadeIn);
    }

    /**
     * Checks players 1, 2, then 3 for exactly 121 and stops at the first match; with no winner it
     * returns at once. When every player in use has a name, a dialog asks to confirm the winner or
     * undo the last move. Otherwise the game-over card appears without the rivalry section.
     */
    public void DetectGameOver() {
        if(currentGame == null) {
            return;
        }

        boolean hasAWinner = false;
        String winningPlayerName = "";

        if(currentGame.Player1Score == 121) {
            hasAWinner = true;
            // An empty name leaves winningPlayerName empty. That case does not reach the dialog,
            // because the dialog branch requires every name in use to be non-empty.
            winningPlayerName = currentGame.Player1.length() > 0 ? currentGame.Player1 : winningPlayerName;
        }
        else if(currentGame.Player2Score == 121) {
            hasAWinner = true;
            winningPlayerName = currentGame.Player2.length() > 0 ? currentGame.Player2 : winningPlayerName;
        }
        else if(currentGame.Player3Score == 121) {
            hasAWinner = true;
            winningPlayerName = currentGame.Player3.length() > 0 ? currentGame.Player3 : winningPlayerName;
        }

        if(hasAWinner == false) {
            return;
        }

        SettingsDatabase settingsDatabase = new SettingsDatabase(this);
        settingsDatabase.open();
        int gamesUntilReviewRequest = Integer.parseInt(settingsDatabase.getSetting("gamesplayeduntilreviewrequest"));
        // Each win raises the counter, so a stored 2 becomes 3. A negative value, as
        // DoNotAskForReviewAnymore leaves it, is not changed.
        if(gamesUntilReviewRequest >= 0) {
            gamesUntilReviewRequest++;
            settingsDatabase.putSetting("gamesplayeduntilreviewrequest", String.format("%d", gamesUntilReviewRequest));
        }
        settingsDatabase.close();

        if((currentGame.IsThreePlayers && currentGame.Player1.length() > 0 && currentGame.Player2.length() > 0 && currentGame.Player3.length() > 0)
                || (!currentGame.IsThreePlayers && currentGame.Player1.length() > 0 && currentGame.Player2.length() > 0)) {

            new AlertDialog.Builder(this)
                    .setTitle("Game Over!")
                    .setMessage(String.format("It looks like %s has won the game.  Confirm if this is correct to update the rivalry scoreboard.", winningPlayerName))
                    .setPositiveButton(String.format("Yes, %s won!", winningPlayerName), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ContinueGameOverUpdateRivalry();
                        }
                    })
                    .setNegativeButton("Undo last move", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Undo restores the peg's previous hole, so the score drops below 121
                            // and play can continue.
                            undoButtonClick(null);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
        else {
            findViewById(R.id.game_over_view_rivalry_scoreboard).setVisibility(View.GONE);
            ShowGameOverView();
        }
    }

    /**
     * Hides undo and redo, then credits the winner in the rivalry matching the game's players,
     * which the manager may create. It saves the rivalry and shows every player's win count on the
     * game-over card; a null rivalry hides that section instead. Finally it clears both the stored
     * and in-memory game, so onPause stops saving it and canvas touches are ignored until a new
     * game starts.
     */
    public void ContinueGameOverUpdateRivalry() {

        HideRedoButton();
        HideUndoButton();

        Rivalry rivalry = rivalryManager.GetOrCreateRivalryForGame(currentGame);
        if(rivalry == null) {
            findViewById(R.id.game_over_view_rivalry_scoreboard).setVisibility(View.GONE);
        }
        else {
            // Uses the same 1, 2, 3 order as DetectGameOver, so the credited player matches the
            // name the dialog showed.
            if(currentGame.Player1Score == 121) {
                rivalry.Player1Wins++;
            }
            else if(currentGame.Player2Score == 121) {
                rivalry.Player2Wins++;
            }
            else if(currentGame.Player3Score == 121) {
                rivalry.Player3Wins++;
            }

            rivalryManager.SaveRivalries();

            final TextView player1TextView = (TextView)findViewById(R.id.game_over_view_rivalry_scoreboard_player_1);
            player1TextView.setText(String.format("%s: %d", rivalry.Player1, rivalry.Player1Wins));
            player1TextView.setVisibility(View.VISIBLE);

            final TextView player2TextView = (TextView)findViewById(R.id.game_over_view_rivalry_scoreboard_player_2);
            player2TextView.setText(String.format("%s: %d", rivalry.Player2, rivalry.Player2Wins));
            player2TextView.setVisibility(View.VISIBLE);

            final TextView player3TextView = (TextView)findViewById(R.id.game_over_view_rivalry_scoreboard_player_3);
            if(rivalry.IsThreePlayers) {
                player3TextView.setText(String.format("%s: %d", rivalry.Player3, rivalry.Player3Wins));
                player3TextView.setVisibility(View.VISIBLE);
            }
            else {
                player3TextView.setVisibility(View.GONE);
            }
            findViewById(R.id.game_over_view_rivalry_scoreboard).setVisibility(View.VISIBLE);
        }

        ShowGameOverView();

        Game.ClearCurrentGame(getApplicationContext());
        currentGame = null;
    }



    /**
     * Guards ShowGameOverView and CloseGameOverView, so repeated calls do not replay the card
     * animations.
     */
    private boolean gameOverViewIsVisible = false;

    private void ShowGameOverView() {
        if(gameOverViewIsVisible) {
            return;
        }
        this.gameOverViewIsVisible = true;
        View gameOverView = findViewById(R.id.game_over_view);
        animateMenuCardAppear(gameOverView,gameOverShadowView);
    }

    /**
     * The review request appears once the win counter is positive and has reached the stored
     * threshold. For example, with a threshold of 3 it appears after the third recorded win and
     * after each later one until the user chooses Rate or No thanks. Otherwise the main menu
     * reopens.
     */
    public void gameOverViewCloseButtonClick(View view) {
        CloseGameOverView();

        SettingsDatabase settingsDatabase = new SettingsDatabase(this);
        settingsDatabase.open();
        int gamesUntilReviewRequest = Integer.parseInt(settingsDatabase.getSetting("gamesplayeduntilreviewrequest"));
        int gamesReviewRequestThreshold = Integer.parseInt(settingsDatabase.getSetting("gamesplayedreviewthresh"));
        settingsDatabase.close();
        if(gamesUntilReviewRequest > 0) {
            if(gamesUntilReviewRequest >= gamesReviewRequestThreshold) {
                ShowRequestForReview();
            }
            else {
                menuButtonClick(null);
            }
        }
        else {
            menuButtonClick(null);
        }
    }

    /**
     * Rate it now and No thanks both set the counter to -1, which stops the request. Remind me
     * later leaves the counter unchanged, so it stays at or above the threshold and the next
     * game-over close asks again.
     */
    private void ShowRequestForReview() {

        new AlertDialog.Builder(this)
                .setTitle("Please Review")
                .setMessage("Thanks for using Cribbage Pegboard! If you are enjoying it, please consider reviewing it in the app store.  I really appreciate your support!\n-Alex")
                .setPositiveButton("Rate it now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DoNotAskForReviewAnymore();
                        // Opens this app's store page by package name through ACTION_VIEW. On this
                        // path the main menu is not reopened.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DoNotAskForReviewAnymore();
                        menuButtonClick(null);
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        menuButtonClick(null);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Storing -1 stops the win counting in DetectGameOver, which requires a non-negative value. It
     * also stops the review prompt, which requires a positive one.
     */
    private void DoNotAskForReviewAnymore() {
        SettingsDatabase settingsDatabase = new SettingsDatabase(this);
        settingsDatabase.open();
        settingsDatabase.putSetting("gamesplayeduntilreviewrequest", "-1");
        settingsDatabase.close();
    }

    /**
     * Does nothing when the card is not shown, which lets LoadGame call it on every load.
     */
    private void CloseGameOverView() {
        if(!this.gameOverViewIsVisible) {
            return;
        }
        this.gameOverViewIsVisible = false;
        View gameOverView = findViewById(R.id.game_over_view);
        animateMenuCardDisappear(gameOverView,gameOverShadowView, false);
    }
}
