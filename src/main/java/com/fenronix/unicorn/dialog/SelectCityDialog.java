/*
 * Builds a dialog pinned to the bottom and as wide as the screen, holding a CitySelecterView
 * picker with complete and cancel views. create() inflates the layout, wires each of the two views
 * only if its listener was set before the call, and then sizes the window. On complete, the
 * picker's current province, city and county strings go to ConfirmListener.refreshActivity,
 * followed by onClick with BUTTON_POSITIVE. Neither view dismisses the dialog, so the listeners
 * must do that.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.view.CitySelecterView;

public class SelectCityDialog extends Dialog {

    public SelectCityDialog(Context context) {
        super(context);
    }

    public SelectCityDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectCityDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Setters must run before create(), because later changes are not applied to a dialog already
     * built.
     */
    public static class Builder {

        private Context context;
        ConfirmListener confirmButtonClickListener;
        OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Confirm button listener
         */
        public Builder setConfirmButton(ConfirmListener listener) {
            this.confirmButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Negative button listener
         */
        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public SelectCityDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SelectCityDialog dialog = new SelectCityDialog(context,
                    R.style.SelectCityDialog);
            View layout = inflater.inflate(R.layout.dialog_select_city, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Kept final so the click handler can read it; the picker is queried when complete is
            // tapped, not when the dialog is built.
            final CitySelecterView cityPickerView = (CitySelecterView) layout.findViewById(R.id.csv_dialog_select_city_picker);

            // set the confirm button
            if (confirmButtonClickListener != null) {
                layout.findViewById(R.id.tv_dialog_select_city_complete)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // refreshActivity runs before onClick, so the caller gets the
                                // place names before any dismiss in onClick.
                                confirmButtonClickListener.refreshActivity(cityPickerView.getStringProvince(),
                                        cityPickerView.getStringCity(),
                                        cityPickerView.getStringCounty());
                                confirmButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            // set the cancel button
            if (negativeButtonClickListener != null) {
                // Cancel sends BUTTON_NEGATIVE; with no listener set, tapping the cancel view does
                // nothing.
                layout.findViewById(R.id.tv_dialog_select_city_cancel)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // The same style resource serves as both the dialog theme and the window animation.
            window.setWindowAnimations(R.style.SelectCityDialog);

            WindowManager wm = window.getWindowManager();
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Uses the full display width, unlike the appointment dialog, which subtracts a
            // margin.
            lp.width = d.getWidth();
            window.setAttributes(lp);
            return dialog;
        }

        /**
         * Receives the three strings read from the picker at the moment complete is tapped.
         */
        public interface ConfirmListener extends DialogInterface.OnClickListener {
            void refreshActivity(String province, String city, String county);
        }
    }

}
