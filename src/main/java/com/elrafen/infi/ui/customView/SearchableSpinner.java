/*
 * Makes a spinner open a searchable SearchDialog on touch instead of its dropdown, and can show
 * one placeholder row until the first pick. The real adapter is kept in adapter while the spinner
 * displays a one-row adapter built from positiveButtonText, and initialized records whether the
 * swap to the real adapter has happened. onTouch and selectItem copy the adapter's entries into
 * items, the list given to the dialog, and onItemSelected or selectItem select the chosen object
 * and make the swap on first use.
 */
package com.elrafen.infi.ui.customView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import app.core.common.R;
import app.core.common.ui.dialog.SearchDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener, SearchDialog.OnItemSelectedListener {

    public ArrayAdapter adapter;
    /**
     * True only briefly inside initialize, so that the placeholder install reaches the superclass
     * without overwriting adapter.
     */
    public boolean hasPresetAdapter;
    /**
     * Refilled in place by clear and add rather than replaced, so it stays the object placed in
     * the dialog's arguments.
     */
    public List<Object> items;
    public Context context;
    public SearchDialog searchDialog;
    public String title;
    public String positiveButtonText;
    public boolean initialized;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Reads the placeholder text and dialog title before initialize runs, since initialize
        // uses both; the other constructors skip this and so get no placeholder.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SearchableSpinner);
        int indexCount = attributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = attributes.getIndex(i);
            if (index == R.styleable.SearchableSpinner_positiveButtonText) {
                this.positiveButtonText = attributes.getString(index);
            }
            if (index == R.styleable.SearchableSpinner_spinnerTitle)
                this.title = attributes.getString(index);
        }
        attributes.recycle();
        initialize();
    }

    public SearchableSpinner(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    /**
     * Refreshes items from the adapter, then selects obj the same way onItemSelected does; does
     * nothing while no adapter is stored.
     */
    public void selectItem(Object obj) {
        if (adapter != null) {
            items.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(adapter.getItem(i));
            }
            setSelection(items.indexOf(obj));
            if (!initialized) {
                initialized = true;
                setAdapter(adapter);
                setSelection(items.indexOf(obj));
            }
        }
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found, returning null if the
     * chain ends without one.
     */
    public final AppCompatActivity findActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof Activity) return (AppCompatActivity) context;
        else if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    // While the placeholder adapter is shown, nothing counts as selected
    @Override
    public Object getSelectedItem() {
        // initialized turns true only through onItemSelected or selectItem, and an empty
        // positiveButtonText means no placeholder was ever shown.
        if (TextUtils.isEmpty(positiveButtonText) || initialized) {
            return super.getSelectedItem();
        } else {
            return null;
        }
    }

    @Override
    public int getSelectedItemPosition() {
        // Reports no position while the placeholder row is showing.
        if (TextUtils.isEmpty(positiveButtonText) || initialized) {
            return super.getSelectedItemPosition();
        } else {
            return AdapterView.INVALID_POSITION;
        }
    }

    public final void initialize() {
        items = new ArrayList<>();
        this.searchDialog = new SearchDialog();
        Bundle args = new Bundle();
        args.putSerializable("items", (Serializable) items);
        this.searchDialog.setArguments(args);
        this.searchDialog.onItemSelectedListener = this;
        setOnTouchListener(this);
        this.searchDialog.title = this.title;
        // Captures any adapter the superclass already holds, possibly null, before a placeholder
        // replaces it.
        this.adapter = (ArrayAdapter) getAdapter();
        if (!TextUtils.isEmpty(this.positiveButtonText)) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, android.R.layout.simple_list_item_1, new String[]{this.positiveButtonText});
            // Setting the flag first makes the overridden setAdapter below display the placeholder
            // and clear the flag, without storing the placeholder in adapter.
            this.hasPresetAdapter = true;
            setAdapter(arrayAdapter);
        }
    }

    @Override
    public void onItemSelected(Object obj, int position) {
        setSelection(this.items.indexOf(obj));
        // On the first pick the placeholder is swapped for the stored adapter, and replacing the
        // adapter resets the selection, so it is set again. For items A, B, C and obj B, the
        // second call selects position 1 in the real list.
        if (!this.initialized) {
            this.initialized = true;
            setAdapter(this.adapter);
            setSelection(this.items.indexOf(obj));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Always returns true, consuming every touch so the normal dropdown never opens; the
        // dialog opens only on ACTION_UP, only when it is not already added and only if an adapter
        // is stored.
        if (this.searchDialog.isAdded()) {
            return true;
        } else if (motionEvent.getAction() != MotionEvent.ACTION_UP || adapter == null) {
            return true;
        } else {
            items.clear();
            for (int i = 0; i < this.adapter.getCount(); i++) {
                this.items.add(this.adapter.getItem(i));
            }
            this.searchDialog.show(findActivity(this.context).getSupportFragmentManager(), "TAG");
            return true;
        }
    }

    public void setAdapterWithInit(SpinnerAdapter spinnerAdapter) {
        // Replacing an existing adapter clears initialized, so the placeholder shows again until
        // the user picks from the new data.
        if (this.adapter == null) {
            setAdapter(spinnerAdapter);
        } else {
            this.initialized = false;
            setAdapter(spinnerAdapter);
        }
    }

    public void setOnSearchTextChangedListener(SearchDialog.OnSearchTextChangedListener onSearchTextChangedListener) {
        this.searchDialog.setOnSearchTextChangedListener(onSearchTextChangedListener);
    }

    /**
     * Changes only the dialog's button text; the placeholder row still uses positiveButtonText
     * read from the attributes.
     */
    public void setPositiveButton(String str) {
        this.searchDialog.positiveButtonText = str;
    }

    public void setTitle(String str) {
        this.searchDialog.title = str;
    }

    @Override
    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        if (!this.hasPresetAdapter) {
            this.adapter = (ArrayAdapter) spinnerAdapter;
            // Before the first pick the given adapter is only stored, and the placeholder row is
            // displayed in its place.
            if (!TextUtils.isEmpty(this.positiveButtonText) && !this.initialized) {
                ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, android.R.layout.simple_list_item_1, new String[]{this.positiveButtonText});
                super.setAdapter(arrayAdapter);
                return;
            }
            super.setAdapter(spinnerAdapter);
            return;
        }
        this.hasPresetAdapter = false;
        super.setAdapter(spinnerAdapter);
    }
}
