// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which is not served.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** A one-column options picker in a dialog: submit reports the chosen position. */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final List<T> items = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options) {
        items.clear();
        items.addAll(options);
    }

    /**
     * Android-PickerView shows wheels in a panel at the bottom of the window unless isDialog(true)
     * is set. This stub always shows one NumberPicker in an AlertDialog.
     */
    public void show() {
        Context context = builder.context;
        final NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[Math.max(items.size(), 1)];
        for (int i = 0; i < items.size(); i++) labels[i] = String.valueOf(items.get(i));
        if (items.isEmpty()) labels[0] = "";
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.min(builder.selectOption, labels.length - 1));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(builder.submitText, (d, which) -> {
                    builder.selectOption = picker.getValue();
                    if (!items.isEmpty()) builder.listener.onOptionsSelect(picker.getValue(), 0, 0, picker);
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
        style(dialog.getButton(AlertDialog.BUTTON_POSITIVE), builder.submitColor);
        style(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), builder.cancelColor);
    }

    private void style(Button button, Integer color) {
        if (button == null) return;
        if (color != null) button.setTextColor(color);
        if (builder.subCalSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "OK";
        private String cancelText = "Cancel";
        private Integer submitColor;
        private Integer cancelColor;
        private int subCalSize;
        private int selectOption;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) { submitText = text; return this; }

        public Builder setCancelText(String text) { cancelText = text; return this; }

        /** Text size of the two buttons, in sp. */
        public Builder setSubCalSize(int size) { subCalSize = size; return this; }

        /** The picker has no title bar; kept for the 3.x API. */
        public Builder setTitleSize(int size) { return this; }

        /** The picker has no title bar; kept for the 3.x API. */
        public Builder setTitleColor(int color) { return this; }

        public Builder setSubmitColor(int color) { submitColor = color; return this; }

        public Builder setCancelColor(int color) { cancelColor = color; return this; }

        /** NumberPicker draws its own text size; kept for the 3.x API. */
        public Builder setContentTextSize(int size) { return this; }

        /** One column only, so there is nothing to link; kept for the 3.x API. */
        public Builder setLinkage(boolean linkage) { return this; }

        /** No unit labels are shown; kept for the 3.x API. */
        public Builder isCenterLabel(boolean center) { return this; }

        public Builder setSelectOptions(int option1) { selectOption = option1; return this; }

        public Builder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }

        /** Always shown as a dialog; kept for the 3.x API. */
        public Builder isDialog(boolean isDialog) { return this; }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
