/*
 * Runs the widget's companion screen. It loads weather into a two-column grid of widget previews
 * and sizes a preview image to a fixed aspect ratio. It also switches between a download prompt
 * and an "activated" message depending on whether the main weather app is installed. That state is
 * checked once in onCreate and then kept current by a runtime receiver for the INSTALLED_MAINAPP
 * and REMOVE_MAINAPP broadcasts, which InstallationReceiver sends through
 * WidgetProvider.sendBroadcastAction. Rx subscriptions collect in one CompositeSubscription and
 * are released, together with the receiver, in onDestroy.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.WeatherManager;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppStateUtil;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.views.WidgetAdapter;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends Activity {

    private WidgetAdapter adapter;
    private BroadcastReceiver installReceiver;
    public static final String DOWN_TIME_FIRST_KEY = "KEY_DOWN_TIME_FIRST";
    /**
     * Every subscription made through addSubscription lands here, so onDestroy can cancel them all
     * in one call and no weather result reaches a destroyed activity.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    TextView downTipView;
    TextView successView;

    Button downloadButton;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("进入widget主app");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        final NestedScrollView scrollView = findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0, 0);

        //设置imageview保持比例
        final ImageView widgetImage = findViewById(R.id.img_widget);
        downTipView = findViewById(R.id.tv_down);
        successView = findViewById(R.id.tv_sucess);
        // The adapter is created before loadWeather so showWidgetList always has a target; it is
        // attached to the RecyclerView at the end of onCreate.
        adapter = new WidgetAdapter(this);
        loadWeather();

        // Before the first layout pass getWidth returns 0, so the height is computed in a
        // global-layout callback instead of right here.
        widgetImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                final ViewGroup.LayoutParams lp = widgetImage.getLayoutParams();
                // Keeps a 680:510 (4:3) width-to-height ratio, truncated to int; for example width
                // 680 gives 510, and width 1080 gives 1080*510/680 = 810.
                lp.height = (int) ((float) widgetImage.getWidth()*510/680);
                widgetImage.setLayoutParams(lp);
                // The listener removes itself so it runs once; setLayoutParams starts another
                // layout pass that would otherwise call it again.
                widgetImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        //下载状态
        downloadButton = findViewById(R.id.bt);
        // Sets the initial state only; later installs and removals arrive through the receiver
        // registered below.
        if(AppStateUtil.isMainAppInstalled(getApplication())){
            Logger.log("下载widget时已安装了主app");
            showActivatedState();
        }else {
            showDownloadState();
        }
        // Registered after every view used by showActivatedState and showDownloadState has been
        // found, because the receiver calls both.
        registerInstallReceiver();

        findViewById(R.id.tv_add).setOnClickListener(this::onAddClick);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        // Turns off the grid's own nested scrolling so it scrolls together with the outer
        // NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    private void onAddClick(View v){
        startActivity(new Intent(this, WidgetActivity.class));
        // Must follow startActivity; the new screen plays the enter animation while this one holds
        // still.
        overridePendingTransition(R.anim.anim, R.anim.hold);
    }

    //显示已激活状态
    public void showActivatedState(){
        successView.setVisibility(View.VISIBLE);
        downTipView.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        // Html.fromHtml lets the string resource carry markup.
        successView.setText(Html.fromHtml(getString(R.string.tip_actived_widget)));
    }

    //显示下载提示
    public void showDownloadState(){
        successView.setVisibility(View.GONE);
        downTipView.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        // Re-setting the same listener each time this state is shown has no added effect.
        downloadButton.setOnClickListener(this::onDownloadClick);
    }

    private void onDownloadClick(View v){
        try {
            // Cancels the pending subscription, if one is still active, before leaving for the
            // store page.
            if(null != subscription && !subscription.isUnsubscribed()){
                subscription.unsubscribe();
            }
            Logger.log("点击下载按钮下载天气app");
            Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather");
            // Any exception, such as no activity able to handle the URI, is caught and ignored, so
            // the click then does nothing.
            startActivity(new Intent("android.intent.action.VIEW",uri));
        }catch (Exception e){
        }
    }

    private void registerInstallReceiver(){
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it
        // and resets the field.
        if(installReceiver == null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brinedor.weather.widget.gras.INSTALLED_MAINAPP");
            intentFilter.addAction("com.brinedor.weather.widget.gras.REMOVE_MAINAPP");
            installReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    if(null != intent){
                        String action = intent.getAction();
                        // Intents without an action are dropped; any other action falls through
                        // the switch unhandled.
                        if(TextUtils.isEmpty(action))return;
                        switch (action){
                            case "com.brinedor.weather.widget.gras.INSTALLED_MAINAPP":
                                showActivatedState();
                                break;
                            case "com.brinedor.weather.widget.gras.REMOVE_MAINAPP":
                                showDownloadState();
                                break;
                        }
                    }
                }
            };
           registerReceiver(installReceiver,intentFilter);
        }
    }

    public void loadWeather(){
        // observeOn moves the result to the main thread because the adapter must be updated there;
        // errors go to onLoadError, which leaves the grid as it was.
        addSubscription(WeatherManager.getInstance(this)
                .fetchWeather()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(this::showWidgetList, MainActivity::onLoadError));
    }

    private void showWidgetList(List list){
        adapter.setListData(list);
    }

    private static void onLoadError(Throwable throwable){
    }

    protected void addSubscription(Subscription s) {
        this.subscriptions.add(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != subscription && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        // Plays the enter animation in reverse as this screen closes.
        overridePendingTransition(R.anim.hold, R.anim.anim);
        // After this call the CompositeSubscription stays unsubscribed, and RxJava 1 immediately
        // unsubscribes anything added to it later.
        this.subscriptions.unsubscribe();
        if(installReceiver != null){
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

}
