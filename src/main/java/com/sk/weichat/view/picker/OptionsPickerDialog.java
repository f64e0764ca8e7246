/*
 * Wraps an AlertDialog whose contents are set beforehand: setItems, and optionally setSelection,
 * must be called before show. show copies each item's text into an array in list order, so the
 * index the dialog reports maps back to the same position in the list.
 */
package com.sk.weichat.view.picker;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.List;

/**
 * A single-choice list of the items' picker texts; a choice closes it and calls the listener with
 * its index.
 */
public class OptionsPickerDialog {
    private final Context context;
    private final OnOptionsSelectListener listener;
    /**
     * Must be set before show, which reads its size.
     */
    private List<? extends PickerItem> items;
    /**
     * Defaults to 0, so the first row is checked unless this is set. A value of -1 leaves no row
     * checked.
     */
    private int selection;

    public OptionsPickerDialog(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerDialog setItems(List<? extends PickerItem> items) {
        this.items = items;
        return this;
    }

    public OptionsPickerDialog setSelection(int selection) {
        this.selection = selection;
        return this;
    }

    public void show() {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).getPickerViewText();
        }
        // Each call to show builds a new dialog. The listener is fixed when this object is
        // constructed.
        new AlertDialog.Builder(context).setSingleChoiceItems(texts, selection, (dialog, which) -> {
            dialog.dismiss();
            // There is only one level of choice, so the second and third indexes are always 0 and
            // the view is always null.
            listener.onOptionsSelect(which, 0, 0, null);
        }).show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public interface PickerItem {
        String getPickerViewText();
    }
}
