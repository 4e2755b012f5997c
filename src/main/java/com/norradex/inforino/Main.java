/*
 * Single activity that hosts every screen. onCreate registers itself in Share.main, shows the
 * start layout and runs the system Loader. Either OnSuccess or OnFail then calls init, which
 * switches to the main layout, binds the top buttons and installs the first screen from saved
 * preferences. Each later screen reports itself through setTitles and addHistory, which configure
 * the top-left, top-right, title and bottom controls. onClick and onKeyDown act on those controls,
 * using the flags setTitles leaves behind. Search and new-message intents arrive in onNewIntent
 * and open or refresh the matching screens.
 */
package com.norradex.inforino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norradex.inforino.ComplicatedWork.ExchangerClient;
import com.norradex.inforino.DataTypes.System;
import com.norradex.inforino.Params.params;
import com.norradex.inforino.privatezone.InforinoNewsChecker;
import com.norradex.inforino.privatezone.Login;
import com.norradex.inforino.privatezone.PrivateZone;
import com.norradex.inforino.views.BottomButtonsPanel;
import com.norradex.inforino.views.CountryTowns;
import com.norradex.inforino.views.HomeView;
import com.norradex.inforino.views.MyViewBase;
import com.norradex.inforino.views.MyViewBase.RefreshMode;
import com.norradex.inforino.views.ScreenFactory;
import com.norradex.inforino.views.ServicesNavigation;

public class Main extends Activity implements OnClickListener, ExchangerClient<System> {

    /**
     * Falls back to 0 when package info cannot be read, and is sent to the Loader as a decimal
     * string.
     */
    public int versionCode;

    public interface MainButtonCallback {
        void callback();
    }

    public interface OnSearchCallback {
        void OnSearch();
    }

    public LinearLayout mainLayout = null;
    public FrameLayout mainField = null;
    public Button mainTitleText = null;

    public LayoutInflater layoutInflater = null;

    History history = new History();
    MainButtonCallback mainButtonCallback = null;

    public Button topLeftButton;
    ImageButton top_right_button;
    /**
     * Set by setTitles when the current view shows the phone icon; onClick forwards right-button
     * presses to the view only while this is true.
     */
    boolean callButtonEnabled = false;
    /**
     * True while the top-left button shows the private-zone icon; onClick then opens login instead
     * of going back, and back keeps the button visible.
     */
    boolean privateZoneBnt = false;

    BottomButtonsPanel currentBottomButtons;
    private FrameLayout bottom_panel;

    /**
     * Request code compared in onActivityResult to route a picked image to the private-zone view.
     */
    public final int MAKE_NEW_AVATAR = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before anything else, because Params and ImageAsyncLoader reach resources,
        // preferences and the UI thread through Share.main.
        Share.main = this;

        setContentView(R.layout.start);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        UserLocator.StartPositionDetermination();

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("main","fail to get app version");
            versionCode = 0;
        }


        // If caching cannot be enabled the user only gets a toast; startup continues.
        if (!Cash.EnableCash()) {
            Toast.makeText(this, "Кеширование не поддерживается", Toast.LENGTH_LONG).show();
        }

        Log.d("main","starting loader...");
        // Runs the system request, padded to at least 4000 ms. The outcome arrives through
        // OnSuccess or OnFail.
        new ComplicatedWork<System>(new Loader(4000, Integer.toString(versionCode)), Main.this, null).execute();

    }

    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.main_activity_menu, menu);

        return true;
    }

    /**
     * Clears the view cache, the current view and history before finishing, so no screen survives
     * into a new launch.
     */
    public void closeApp() {

        Log.d("main","closing app...");
        ScreenFactory.Clear();
        MyViewBase.current_view = null;
        history.clear();
        this.finish();

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.mam_quit:

                closeApp();

                break;

            case R.id.mam_refresh:

                // Forces the current screen to reload, bypassing the cache; does nothing before
                // any screen is installed.
                if (MyViewBase.current_view != null) { ((MyViewBase) MyViewBase.current_view).update(RefreshMode.refreshNoCache); }

                break;

            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void onClick(View v) {

        switch(v.getId()) {
            // The same button means login or back, depending on privateZoneBnt as last set by
            // setTitles.
            case R.id.main_layout_top_left_button:

                if (privateZoneBnt) {

                    new Login(Login.Action.login);

                } else {

                    back();

                }

                break;

            case R.id.main_layout_main_title_button:

                if (mainButtonCallback != null) {  mainButtonCallback.callback(); }

                break;

            // Search wins over calling: a view implementing OnSearchCallback gets OnSearch even if
            // callButtonEnabled is still true. Otherwise the view must also be an OnClickListener,
            // since it is cast without a check.
            case R.id.main_layout_top_right_button:

                if (OnSearchCallback.class.isInstance(MyViewBase.current_view)) {

                    ((OnSearchCallback) MyViewBase.current_view).OnSearch();

                } else if (callButtonEnabled) {

                    ((OnClickListener) MyViewBase.getCurrentView()).onClick(v);

                }

                break;

            default:

                break;
        }

    }

    public void updateTitle(MyViewBase view) {

        mainTitleText.setEllipsize(null);

        SpannableString content = new SpannableString(view.getMainTitle());
        // Underlines the full title text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        mainTitleText.setText(content);
        mainTitleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * Called for each installed view to match the chrome to it. The flags set here
     * (privateZoneBnt, callButtonEnabled, mainButtonCallback) are what onClick later reads.
     */
    public void setTitles(MyViewBase view) {

        // картинка приватной зоны
        if (view.showPrivateZoneIcon) {

            topLeftButton.setBackgroundDrawable(Share.getDrawable(R.drawable.selector_account_button));
            topLeftButton.setVisibility(View.VISIBLE);
            topLeftButton.setText("");


            privateZoneBnt = true;

        } else {

            privateZoneBnt = false;
        }

        // картинка в правом верхнем углу
        if (OnSearchCallback.class.isInstance(view)) {

            top_right_button.setBackgroundDrawable(Share.main.getResources().getDrawable(R.drawable.selector_search_button));
            top_right_button.setVisibility(View.VISIBLE);

        } else if (view.showPhoneIcon) {

            top_right_button.setBackgroundDrawable(Share.main.getResources().getDrawable(R.drawable.selector_call_button));
            top_right_button.setVisibility(View.VISIBLE);
            callButtonEnabled = true;

        } else {

            top_right_button.setVisibility(View.INVISIBLE);
            callButtonEnabled = false;
        }

        // картинки внизу (нижняя панель)
        if (view.getBottomPanel() != null) {

            // The panel is only reinstalled when the view brings a different panel object;
            // consecutive views sharing one panel leave it in place.
            if (currentBottomButtons != view.getBottomPanel()) {

                currentBottomButtons = view.getBottomPanel();

                currentBottomButtons.install(bottom_panel);

            }

        } else {

            // A view without a bottom panel hides the container entirely and forgets the previous
            // panel, so the next panel is installed afresh.
            currentBottomButtons = null;
            bottom_panel.setVisibility(View.GONE);

        }


        // The view itself becomes the title-button callback and the title gets button styling.
        // Otherwise clicks on the title do nothing and the background is transparent.
        if (MainButtonCallback.class.isInstance(view)) {

            mainButtonCallback = (MainButtonCallback) view;

            mainTitleText.setBackgroundDrawable(Share.main.getResources().getDrawable(R.drawable.top_middle_button_selector));

            int padding = Share.getDimen(R.dimen.top_main_button_padding);

            mainTitleText.setPadding(padding, 0, padding, 0);

        } else {

            mainButtonCallback = null;
            mainTitleText.setBackgroundColor(Color.TRANSPARENT);

        }

        updateTitle(view);

    }

    /**
     * Chooses the start screen from saved preferences after clearing history. A saved town needs
     * both id and name to open the home view. A country id alone opens its town list. With nothing
     * saved, the country list opens.
     */
    public void installFirstView() {


        history.clear();

        String townId, townTitle;

        townId = params.user_town_id.getValue();
        townTitle = params.user_town_name.getValue();

        if (townId.length() > 0 && townTitle.length() > 0) {

            ((HomeView) ScreenFactory.Views.homeView.get()).setParams(townId, false).startInstall();
            Log.d("main", "installFirstView sHomeView");
            return;

        }

        if (params.user_country_id.getValue().length() > 0) {

            ((CountryTowns.TownsView) ScreenFactory.Views.townsView.get()).setParams(params.user_country_id.getValue()).startInstall();

        } else {

            ScreenFactory.Views.countriesView.get().startInstall();

        }

    }

    /**
     * When history has nothing to return to, the first screen is reinstalled. topLeftButton is
     * null until init runs, so back does nothing while the start layout is showing.
     */
    public void back() {

        MyViewBase sc = history.back();

        if (sc == null) {

            if (topLeftButton != null) {

                if (!privateZoneBnt) {
                    topLeftButton.setVisibility(View.INVISIBLE);
                }

                installFirstView();

            }

        } else {

            sc.startInstall();

        }

    }


    /**
     * Records the view in history, then sets the top-left button to a back button or hides it. The
     * check runs after the add, so it sees the size including this view.
     */
    public void addHistory(History.HistoryInfo hi) {

        MyViewBase view = (MyViewBase) hi;

        history.add(view);

        if (history.size() < 1 && view.getViewType() != MyViewBase.ViewType.PZone) {

            if (!view.showPrivateZoneIcon) {

            topLeftButton.setVisibility(View.INVISIBLE);

            }


        } else {

            topLeftButton.setBackgroundDrawable(Share.getDrawable(R.drawable.selector_back_button));
            topLeftButton.setVisibility(View.VISIBLE);
            topLeftButton.setText("назад");

        }

    }

    /**
     * Back is always consumed and routed to back(). A search key is swallowed when the current
     * view cannot search, so the default search handling never starts there.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && !OnSearchCallback.class.isInstance(MyViewBase.current_view)) {

            return true;

        } else {

            return super.onKeyDown(keyCode, event);

        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so getIntent returns it from now on.
        setIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            String query = intent.getStringExtra(SearchManager.QUERY);

            ((ServicesNavigation.SearchResultView) ScreenFactory.Views.searchResultView.get()).setParams(query, "0", null).startInstall();

        } else {

            String action = intent.getAction();

            if (action != null) {

                // Only message screens already cached are flagged to reload without cache on their
                // next show. If one of them is on screen, it refreshes right away.
                if (action.equals("new_messages")) {

                    if (ScreenFactory.Views.messagesView.isCached()) {

                        ScreenFactory.Views.messagesView.get().setRefresh(RefreshMode.refreshNoCache);
                    }

                    if (ScreenFactory.Views.messageThreadView.isCached()) {

                        ScreenFactory.Views.messageThreadView.get().setRefresh(RefreshMode.refreshNoCache);
                    }

                    if (PrivateZone.MessagesView.class.isInstance(MyViewBase.current_view) || PrivateZone.MessageThreadView.class.isInstance(MyViewBase.current_view)) {

                        MyViewBase.current_view.update(RefreshMode.refresh);
                    }

                } else if (action.equals("new_messages_bar_notification")) {

                    // Opening from the notification installs the message thread screen directly.
                    ScreenFactory.Views.messageThreadView.get().startInstall();
                }

            }
        }
    }


    /**
     * A failed system request still calls init after the error dialog, so the app starts from
     * saved preferences.
     */
    @Override
    public void OnFail() {

        Log.d("main", "OnFail");

        MyViewBase.showErrorDialog(null);

        init();

    }


    @Override
    public void OnSuccess(System result) {
        Log.d("main","OnSuccess");
        // init runs first so the main layout is up before the update dialog appears over it.
        init();

        // The flag is compared as text; only the exact string "false" triggers the dialog, and a
        // null value would throw here.
        if (result.updated.equals("false")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Вышла новая версия Инфорино, перейдите в маркет, чтобы установить ее.")
                    .setCancelable(false)
                    .setPositiveButton("Установить сейчас", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try {

                                // Opens a store search for the app's package; if no activity
                                // handles it, the exception becomes a short toast.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                                        .parse("market://search?q=pname:com.norradex.inforino"));

                                Share.main.startActivity(goToMarket);

                            } catch (Exception e) {

                                Toast.makeText(Share.main, "Ошибка. Попробуйте позже.", Toast.LENGTH_SHORT).show();

                            }

                        }
                    })
                    .setNegativeButton("Установить позже", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        //  запускаем сервис проверки новостей
        Intent newsCheckIntent = new Intent(this, InforinoNewsChecker.class);
        // Reading devID here creates and saves one on first run, so the service always receives a
        // non-empty id.
        newsCheckIntent.putExtra("devID", params.devID.getValue());
        startService(newsCheckIntent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result with this request code is used, and only if the private-zone
        // view is current when it returns.
        if (resultCode == Activity.RESULT_OK && requestCode == MAKE_NEW_AVATAR) {

            if (PrivateZone.PrivateZoneView.class.isInstance(MyViewBase.current_view))
            {
                ((PrivateZone.PrivateZoneView)MyViewBase.current_view).onNewAvatar(data.getData());
            }

        }

    }

    /**
     * Replaces the start layout, so mainField, the buttons and the bottom panel are null until
     * this runs. Calling it again rebinds the buttons to the new layout and resets the left button
     * to hidden before the first screen is installed.
     */
    public void init() {


        setContentView(R.layout.main_layout);

        mainField = (FrameLayout) findViewById(R.id.main_layout_main_area);
        mainLayout =  (LinearLayout) findViewById(R.id.MainLayout);
        bottom_panel = (FrameLayout) findViewById(R.id.bottom_panel);

        // основная кнопка
        mainTitleText = (Button) findViewById(R.id.main_layout_main_title_button);
        mainTitleText.setSelected(true);
        mainTitleText.setOnClickListener(this);

        // левая кнопка
        topLeftButton = (Button) findViewById(R.id.main_layout_top_left_button);
        topLeftButton.setOnClickListener(this);
        topLeftButton.setVisibility(View.INVISIBLE);

        // правая кнопка
        top_right_button = (ImageButton) findViewById(R.id.main_layout_top_right_button);
        top_right_button.setOnClickListener(this);

        // сервис создания разметки
        layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // устанавливаем стартовый экран
        installFirstView();
    }


    @Override
    protected void onResume() {

        super.onResume();

        // The news checker reads this flag to tell whether the activity is in the foreground; it
        // is cleared again in onStop.
        InforinoNewsChecker.binded = true;

        // Location tracking restarts on every resume, matching the stop in onStop.
        UserLocator.StartPositionDetermination();

    }


    @Override
    protected void onStop() {
        super.onStop();

        InforinoNewsChecker.binded = false;

        UserLocator.StopLocationListeners();
    }


}
