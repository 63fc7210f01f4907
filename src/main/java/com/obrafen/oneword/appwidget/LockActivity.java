/*
 * Shows the stored sentence and author over the keyguard, turning the screen on and keeping it on.
 * On create it binds three views, registers a receiver for the changeUI action and fills the views
 * once from the "obrafen" preferences. A tap on the layout starts UpdateService with FLAG 2. The
 * service then picks a new sentence, writes it to the same preferences and broadcasts changeUI, so
 * the receiver redraws this screen. The receiver is registered in onCreate and unregistered in
 * onDestroy, one pair per instance.
 */
package com.obrafen.oneword.appwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrafen.oneword.R;

/**
 * Shows the current sentence above the lock screen, reading the same "obrafen" preferences that
 * UpdateService writes.
 */
public class LockActivity extends Activity {

    private TextView word;
    private TextView author;
    private  LinearLayout lock_ll;

    /**
     * Must equal the action UpdateService sends in sentForUI, or this screen would not redraw
     * after a tap.
     */
    private final String changerUIAction="com.obrafen.oneword.changeUI";

    /**
     * The filter holds only the changeUI action, so this check passes for every broadcast it gets;
     * it re-reads the preferences rather than taking data from the intent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(changerUIAction)){
                updateNow();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_activity);
        // Translucent status and navigation bar flags exist only from API 19, hence the version
        // check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//初始化控件

        // Views must be looked up after setContentView, since findViewById searches the layout set
        // there.
        word=(TextView)findViewById(R.id.lock_word);
        author=(TextView)findViewById(R.id.lock_author);
        lock_ll=(LinearLayout)findViewById(R.id.lock_layout);
        lock_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG 2 is below 5, so the service draws a new sentence, and equals 2, so it also
                // broadcasts changeUI back to this activity.
                updateWidget(2);
            }
        });

        IntentFilter mFilter=new IntentFilter();
        mFilter.addAction(changerUIAction);
        // Registered before the first updateNow, so a broadcast arriving during setup is not lost.
        registerReceiver(mReceiver,mFilter);

        updateNow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void updateNow(){

        // The author is hidden when the Hide preference is set or the stored author has at most
        // one character, e.g. an empty string. INVISIBLE keeps its space in the layout, while the
        // widget uses GONE.
        if(getIsHide()||getNowAuthor().length()<=1){
            author.setVisibility(View.INVISIBLE);
        }else {
            author.setVisibility(View.VISIBLE);
            author.setText("——"+getNowAuthor());
            author.setTextColor(getTextColor());
        }

        word.setText(getNowWord());
        word.setTextColor(getTextColor());
        // The stored size is an int, default 18, which setTextSize treats as sp; both text views
        // share it.
        word.setTextSize(getTextSize());
        author.setTextSize(getTextSize());
    }

    /**
     * Each getter opens the shared "obrafen" file with the same defaults UpdateService uses, so
     * both screens show identical text before anything is saved.
     */
    public String getNowWord(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen",
                Context.MODE_PRIVATE);
        String str=sharedPref.getString("NowWord","点我，刷新");
        return str;
    }
    public String getNowAuthor(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen",
                Context.MODE_PRIVATE);
        String str=sharedPref.getString("NowAuthor","一言一语");
        return str;
    }

    public Boolean getIsHide(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        Boolean isHide=sharedPref.getBoolean("Hide",false);
        return isHide;
    }

    public int getTextColor(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        int textColor=sharedPref.getInt("TextColor",Color.WHITE);
        return textColor;
    }
    public int getTextSize(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        int textSize=sharedPref.getInt("TextSize",18);
        return textSize;
    }

    /**
     * Uses startService rather than binding; onStartCommand treats any flag above 0 as an update
     * request.
     */
    public void updateWidget(int flag){
        Intent refreshIntent = new Intent(LockActivity.this,UpdateService.class);
        refreshIntent.putExtra("FLAG",flag);
        startService(refreshIntent);
    }

}
