/*
 * Bmob data object for one saying. A BmobObject subclass is saved and queried with its fields as
 * columns, so each private field here is one column reached through a plain getter and setter
 * pair.
 */
package com.obrafen.oneword;

import cn.bmob.v3.BmobObject;

import com.obrafen.oneword.user.User;

public class Words extends BmobObject {
    /**
     * liker and wStyle are boxed Integers, so an unset value stays null rather than 0.
     */
    private Integer liker;
    private User writer;
    private Integer wStyle;
    private String wWord;
    private String wAuthor;

    public Integer getLiker() {
        return liker;
    }

    public void setLiker(Integer liker) {
        this.liker = liker;
    }

    public User getWriter() {
        return writer;
    }

    public void setWriter(User writer) {
        this.writer = writer;
    }

    public Integer getwStyle() {
        return wStyle;
    }

    public void setwStyle(Integer wStyle) {
        this.wStyle = wStyle;
    }

    public String getwWord() {
        return wWord;
    }

    public void setwWord(String wWord) {
        this.wWord = wWord;
    }

    public String getwAuthor() {
        return wAuthor;
    }

    public void setwAuthor(String wAuthor) {
        this.wAuthor = wAuthor;
    }
}
