/*
 * Lets the user pick the sentence size with a seek bar and stores every change at once in the
 * "obrafen" preferences. A SeekBar here only counts up from 0, so its progress runs from 0 to
 * MAX_SIZE - MIN_SIZE, and MIN_SIZE is added back each time a size is read from the bar. The
 * preview is resized in the same step as the save.
 */
package com.obrafen.oneword;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets the sentence size in sp. It is saved as "TextSize", which the main screen, the widget and
 * the lock screen read with a default of 18.
 */
public class SetTextSize extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private static final int MIN_SIZE = 12;
    private static final int MAX_SIZE = 36;

    TextView preview;
    SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_text_size);
        setTitle("字体大小");
        preview = (TextView) findViewById(R.id.size_preview);
        preview.setTextSize(getTextSize());
        seekBar = (SeekBar) findViewById(R.id.size_seekbar);
        // With 12 and 36 the bar spans 0 to 24, and a stored 18 puts the thumb at 6.
        seekBar.setMax(MAX_SIZE - MIN_SIZE);
        seekBar.setProgress(getTextSize() - MIN_SIZE);
        // The listener is attached after setProgress, so restoring the thumb triggers no save.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Saves on every step, not only when the drag ends, so leaving the screen at any moment
        // keeps the last value. For example, progress 18 stores 30 sp.
        preview.setTextSize(progress + MIN_SIZE);
        saveTextSize(progress + MIN_SIZE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void saveTextSize(int size) {
        SharedPreferences sharedPref = getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TextSize", size);
        // commit writes synchronously, so a reader that opens the preferences right afterwards
        // already sees the new size.
        editor.commit();
    }

    public int getTextSize() {
        SharedPreferences sharedPref = getSharedPreferences("obrafen", Context.MODE_PRIVATE);
        return sharedPref.getInt("TextSize", 18);
    }
}
