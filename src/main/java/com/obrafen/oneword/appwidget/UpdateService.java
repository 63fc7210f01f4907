/*
 * Refreshes the home-screen widget and keeps a local pool of sentences filled from the cloud. Each
 * start reads FLAG from the intent. A positive flag runs updateAppWidget, which below 5 picks a
 * sentence from the local database and stores it in the "obrafen" preferences, then pushes the
 * stored text, color, size and author visibility to the widget; flag 2 also broadcasts changeUI
 * for LockActivity. While the Needload preference is true, its default, the same start fetches the
 * cloud count, downloads 50 sentences and clears the flag. A receiver registered in onCreate
 * starts LockActivity whenever the screen turns on.
 */
package com.obrafen.oneword.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.obrafen.oneword.R;
import com.obrafen.oneword.Words;
import com.obrafen.oneword.sql.DataSource;
import com.obrafen.oneword.sql.Sql_Word;
import com.obrafen.oneword.sql.Word_Item;

import java.util.List;
import java.util.Random;

public class UpdateService extends Service {

    /**
     * Created in downloadWords and used later in the asynchronous success callback, so the
     * callback writes through the instance created by the latest download.
     */
    private Sql_Word sql_word;
    /**
     * Same action string LockActivity filters on.
     */
    private final String changerUIAction="com.obrafen.oneword.changeUI";

    /**
     * The filter also holds SCREEN_OFF, but only SCREEN_ON acts. FLAG_ACTIVITY_NEW_TASK is needed
     * because the service context is not an activity.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                Intent lockIntent=new Intent(context,LockActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts reach only receivers registered in code, so the service
        // registers one per instance here and releases it in onDestroy.
        registerScreenActionReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starts at 0 so that a null intent, whose getIntExtra call throws and is caught, skips
        // all work. An intent without FLAG counts as 1.
        int flag=0;
        try {
            flag=intent.getIntExtra("FLAG",1);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(flag>0){
            updateAppWidget(UpdateService.this,flag);
            // Needload defaults to true, so the first start downloads. It is set to false right
            // away, before either asynchronous request has finished.
            if(getNeedload()){
                // Count and download run concurrently, so this download uses the previously saved
                // COUNT, or 100 before any count has been stored.
                getCloudCount();
                downloadWords(50);
                saveNeedload(false);

            }
        }
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerScreenActionReceiver() {
        // 注册屏幕的关闭和打开事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, filter);
    }

    /**
     * 更新 widget 视图
     */
    public void updateAppWidget(Context context, int isUi) {

        // A tap on the widget root starts OnClickWidgetService; request code 0 and flags 0 let
        // repeated calls reuse one PendingIntent.
        Intent onclickIntent = new Intent(context, OnClickWidgetService.class);
        PendingIntent pOnclickIntent = PendingIntent.getService(context, 0, onclickIntent, 0);
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Values 5 and above only repaint from the stored preferences. Below 5 a new item is
        // drawn: 1 and 2 both pick a sentence, and only 2 notifies LockActivity.
        if (isUi < 5) {
            DataSource currData = new DataSource(context);
            Word_Item updateItem = currData.getWordData(context);
            // An item with no word gets a fixed prompt and default author, so the saved word is
            // never null.
            if(updateItem.getWord()==null){
                updateItem.setWord("点击小部件，可刷新句子");
                updateItem.setAuthor("一言一语");
            }
            String nowWord = updateItem.getWord();
            String nowAuthor = updateItem.getAuthor();
            // Saved first because the views below read back from the preferences, not from
            // updateItem, so both branches render the same way.
            saveNowAuthor(nowAuthor);
            saveNowWord(nowWord);
            saveObjectId(updateItem.getObjectID());
        }

        views.setTextViewText(R.id.widget_word, getNowWord());
        views.setTextColor(R.id.widget_word,getTextColor());
        // Sizes are applied in sp, matching LockActivity's setTextSize.
        views.setTextViewTextSize(R.id.widget_word, TypedValue.COMPLEX_UNIT_SP,getTextSize());
        views.setTextViewTextSize(R.id.widget_author, TypedValue.COMPLEX_UNIT_SP,getTextSize());

        // Same hiding rule as LockActivity, but GONE removes the author row from the widget
        // layout.
        if(getIsHide()||getNowAuthor().length()<=1){
            views.setViewVisibility(R.id.widget_author,View.GONE);
        }else {
            views.setTextViewText(R.id.widget_author, "——" + getNowAuthor());
            views.setViewVisibility(R.id.widget_author,View.VISIBLE);
            views.setTextColor(R.id.widget_author,getTextColor());
        }

        views.setOnClickPendingIntent(R.id.widget_root_layout, pOnclickIntent);

        // Addresses every instance of MyWidgetProvider at once by component name rather than by
        // widget ids.
        am.updateAppWidget(new ComponentName(context, MyWidgetProvider.class), views);
        if (isUi == 2)
            sentForUI();
    }

    private void downloadWords(int num) {

        sql_word = new Sql_Word(this);
        Random r = new Random();
        BmobQuery<Words> query = new BmobQuery<>();
        // getCloudCount uses the same wStyle condition, so COUNT and the skip range describe the
        // same rows.
        query.addWhereEqualTo("wStyle", 1);
        // Skip falls in [0, COUNT - num], so num rows follow it, or in [0, 0] when COUNT is at
        // most num. With COUNT 100 and num 50, a skip of 50 still returns 50 rows.
        int skip = r.nextInt(Math.max(getCount() - num, 0) + 1);
        query.setSkip(skip);
        query.setLimit(num);
        query.findObjects(this, new FindListener<Words>() {
            @Override
            public void onSuccess(List<Words> list) {
                // sql_word.deleteUnCollect runs only when at least one row arrived, so an empty
                // result keeps the current pool.
                if (list != null && list.size() > 0) {
                    sql_word.deleteUnCollect();
                    for (Words words : list) {
                        Word_Item additem = new Word_Item();
                        String wWord = words.getwWord();
                        String wAuthor = words.getwAuthor();
                        String wObjectId = words.getObjectId();
                        String wUpdatedAt=words.getUpdatedAt();
                        additem.setWord(wWord);
                        // A null or empty author is replaced by a fixed placeholder before
                        // storing.
                        if (wAuthor == null || wAuthor.length() == 0)
                            wAuthor = "匿名";
                        additem.setAuthor(wAuthor);
                        additem.setObjectID(wObjectId);
                        // Style 1 matches the query condition; new rows get collect flag 0.
                        additem.setStyle(1);
                        additem.setCollect(0);
                        additem.setUpdatedAt(wUpdatedAt);
                        // Writer fields are set only when a writer is present. An exception here
                        // is caught per item, so the item is still added and the loop goes on.
                        if(words.getWriter()!=null){
                            try {
                                String wWriterObjectId=words.getWriter().getObjectId();
                                String wWriterName=words.getWriter().getUsername();
                                additem.setWriterObjectID(wWriterObjectId);
                                additem.setWriterName(wWriterName);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        sql_word.addWord(additem);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public void getCloudCount(){

        BmobQuery<Words> query=new BmobQuery<>();
        query.addWhereEqualTo("wStyle",1);
        // Asynchronous: the saved COUNT changes only when the callback succeeds.
        query.count(this, Words.class, new CountListener() {
            @Override
            public void onSuccess(int i) {
                saveCount(i);
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public void saveCount(int count){

        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        // The toast shows the received count beside a fixed 50 that matches the downloadWords(50)
        // call.
        Toast.makeText(this,"已通过审核"+count+"条，本次下载50条",Toast.LENGTH_LONG).show();
        editor.putInt("COUNT",count);
        // commit writes synchronously, so getCount sees the new value right after.
        editor.commit();
    }
    public int getCount(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        // Default 100 applies until a count is saved; with num 50 the first skip falls in [0, 50].
        int count=sharedPref.getInt("COUNT",100);
        return count;
    }

    public void saveNeedload(Boolean b){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putBoolean("Needload",b);
        editor.commit();
    }

    public Boolean getNeedload(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install downloads on its first positive-flag start.
        Boolean b=sharedPref.getBoolean("Needload",true);
        return b;
    }

    public void saveNowWord(String str){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putString("NowWord",str);
        editor.commit();
    }
    public void saveNowAuthor(String str){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putString("NowAuthor",str);
        editor.commit();
    }
    public void saveObjectId(String str){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        // Stored with the current sentence.
        editor.putString("ObjectID",str);
        editor.commit();
    }
    /**
     * Defaults match LockActivity's getters, so widget and lock screen agree before anything is
     * saved.
     */
    public String getNowWord(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String str=sharedPref.getString("NowWord","点我，刷新");
        return str;
    }
    public String getNowAuthor(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String str=sharedPref.getString("NowAuthor","一言一语");
        return str;
    }

    private void sentForUI(){
        // An implicit broadcast by action; it reaches LockActivity only while its registered
        // receiver exists.
        Intent intent=new Intent(changerUIAction);
        sendBroadcast(intent);
    }

    public int getTextColor(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        int textColor=sharedPref.getInt("TextColor",Color.WHITE);
        return textColor;
    }
    public Boolean getIsHide(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        Boolean isHide=sharedPref.getBoolean("Hide",false);
        return isHide;
    }
    public int getTextSize(){
        SharedPreferences sharedPref=getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        // Read as an int and applied in sp, default 18.
        int textSize=sharedPref.getInt("TextSize",18);
        return textSize;
    }

}
