/*
 * Combined login and sign-up screen backed by Bmob users. onCreate prefills the form with the
 * saved username, password and avatar path from the "obrafen" preferences. A click on either
 * button builds a User from the fields, plus the device line number when one is available, and
 * calls signUp or login; the results arrive asynchronously on the listeners. Tapping the avatar
 * opens an image picker, and the picked image's file path is stored under "PhotoPath" for
 * PersonActivity and shown here. A successful login passes the current user to Main_Activity and
 * finishes this screen.
 */
package com.obrafen.oneword.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.umeng.analytics.MobclickAgent;
import com.obrafen.oneword.BaseActivity;
import com.obrafen.oneword.Main_Activity;
import com.obrafen.oneword.R;
import com.obrafen.oneword.widget.CircleImageView;
import com.obrafen.oneword.widget.LoadPhoto;

import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These views are bound in onCreate and read later by onClick and by the async listeners.
     */
    EditText username,password;
    Button register,login;
    CircleImageView iv_Photo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_register);
        setTitle("用户登录");
        username=(EditText) findViewById(R.id.layout_username);
        // Stored credentials exist only after a successful sign-up has saved them; the "" default
        // means nothing is stored.
        if(!TextUtils.isEmpty(getUserName()))
        {
            username.setText(getUserName());
        }
        password=(EditText)findViewById(R.id.layout_psd);
        if(!TextUtils.isEmpty(getUserPsw()))
        {
            password.setText(getUserPsw());
        }
        register=(Button)findViewById(R.id.layout_register);
        register.setOnClickListener(this);
        login=(Button)findViewById(R.id.layout_login);
        login.setOnClickListener(this);

        iv_Photo=(CircleImageView)findViewById(R.id.layout_photo);
        if(!TextUtils.isEmpty(getPhotoPath()))
        {
            try
            {
                LoadPhoto.loadPhoto(iv_Photo,getPhotoPath());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        iv_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // onActivityResult does not check request code 1 and treats any OK result as a
                // picked image.
                startActivityForResult(intent,1);
            }
        });
    }

    /**友盟统计*/
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the stored path and the shown avatar unchanged.
        if(resultCode== Activity.RESULT_OK)
        {
            Uri uri=data.getData();

            // The picked Uri is turned into a file path because both this screen and
            // PersonActivity later load the avatar by path.
            String imagePath=getImagePath(uri,null);
            savePhotoPath(imagePath);

            LoadPhoto.loadPhoto(iv_Photo,imagePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private String getImagePath(Uri uri,String selection)
    {

        String path=null;
        // A null projection asks for all columns; only the DATA column of the first row is read.
        Cursor cursor = this.getContentResolver().query(uri, null, selection, null, null);
        if(cursor!=null)
        {
            // The result is null when the resolver gives no cursor, no rows or no DATA column.
            if(cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0)
            {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return path;
    }
    @Override
    public void onClick(View v) {

        // The User is built on every click, before the button is known, so sign-up and login send
        // the same name, password and optional phone number.
        User user=new User();
        String name=username.getText().toString();
        String psd=password.getText().toString();

        String phoneNum = this.getPhoneNumber();
        // A null number, or one of three characters or fewer, is ignored; a four-character value
        // is attached to the user and also triggers a lookup.
        if(!(phoneNum==null||phoneNum.length()<=3)){
            // The lookup is asynchronous and may replace the username field's text after this
            // click has already read it, so the current request still uses the typed name.
            checkRegister(phoneNum);

            user.setMobilePhoneNumber(phoneNum);
        }
        user.setUsername(name);
        user.setPassword(psd);
        switch(v.getId())
        {
            case R.id.layout_register:
                if(TextUtils.isEmpty(name)||TextUtils.isEmpty(psd)){
                    Toast.makeText(this,"用户名和密码不能为空",Toast.LENGTH_SHORT).show();
                }
                else{
                    user.signUp(this, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            // Only a successful sign-up saves the credentials, for the next
                            // onCreate to prefill; the values are re-read from the fields at
                            // callback time.
                            saveUserName(username.getText().toString());
                            saveUserPsw(password.getText().toString());
                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(RegisterActivity.this, "注册失败" + s, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.layout_login:
                if(TextUtils.isEmpty(name)||TextUtils.isEmpty(psd)){
                    Toast.makeText(this,"请输入用户名和密码",Toast.LENGTH_SHORT).show();
                }
                else{
                    user.login(this, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(RegisterActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                            // The logged-in user is read back from the Bmob session instead of
                            // reusing the local User. It is passed to Main_Activity as the "user"
                            // extra before this screen finishes.
                            User currentUser = BmobUser.getCurrentUser(RegisterActivity.this, User.class);
                            Intent intent = new Intent(RegisterActivity.this, Main_Activity.class);
                            intent.putExtra("user",currentUser);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(RegisterActivity.this,s,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    private void checkRegister(String num) {
        BmobQuery<User> query = new BmobQuery<User>();
        // Finds users whose mobilePhoneNumber equals the device number. If any match, the first
        // one's username goes into the field; errors are ignored.
        query.addWhereEqualTo("mobilePhoneNumber",num);
        query.findObjects(this, new FindListener<User>() {
            @Override
            public void onSuccess(List<User> list) {
                if(list.size()>0){
                    try {
                        username.setText(list.get(0).getUsername());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    private String getPhoneNumber() {
        try {
            // Any exception is logged and turned into null, which onClick treats as having no
            // number.
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = tm.getLine1Number();
            return phoneNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public void savePhotoPath(String photoPath)
    {
        // All six preference helpers share the private "obrafen" file, and commit writes
        // synchronously before it returns.
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PhotoPath", photoPath);
        editor.commit();

    }
    public String getPhotoPath()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String photoPath = sharedPref.getString("PhotoPath", "");

        return photoPath;
    }
    public void saveUserName(String userName)
    {
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("UserName", userName);
        editor.commit();

    }
    public String getUserName()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String userName = sharedPref.getString("UserName", "");

        return userName;
    }
    public void saveUserPsw(String userPsw)
    {
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("UserPsw", userPsw);
        editor.commit();

    }
    public String getUserPsw()
    {
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String userPsw = sharedPref.getString("UserPsw", "");

        return userPsw;
    }
}
