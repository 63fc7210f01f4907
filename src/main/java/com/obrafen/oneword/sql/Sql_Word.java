/*
 * Writes to the word table through a writable database taken from the shared MyDb helper. It
 * inserts whole items, deletes by objectId or by style and flag values, and updates the collect
 * and like columns of rows matching an objectId.
 */
package com.obrafen.oneword.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Sql_Word{
        private MyDb myDb;
        public SQLiteDatabase dbWriter;

        public Sql_Word(Context context) {
            myDb = MyDb.getInstance(context);
            dbWriter = myDb.getWritableDatabase();
        }

        /**
         * Copies every item field except CreatedAt into a new row. _id is left to the
         * autoincrement, and the row id that insert returns is not used.
         */
        public void addWord(Word_Item word){
            ContentValues cv = new ContentValues();
            cv.put(SqlVolue.ObjectID,word.getObjectID());
            cv.put(SqlVolue.Word,word.getWord());
            cv.put(SqlVolue.Author,word.getAuthor());
            cv.put(SqlVolue.Collect,word.getCollect());
            cv.put(SqlVolue.Style,word.getStyle());
            cv.put(SqlVolue.Like,word.getLike());
            cv.put(SqlVolue.UpdateAt,word.getUpdatedAt());
            cv.put(SqlVolue.WriterObjectId,word.getWriterObjectID());
            cv.put(SqlVolue.WriterName,word.getWriterName());
            dbWriter.insert(SqlVolue.Table_Name,null,cv);
        }

        /**
         * The objectId is bound as a parameter, and every row carrying that objectId is removed,
         * since the column has no unique constraint.
         */
        public void deleteWord(String objectID){
            String sql_delete = "delete from " + SqlVolue.Table_Name + " where " + SqlVolue.ObjectID + "=?";
            dbWriter.execSQL(sql_delete, new Object[]{objectID});
        }

        /**
         * Removes style-1 rows whose collect is 0 and keeps collected ones.
         */
        public void deleteUnCollect(){
            String sql_delete = "delete from " + SqlVolue.Table_Name + " where " + SqlVolue.Collect +  " = 0 and "+  SqlVolue.Style + " = 1" ;
            dbWriter.execSQL(sql_delete);
        }

        /**
         * Removes style-0 rows whose like value is non-zero.
         */
        public void deleteChecked(){
            String sql_delete = "delete from " + SqlVolue.Table_Name + " where " + SqlVolue.Like +  " <> 0 and "+  SqlVolue.Style + " = 0" ;
            dbWriter.execSQL(sql_delete);
        }

        /**
         * Updates every row with the given objectId; if no row matches, nothing changes.
         */
        public void setCollect(String objectId,int collect){
            ContentValues cv = new ContentValues();
            String[] args = {objectId};
            cv.put(SqlVolue.Collect,collect);
            dbWriter.update(SqlVolue.Table_Name, cv, SqlVolue.ObjectID + " = ?", args);
        }

        public void setlike(String objectId, int like){
            ContentValues cv = new ContentValues();
            String[] args = {objectId};
            cv.put(SqlVolue.Like,like);
            dbWriter.update(SqlVolue.Table_Name,cv,SqlVolue.ObjectID + " = ?",args);
        }

        public void closeSQl(){
            dbWriter.close();
        }
}
