/** Stand-in for the colour picker library's ColorPicker: a dialog with a small palette of swatches. */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    public interface OnButtonListener {
        void onClick(View v, int position, int color);
    }

    /**
     * This stub offers only this fixed palette of ten colours and has no way to replace it, unlike
     * the library, which also lets callers set their own colours.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFF9E9E9E
    };

    private final Activity activity;
    private final float density;
    private final List<String> buttonTexts = new ArrayList<String>();
    private final List<OnButtonListener> buttonListeners = new ArrayList<OnButtonListener>();
    private final List<View> swatches = new ArrayList<View>();
    private OnChooseColorListener listener;
    private String title;
    private int defaultColor;
    private boolean round;
    private int columns = 5;
    private int selectedPosition;
    private int selectedColor;
    private AlertDialog dialog;

    public ColorPicker(Activity activity) {
        this.activity = activity;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker addListenerButton(String text, OnButtonListener listener) {
        buttonTexts.add(text);
        buttonListeners.add(listener);
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        this.defaultColor = color;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public void show() {
        int size = (int) (40 * density);
        int margin = (int) (6 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        int defaultPosition = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                root.addView(row);
            }
            final int position = i;
            View swatch = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches.add(swatch);
            if (defaultPosition == -1 && COLORS[i] == defaultColor) {
                defaultPosition = i;
            }
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position, COLORS[position]);
                }
            });
        }
        select(defaultPosition, defaultColor);
        for (int i = 0; i < buttonTexts.size(); i++) {
            final OnButtonListener buttonListener = buttonListeners.get(i);
            Button button = new Button(activity);
            button.setText(buttonTexts.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonListener.onClick(v, selectedPosition, selectedColor);
                }
            });
            root.addView(button);
        }
        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(root)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onChooseColor(selectedPosition, selectedColor);
                        d.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /** Redraws the swatches; the selected one gets a thick border and isSelected() == true. */
    private void select(int position, int color) {
        selectedPosition = position;
        selectedColor = color;
        for (int i = 0; i < swatches.size(); i++) {
            boolean selected = i == position;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(COLORS[i]);
            shape.setStroke((int) ((selected ? 4 : 1) * density), selected ? Color.DKGRAY : Color.LTGRAY);
            swatches.get(i).setBackground(shape);
            swatches.get(i).setSelected(selected);
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public Button getPositiveButton() {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    public Button getNegativeButton() {
        return dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }
}
