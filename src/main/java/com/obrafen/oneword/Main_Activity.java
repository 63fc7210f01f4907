/*
 * Drives the main screen. It shows the current saying and its author from SharedPreferences, and
 * lets the user restyle, hide, collect, share or refresh that saying. A left drawer holds account
 * entry, app links and a birthday countdown. Display state lives in preferences and the local
 * Table_Words database rather than in fields, and updateNow and updateCollect reread it on every
 * call. Changes are pushed to UpdateService by starting it with an integer FLAG extra. Any sender
 * of the changeUI broadcast can make this screen redraw, and that path needs the views and the
 * database reader that onCreate sets up.
 */
package com.obrafen.oneword;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.obrafen.oneword.appwidget.UpdateService;
import com.obrafen.oneword.sql.MyDb;
import com.obrafen.oneword.sql.Sql_Word;
import com.obrafen.oneword.swipecards.ReviewActivity;
import com.obrafen.oneword.user.PersonActivity;
import com.obrafen.oneword.user.RegisterActivity;
import com.obrafen.oneword.util.OtherUtil;
import com.obrafen.oneword.widget.CircleImageView;
import com.obrafen.oneword.widget.LoadPhoto;

import petrov.kristiyan.colorpicker.ColorPicker;

public class Main_Activity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;

    TextView word,author;

    TextView myCollect,myDeliver,mySetting;
    TextView friends;

    /**
     * This is the action the receiver filters on. A sender must use exactly this string, or
     * onReceive never runs the redraw.
     */
    private final  String changerUIAction = "com.obrafen.oneword.changeUI";

    //bottom Layout
    ImageButton addoneWord ;
    View refresh ;

    private Sql_Word sql_word;
    /**
     * It is registered in initService and unregistered in onDestroy. A receiver registered without
     * a Handler runs on the main thread, so it cannot fire before onCreate has finished and set
     * dbReader, which updateCollect needs.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(changerUIAction)){
                updateNow();
                updateCollect();
            }
        }
    };

    private MyDb myDb;
    private SQLiteDatabase dbReader;

    //外部链接加好友
    TextView joinUs;
    //两个app
    ImageButton shareBirthday = null;
    ImageButton share2048 = null;
    ImageButton appHelp = null;
    ImageButton appShare = null;
    ImageButton apptSize = null;
    ImageButton apptColor = null;
    ImageButton apphide = null;
    ImageButton appIsKeep = null;
    //bmob个人信息
    CircleImageView photo = null;
    TextView name ;
    //生日倒计时
    TextView days,birthdayStyle,countDown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //添加返回按钮
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Bmob is initialized before initView, because initView calls BmobUser.getCurrentUser to
        // fill in the name label. The database reader is opened last, which works because nothing
        // queries it until onResume or a broadcast.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        initImageLoader();
        initDrawerlayout();
        initView();
        initBirthCount();
        initService();

        myDb = MyDb.getInstance(this);
        // A single readable handle is kept for the activity's lifetime and used by every
        // getCollect lookup.
        dbReader = myDb.getReadableDatabase();
        sql_word = new Sql_Word(this);
    }

    private void initBirthCount() {
        days = (TextView) findViewById(R.id.widget_tv);
        birthdayStyle = (TextView) findViewById(R.id.widget_counttext);
        countDown = (TextView) findViewById(R.id.widget_count);

        // The days label comes from getday_Count for a fixed base date. The countdown and style
        // labels below depend on the three-element array returned by getdate_Count.
        days.setText(OtherUtil.getday_Count(2016,10,12)+"");

        int birthday_count[] = OtherUtil.getdate_Count(2016,10,12);
        // Index 0 is shown as an age in years. When index 1 is 0 and index 2 is 1, the result is
        // treated as the birthday itself: {5, 0, 1} shows "5周岁" with the happy-birthday label.
        if(birthday_count[1] == 0 && birthday_count[2] == 1){
            countDown.setText(birthday_count[0]+"周岁");
            birthdayStyle.setText("生日快乐");
        }else if(birthday_count[1] == 0 && birthday_count[2] == 0){
            countDown.setText(1 + "天");
            birthdayStyle.setText("公历生日");
        }else {
            // Any other result counts toward the next birthday. For {5, 3, 7}, next_gyearold is 6,
            // and getfuturnday_Count is asked for the base year plus 6 with the same month and
            // day.
            int next_gyearold = birthday_count[0]+1;
            int next_birthday_count = OtherUtil.getfuturnday_Count(next_gyearold+2016,10,12);
            countDown.setText(next_birthday_count+"天");
            birthdayStyle.setText("公历生日");
        }
    }

    private void initDrawerlayout() {
        // The arrow drawable replaces the default up indicator so that the icon can morph while
        // the drawer slides.
        final DrawerArrowDrawable indicator = new DrawerArrowDrawable(this);
        indicator.setColor(Color.WHITE);
        getSupportActionBar().setHomeAsUpIndicator(indicator);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        // A transparent scrim leaves the main content undimmed while the drawer is open.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Only a drawer whose second child has the id leftSideBar moves the indicator.
                // DrawerLayout reports slideOffset from 0 (closed) to 1 (open), which maps
                // directly onto the drawable's progress.
                if (((ViewGroup) drawerView).getChildAt(1).getId() == R.id.leftSideBar) {
                    indicator.setProgress(slideOffset);
                }
            }
        });

    }
    private void initService() {
        // Sends FLAG 0 to UpdateService once per creation, before the receiver is registered.
        updateWidget(0);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(changerUIAction);
        registerReceiver(mReceiver, mFilter);
    }
    private void initView() {

        addoneWord = (ImageButton) findViewById(R.id.btn_add);
        addoneWord.setOnClickListener(this);
        refresh = findViewById(R.id.ll_refresh);
        refresh.setOnClickListener(this);

        word = (TextView)findViewById(R.id.tv_word);
        author = (TextView)findViewById(R.id.tv_author);

        joinUs = (TextView) findViewById(R.id.joinUs);
        joinUs.setOnClickListener(this);
        friends = (TextView) findViewById(R.id.myFriends);
        friends.setOnClickListener(this);
        myCollect = (TextView)findViewById(R.id.myCollect);
        myCollect.setOnClickListener(this);
        myDeliver = (TextView)findViewById(R.id.myDeliver);
        myDeliver.setOnClickListener(this);
        mySetting = (TextView) findViewById(R.id.setting);
        mySetting.setOnClickListener(this);

        shareBirthday = (ImageButton) findViewById(R.id.sharebirthday);
        shareBirthday.setOnClickListener(this);
        share2048 = (ImageButton) findViewById(R.id.share2048);
        share2048.setOnClickListener(this);
        appHelp = (ImageButton) findViewById(R.id.apphelp);
        appHelp.setOnClickListener(this);
        apphide = (ImageButton) findViewById(R.id.apphide);
        apphide.setOnClickListener(this);
        // The hide icon is chosen from the stored flag so that it matches state saved in an
        // earlier session. The apphide click flips the flag and the icon together.
        if(getIsHide()){
            apphide.setImageResource(R.mipmap.author_close);
        }else{
            apphide.setImageResource(R.mipmap.author_open);
        }
        appShare = (ImageButton) findViewById(R.id.appshare);
        appShare.setOnClickListener(this);
        appIsKeep = (ImageButton)  findViewById(R.id.appiskeep);
        appIsKeep.setOnClickListener(this);
        apptSize = (ImageButton) findViewById(R.id.apptsize);
        apptSize.setOnClickListener(this);
        apptColor = (ImageButton) findViewById(R.id.apptcolor);
        apptColor.setOnClickListener(this);

        findViewById(R.id.userInfo).setOnClickListener(this);
        photo = (CircleImageView) findViewById(R.id.per_photo);
        //本地Sharedpreference中保存了照片的url时，加载自定义个人信息图片
        if (!TextUtils.isEmpty(getPhotoPath())){
            try {
                LoadPhoto.loadPhoto(photo,getPhotoPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        name = (TextView) findViewById(R.id.per_name);
        // The name is filled in only while a Bmob user is logged in; otherwise the label keeps its
        // layout text.
        if (BmobUser.getCurrentUser(this)!=null) {
            name.setText(BmobUser.getCurrentUser(this).getUsername());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuinflate = new MenuInflater(this);
        menuinflate.inflate(R.menu.main,menu);
        //返回true才会显示定义的menu
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, enabled in onCreate, opens or closes the start drawer instead of
        // navigating up.
        if(item.getItemId() == android.R.id.home){
            if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
            else{
                drawerLayout.openDrawer(Gravity.START);
            }
        }
        if(item.getItemId() == R.id.action_check){
            Intent reViewIntent = new Intent (this,ReviewActivity.class);
            startActivity(reViewIntent);
        }
        // Returns true for every item, so a selection counts as handled even when neither id
        // matched.
        return true;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sharebirthday:
                // Each external app link is counted as a named analytics event before the view
                // intent starts.
                MobclickAgent.onEvent(getApplicationContext(),"clickbirthdaycount");
                Intent birthdayIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.obrafen.birthdays"));
                startActivity(birthdayIntent);
                break;
            case R.id.share2048:
                MobclickAgent.onEvent(getApplicationContext(),"click2048count");
                Intent intent2048 = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.obrafen.game2048s"));
                startActivity(intent2048);
                break;
            case R.id.apphelp:
                AlertDialog.Builder helpBuilder =new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                helpBuilder.create();
                LayoutInflater helpInflater = LayoutInflater.from(this);
                View helpView = helpInflater.inflate(R.layout.help_alertdialog, null);

                // The close button is looked up in the inflated view before show(). Its listener
                // is wired afterwards because it needs the AlertDialog that show() returns in
                // order to dismiss it.
                Button closeBtn = (Button) helpView.findViewById(R.id.btn_add_alarm);
                helpBuilder.setView(helpView);
                helpBuilder.setCancelable(true);
                final AlertDialog helpDialog = helpBuilder.show();
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });
                break;
            case R.id.appiskeep:
                // Flips the collect value for the stored ObjectID. Any value other than 1,
                // including a missing row (read as 0), counts as not collected and becomes 1. A
                // stored 1 becomes 0.
                if(getCollect(getObjectId()) == 1 ){
                    try {
                        sql_word.setCollect(getObjectId(),0);
                        Toast.makeText(this,"取消收藏",Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    appIsKeep.setImageResource(R.mipmap.unkeep);
                }else {
                    try {
                        sql_word.setCollect(getObjectId(),1);
                        Toast.makeText(this,"收藏言语",Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    appIsKeep.setImageResource(R.mipmap.keep);
                }
                break;
            case R.id.apptsize:
                //跳转至字体大小设置界面
                Intent setsizeIntent = new Intent(Main_Activity.this,SetTextSize.class);
                startActivity(setsizeIntent);
                break;
            case R.id.apptcolor:
                // A chosen color is saved and the screen redrawn at once. The extra button resets
                // the color to white and must dismiss the dialog itself. Cancelling leaves the
                // stored color as it is, and the stored color is preselected as the default.
                final ColorPicker colorPicker = new ColorPicker(this);
                colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                    @Override
                    public void onChooseColor(int position, int color) {
                        saveTextColor(color);
                        updateNow();
                    }
                    //保持默认，不进行覆盖
                    @Override
                    public void onCancel(){
                    }
                }).addListenerButton("恢复使用白色", new ColorPicker.OnButtonListener() {
                    @Override
                    public void onClick(View v, int position, int color) {
                        saveTextColor(Color.WHITE);
                        colorPicker.getDialog().dismiss();
                        updateNow();

                    }
                }).setDefaultColorButton(getTextColor())
                        .setTitle("请选择字体颜色")
                        .setRoundColorButton(true)
                        .setColumns(5)
                        .show();
                // The button captions are set after show().
                colorPicker.getPositiveButton().setText("确定");
                colorPicker.getNegativeButton().setText("取消");
                break;
            case R.id.apphide:
                //1.改变图标2.将hide的信息存入sharedPreferences  3.通知widget update widget
                if(getIsHide()){
                    saveIsHide(false);
                    updateNow();
                    apphide.setImageResource(R.mipmap.author_open);
                }else {
                    saveIsHide(true);
                    updateNow();
                    apphide.setImageResource(R.mipmap.author_close);
                }
                break;
            case R.id.appshare:
                MobclickAgent.onEvent(getApplicationContext(),"sharecount");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"分享言语");
                // The shared text is the stored saying plus a signature line. The author is not
                // included.
                shareIntent.putExtra(Intent.EXTRA_TEXT,getNowWord()+"\n——分享来自app一言一语");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
                break;
            case R.id.ll_refresh:
                MobclickAgent.onEvent(getApplicationContext(),"apprefreshword");
                // Refresh only starts UpdateService with FLAG 2. Within this class the new saying
                // reaches the screen only through the changeUI broadcast or the next onResume.
                updateWidget(2);
                break;
            case R.id.btn_add:
                Intent addIntent = new Intent(this, AddActivity.class);
                startActivity(addIntent);

                break;
            case R.id.userInfo:
                // Logged-out users go to RegisterActivity and logged-in users go to
                // PersonActivity.
                if(BmobUser.getCurrentUser(this)==null) {
                    Intent loginIntent = new Intent(Main_Activity.this, RegisterActivity.class);
                    startActivity(loginIntent);
                }else {
                    Intent personIntent = new Intent(this,PersonActivity.class);
                    startActivity(personIntent);
                }
                break;
            case R.id.myFriends:
                Toast.makeText(this,"开发者太懒了，这个功能还没做",Toast.LENGTH_SHORT).show();
                break;
            case R.id.myCollect:
                Toast.makeText(this,"开发者太懒了，这个功能也没做",Toast.LENGTH_SHORT).show();
                break;
            case R.id.myDeliver:
                Toast.makeText(this,"这个也没做，加入QQ群催他一下",Toast.LENGTH_SHORT).show();
                break;
            case R.id.joinUs:
                AlertDialog.Builder builder =new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                builder.create();
                LayoutInflater inflater = LayoutInflater.from(this);

                View joinview = inflater.inflate(R.layout.toast_view_alertdialog, null);

                Button joinbtn = (Button) joinview.findViewById(R.id.btn_pos);
                builder.setView(joinview);
                joinbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The boolean returned by joinQQGroup is ignored, so a failed launch shows
                        // nothing.
                        Main_Activity.this.joinQQGroup("YOUR_QQ_GROUP_KEY");
                    }
                });
                builder.show();
                break;
            case R.id.setting:
                Toast.makeText(this,"哎呀，也没做，你们先去审审吧",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initService.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads every display preference and the collect state, so changes made on other screens
        // appear when the user returns.
        updateNow();
        updateCollect();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Queries Table_Words for rows whose objectId equals the argument and returns the collect
     * column of the first row. It returns 0 when no row matches or the query throws. The cursor is
     * closed in finally on every path.
     */
    private int getCollect(String objectid){
        Cursor cursor = null;
        String whereArgs[] = {objectid};
        try {
            cursor = dbReader.query("Table_Words", null, "objectId = ?", whereArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return 0;
            } else {
                cursor.moveToPosition(0);
                return cursor.getInt(cursor.getColumnIndex("collect"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
    //加入某一个群
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //直接更新文本内容 改变颜色
    public void updateNow(){
        // The author line shows only when hiding is off and the stored author has more than one
        // character. A one-letter author stays hidden, while the four-character default is shown.
        // INVISIBLE keeps the line's space in the layout. Text size is applied in sp. The method
        // ends by sending FLAG 9 to UpdateService.
        if (!getIsHide()&&getNowAuthor().length()>1){
            author.setVisibility(View.VISIBLE);
            author.setText("——"+getNowAuthor());
            author.setTextColor(getTextColor());
        }else {
            author.setVisibility(View.INVISIBLE);
        }
        word.setText(getNowWord());
        word.setTextColor(getTextColor());
        word.setTextSize(getTextSize());
        author.setTextSize(getTextSize());
        updateWidget(9);
    }
    /**
     * ImageLoader is a process-wide singleton, and the isInited check prevents a second init when
     * the activity is recreated.
     */
    protected void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(configuration);
        }
    }
    public String getNowWord(){
        // All preferences here live in the private file "obrafen". NowWord, NowAuthor and
        // ObjectID are only read in this class, so other code must write them under these same
        // keys.
        SharedPreferences sharedPref = getSharedPreferences("obrafen",Context.MODE_PRIVATE);
        String word = sharedPref.getString("NowWord","点我，刷新");
        return word;
    }
    public String getNowAuthor(){
        SharedPreferences sharedPref = getSharedPreferences("obrafen",Context.MODE_PRIVATE);
        String author = sharedPref.getString("NowAuthor","一言一语");
        return author;
    }
    public String getObjectId(){
        SharedPreferences sharedPref = getSharedPreferences("obrafen",Context.MODE_PRIVATE);
        String NowObjectId = sharedPref.getString("ObjectID","");
        return NowObjectId;
    }
    //显示作者和隐藏作者
    public void saveIsHide(Boolean isHide ){
        SharedPreferences sharedPreferences = getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Hide",isHide);
        // commit writes synchronously before returning, and its boolean success result is ignored.
        editor.commit();
    }
    public Boolean getIsHide(){
        SharedPreferences sharedPreferences = getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        Boolean sharedHide = sharedPreferences.getBoolean("Hide",false);
        return sharedHide;
    }
    public String getPhotoPath(){
        SharedPreferences sharedPreferences = getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String path = sharedPreferences.getString("PhotoPath","");
        return path;
    }
    public String getUserName(){
        SharedPreferences sharedPreferences = getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("UserName","");
        return name;
    }
    public void saveTextColor(int color){
        SharedPreferences sharedPref = getSharedPreferences("obrafen",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TextColor",color);
        editor.commit();
    }
    public int getTextColor(){
        SharedPreferences sharedPref = getSharedPreferences("obrafen",Context.MODE_PRIVATE);
        // The default is white, the same value the picker's reset button stores.
        int color = sharedPref.getInt("TextColor",Color.WHITE);
        return color;
    }
    public int getTextSize(){
        SharedPreferences sharedPref = getSharedPreferences("obrafen",Context.MODE_PRIVATE);
        // The default is 18; this class only reads TextSize and never writes it.
        int size = sharedPref.getInt("TextSize",18);
        return size;
    }
    /**
     * Each call starts UpdateService with a fresh Intent carrying only the FLAG extra. This class
     * sends 0 at creation, 2 on refresh and 9 after each redraw.
     */
    public void updateWidget(int flag){
        Intent refreshIntent = new Intent(Main_Activity.this, UpdateService.class);
        refreshIntent.putExtra("FLAG",flag);
        startService(refreshIntent);
    }
    private void updateCollect(){
        // Mirrors the collect state into the keep icon, so a value changed elsewhere shows after
        // onResume or a broadcast.
        if(getCollect(getObjectId()) == 1){
            appIsKeep.setImageResource(R.mipmap.keep);
        }else{
            appIsKeep.setImageResource(R.mipmap.unkeep);
        }
    }
}
