/*
 * Carries one word row between the table and callers as plain fields with getters and setters.
 * addWord reads every field but CreatedAt, while getWordData fills only the word, author, objectId
 * and update time.
 */
package com.obrafen.oneword.sql;

public class Word_Item {
    String ObjectID;
    String Word;
    /**
     * No table column holds this value, so it does not survive a round trip through the database.
     */
    String CreatedAt;
    String UpdatedAt;
    String Author;
    String WriterName;
    String WriterObjectID;
    /**
     * like, Style and Collect default to 0 when no setter is called, and addWord writes those
     * zeros to the row as given.
     */
    int like;
    int Style;

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
    }

    public String getWriterName() {
        return WriterName;
    }

    public void setWriterName(String writerName) {
        WriterName = writerName;
    }

    public String getWriterObjectID() {
        return WriterObjectID;
    }

    public void setWriterObjectID(String writerObjectID) {
        WriterObjectID = writerObjectID;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getStyle() {
        return Style;
    }

    public void setStyle(int style) {
        Style = style;
    }

    int Collect;

    public int getCollect() {
        return Collect;
    }

    public void setCollect(int collect) {
        Collect = collect;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getObjectID() {
        return ObjectID;
    }

    public void setObjectID(String objectID) {
        ObjectID = objectID;
    }

    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        Word = word;
    }
}
