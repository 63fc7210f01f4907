package com.obrafen.oneword.user;

import cn.bmob.v3.BmobUser;

/**
 * The app's cloud user. It is Serializable through BmobObject, so it can travel in an intent.
 */
public class User extends BmobUser {
}
