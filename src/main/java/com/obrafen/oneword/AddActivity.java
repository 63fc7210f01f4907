package com.obrafen.oneword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.obrafen.oneword.user.User;

/**
 * Sends a new sentence to the cloud. It starts with wStyle 0 and liker 0 and waits there for the
 * reviews of other users. An empty author is allowed; downloads show it as "匿名".
 */
public class AddActivity extends BaseActivity implements View.OnClickListener {

    EditText word, author;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity);
        setTitle("发布言语");
        word = (EditText) findViewById(R.id.add_word);
        author = (EditText) findViewById(R.id.add_author);
        send = (Button) findViewById(R.id.add_send);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String wWord = word.getText().toString().trim();
        if (TextUtils.isEmpty(wWord)) {
            Toast.makeText(this, "言语不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Words words = new Words();
        words.setwWord(wWord);
        words.setwAuthor(author.getText().toString().trim());
        words.setwStyle(0);
        words.setLiker(0);
        // null while logged out, so the sentence has no writer
        words.setWriter(BmobUser.getCurrentUser(this, User.class));
        words.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(AddActivity.this, "发布成功，等待审核", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(AddActivity.this, "发布失败" + s, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
