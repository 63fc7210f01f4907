/*
 * Hands out one style-1 word row per call in a shuffled order. getWordData reads every style-1 row
 * and keeps two things in the private "obrafen" preferences: a permutation of cursor positions and
 * a read index. Each call advances that index, and the preference helpers below are its storage.
 * The permutation is rebuilt when the index is 0 or when the stored size differs from the row
 * count. Once the index passes 80% of the rows, the index resets to 0 and a "Needload" flag is
 * set.
 */
package com.obrafen.oneword.sql;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks style-1 rows in a shuffled order kept in the "obrafen" preferences, so the order
 * survives restarts.
 */
public class DataSource {
        private MyDb myDb;
        List<Integer> shuffleList = new ArrayList<>();
        Cursor cursor = null;
        private SQLiteDatabase dbReader;
        private Sql_Word sql_word;

        public DataSource(Context context) {
            myDb = MyDb.getInstance(context);
            dbReader = myDb.getReadableDatabase();
            sql_word = new Sql_Word(context);
        }

        public Word_Item getWordData(Context context){
            Word_Item entity = new Word_Item();
            try{
                // No ORDER BY is given, so the stored positions assume the rows come back in the
                // same order on every call.
                cursor = dbReader.query(SqlVolue.Table_Name, null, SqlVolue.Style + " = 1", null, null, null, null);
                int cursorCount = cursor.getCount();
                // Defaults to 1 when never stored, so on a first run the freshly built permutation
                // is read from slot 1, not slot 0.
                int arrayCount = getIndex(context);
                // The order is rebuilt at index 0, or when its size is not the row count, as after
                // a download.
                if (arrayCount == 0 || getArraySize(context) != cursorCount) {
                    shuffleList.clear();
                    for (int i = 0; i < cursorCount; i++) {
                        shuffleList.add(i);
                    }
                    Collections.shuffle(shuffleList);
                    saveArray(context, shuffleList);
                }
                if (cursorCount > 0 && arrayCount < cursorCount) {
                    // Maps the index to a row through the stored permutation: with 5 rows and
                    // order [3,0,4,1,2], index 2 reads cursor position 4.
                    cursor.moveToPosition(getArray(context, arrayCount));

                    entity.setWord(cursor.getString(cursor.getColumnIndex(SqlVolue.Word)));
                    entity.setAuthor(cursor.getString(cursor.getColumnIndex(SqlVolue.Author)));
                    entity.setObjectID(cursor.getString(cursor.getColumnIndex(SqlVolue.ObjectID)));
                    entity.setUpdatedAt(cursor.getString(cursor.getColumnIndex(SqlVolue.UpdateAt)));
                    saveIndex(context, arrayCount + 1);
                }
                // Re-reads the index just saved. With 10 rows, reading slot 8 stores 9, and 9 >
                // 8.0 triggers the reset, so nine slots are shown per cycle.
                if (cursorCount == 0 || getIndex(context) > cursorCount * 0.8) {
                    // most entries have been shown: request a reload and restart the order
                    saveNeedload(context, true);
                    saveIndex(context, 0);
                }
            } catch (Throwable e) {
                // any failure yields the item as filled so far
                return entity;
            }finally {
                if (cursor != null){
                    cursor.close();
                }
            }
            return entity;
        }


        /**
         * Writes the size and each element as Status_0 to Status_n-1 in one synchronous commit.
         * Keys past a shorter new size stay in place, but getWordData reads only positions below
         * the row count.
         */
        public boolean saveArray(Context context, List<Integer> sKey) {


            SharedPreferences sharedPref = context.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("Status_size", sKey.size());

            for (int i = 0; i < sKey.size(); i++) {
                editor.remove("Status_" + i);

                editor.putInt("Status_" + i, sKey.get(i));
            }
            return editor.commit();
        }

        /**
         * Returns 0 for a missing slot, which then reads as cursor position 0.
         */
        public int getArray(Context context, int index) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("Status_" + index, 0);
        }

        public int getArraySize(Context context) {
            SharedPreferences sharedPref = context.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
            return sharedPref.getInt("Status_size", 0);
        }

        public void saveIndex(Context context, int index) {
            SharedPreferences sharedPref = context.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("INDEX", index);
            editor.commit();
        }

        public int getIndex(Context context) {


            SharedPreferences sharedPref = context.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
            return sharedPref.getInt("INDEX", 1);
        }

        public void saveNeedload(Context context, Boolean needLoad) {


            SharedPreferences sharedPref = context.getSharedPreferences("obrafen", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("Needload", needLoad);
            editor.commit();
        }
    }
