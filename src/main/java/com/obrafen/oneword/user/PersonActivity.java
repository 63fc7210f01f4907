/*
 * Shows the signed-in user's profile screen. onCreate greets the current Bmob user by name and
 * loads the avatar from the file path that RegisterActivity stored under "PhotoPath" in the
 * "obrafen" preferences. The logout button ends the session and closes the screen, and onResume
 * and onPause report analytics session timing.
 */
package com.obrafen.oneword.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.umeng.analytics.MobclickAgent;
import com.obrafen.oneword.BaseActivity;
import com.obrafen.oneword.R;
import com.obrafen.oneword.widget.CircleImageView;
import com.obrafen.oneword.widget.LoadPhoto;

public class PersonActivity extends BaseActivity implements View.OnClickListener{

    CircleImageView personPhoto=null;
    Button loginOut;
    TextView personInfo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_person);
        setTitle("个人中心");
        personPhoto=(CircleImageView)findViewById(R.id.per_photo1);
        loginOut=(Button)findViewById(R.id.layout_loginout);
        loginOut.setOnClickListener(this);
        personInfo = (TextView)findViewById(R.id.per_name1);
        // The greeting is set only when a user is logged in; otherwise the layout's own text
        // stays.
        if(BmobUser.getCurrentUser(this)!=null){
            personInfo.setText(BmobUser.getCurrentUser(this).getUsername()+"，你好");

        }
        // An empty path means no avatar was ever chosen, so the layout's default image is kept; a
        // load failure is only logged, so the screen still opens.
        if(!TextUtils.isEmpty(getPhotoPath()))
        {
            try
            {
                LoadPhoto.loadPhoto(personPhoto,getPhotoPath());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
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
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.layout_loginout:
                // Clicking logout with no current user does nothing, and the screen stays open.
                if(BmobUser.getCurrentUser(this)!=null){
                    BmobUser.logOut(this);
                    Toast.makeText(this,"已退出登录",Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
    public String getPhotoPath()
    {
        // Returns "" when the key was never written, which onCreate treats as no photo.
        SharedPreferences sharedPref = this.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        String photoPath = sharedPref.getString("PhotoPath", "");

        return photoPath;
    }
}
