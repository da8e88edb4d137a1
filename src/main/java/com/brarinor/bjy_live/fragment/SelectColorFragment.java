/*
 * Offers a dialog of sixteen color swatches and reports the color of a tapped swatch to the
 * hosting activity through SelectColorListener. onAttach casts the host to that listener.
 * onCreateDialog inflates the swatch layout and binds each swatch id to a handler that reads its
 * color resource, keeps it in selectedColor and passes it on. The dialog itself is handed to the
 * listener along with the color, because nothing here dismisses it after a tap.
 */
package com.brarinor.bjy_live.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brarinor.bjy_live.R;

public class SelectColorFragment extends DialogFragment {
    /**
     * This holds the last color tapped as a resolved color value; it stays 0 until the first tap.
     */
    int selectedColor;
    SelectColorListener listener;
    /**
     * This is the root of the swatch layout built in onCreateDialog. setOnClickListener looks ids
     * up in it, so it must be set before any binding.
     */
    View mRootView;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a new ClassCastException
            // naming the activity, rather than later on the first tap.
            listener = (SelectColorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + "must implement SelectColorListener");
        }
    }

    /**
     * It takes no arguments, so each instance starts with no color chosen.
     */
    public static SelectColorFragment newInstance() {
        return new SelectColorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dialog is built from its own separately inflated copy of this layout in onCreateDialog,
     * and the swatch handlers are bound only on that copy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_color, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with no parent because the builder hosts it as the dialog's view.
        mRootView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_select_color, null);
        setOnClickListener(R.id.color1, v -> {
            // Each handler resolves its color from resources at tap time and sends it with the
            // dialog, so the host can dismiss it. A swatch id missing from the layout simply gets
            // no handler.
            selectedColor = getResources().getColor(R.color.color1);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color2, v -> {
            selectedColor = getResources().getColor(R.color.color2);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color3, v -> {
            selectedColor = getResources().getColor(R.color.color3);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color4, v -> {
            selectedColor = getResources().getColor(R.color.color4);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color5, v -> {
            selectedColor = getResources().getColor(R.color.color5);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color6, v -> {
            selectedColor = getResources().getColor(R.color.color6);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color7, v -> {
            selectedColor = getResources().getColor(R.color.color7);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color8, v -> {
            selectedColor = getResources().getColor(R.color.color8);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color9, v -> {
            selectedColor = getResources().getColor(R.color.color9);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color10, v -> {
            selectedColor = getResources().getColor(R.color.color10);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color11, v -> {
            selectedColor = getResources().getColor(R.color.color11);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color12, v -> {
            selectedColor = getResources().getColor(R.color.color12);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color13, v -> {
            selectedColor = getResources().getColor(R.color.color13);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color14, v -> {
            selectedColor = getResources().getColor(R.color.color14);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color15, v -> {
            selectedColor = getResources().getColor(R.color.color15);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });
        setOnClickListener(R.id.color16, v -> {
            selectedColor = getResources().getColor(R.color.color16);
            listener.setSelectedColor(SelectColorFragment.this, selectedColor);
        });


        builder.setView(mRootView);
        return builder.create();
    }

    /**
     * This looks the id up in mRootView and skips ids the layout lacks.
     */
    void setOnClickListener(int id, View.OnClickListener listener) {
        View view = mRootView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public interface SelectColorListener {
        /**
         * The listener receives the dialog that raised the choice along with the color value, so
         * one host can tell several dialogs apart or dismiss the right one.
         */
        void setSelectedColor(DialogFragment dialog, int color);
    }
}
