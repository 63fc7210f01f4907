/*
 * Holds two TextView references, one for an author line and one for a sentence, through plain
 * getters and setters with no logic of their own.
 */
package com.obrafen.oneword.appwidget;

import android.widget.TextView;

public class AppWidgetInfo {
    TextView author;
    TextView oneWord;


    public TextView getAuthor() {
        return author;
    }

    public void setAuthor(TextView author) {
        this.author = author;
    }

    public TextView getOneWord() {
        return oneWord;
    }

    public void setOneWord(TextView oneWord) {
        this.oneWord = oneWord;
    }
}
