/*
 * Builds a dialog pinned to the bottom of the screen that lets the user pick a day from a
 * horizontal strip and an hour slot from a grid, both filled from a JSON calendar that create()
 * parses. The Builder holds the parsed lists and the current choice: the date and hour indices
 * plus their display strings mDate and mHour. The two adapters and the click listeners all read
 * and write these fields. Tapping a day swaps the slot list and clears the hour. Tapping a free
 * slot highlights it, and drawing that slot records the choice. The confirm button reports the
 * choice to ConfirmListener, while tapping a booked slot goes to ExchangeOthersListener.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.AppointCalendar;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.view.HorizontalListView;
import com.fenronix.unicorn.view.MToast;

import java.util.List;

public class SelectAppointTimeDialog extends Dialog {

    public SelectAppointTimeDialog(Context context) {
        super(context);
    }

    public SelectAppointTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectAppointTimeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Listeners must be set before create(), because create() only wires the grid clicks and the
     * confirm button for listeners that are non-null at that moment.
     */
    public static class Builder {

        static class DatesViewHolder {
            public TextView week;
            public TextView day;
            public ImageView dot;
        }

        static class TimesViewHolder {
            public LinearLayout ll_appoint;
            public TextView tv_hour;
            public TextView tv_status;
            public ImageView iv_status;
        }

        /**
         * date indexes the selected day in mResult; hour indexes the selected slot in mV, and -1
         * means no slot is chosen.
         */
        int date;
        int hour;
        /**
         * Only read for status "1" slots: 0 hides the status icon and 1 shows it.
         */
        private int flag;
        private Context context;
        private String json;
        ConfirmListener confirmButtonClickListener;
        ExchangeOthersListener itemClickListener;
        //bean
        AppointCalendar mAppointCalendar;
        /**
         * One entry per day; each k string is cut in two: its last character gives the week label,
         * and everything before its last two characters gives the day text.
         */
        List<AppointCalendar.DataBean.ResultBean> mResult;
        /**
         * Slots of the day now shown; it is replaced on each day tap and read by
         * SelectTimeAdapter.
         */
        List<AppointCalendar.DataBean.ResultBean.VBean> mV;
        //datas
        String mDate = "";
        String mHour = "";
        /**
         * Status of the slot tapped most recently, used to choose the click branch.
         */
        String mStatus;
        //views
        private HorizontalListView mDates;
        private GridView mTimes;

        //adapters
        SelectDateAdapter mSelectDateAdapter;
        SelectTimeAdapter mTimeAdapter;

        /**
         * date must be a valid index into the parsed result list, since create() calls
         * result.get(date) without a check; hour is the slot index to preselect.
         */
        public Builder(Context context,String json,int date,int hour,int flag) {
            this.context = context;
            this.json = json;
            this.date = date;
            this.hour = hour;
            this.flag = flag;
        }

        public Builder setItemClickListener(ExchangeOthersListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setConfirmButton(ConfirmListener listener) {
            this.confirmButtonClickListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public SelectAppointTimeDialog create() {
            // If parsing fails or the JSON lacks data.result, the next lines throw, so the JSON
            // must carry that structure.
            mAppointCalendar = JsonUtils.parseJsonToBean(json, AppointCalendar.class);
            mResult = mAppointCalendar.data.result;
            mV = mAppointCalendar.data.result.get(date).v;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SelectAppointTimeDialog dialog = new SelectAppointTimeDialog(context,
                    R.style.SelectAppointTimeDialog);
            View layout = inflater.inflate(R.layout.dialog_select_appoint_time, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mDates = (HorizontalListView) layout.findViewById(R.id.hlv_dialog_select_appoint_time_dates);
            // On the first create() the adapters are null and get built with the passed indices; a
            // second create() on the same Builder keeps the existing adapters and their
            // selections.
            if (mSelectDateAdapter == null) {
                mSelectDateAdapter = new SelectDateAdapter();
                mSelectDateAdapter.setSelected(date);
            } else
                mSelectDateAdapter.notifyDataSetChanged();
            mDates.setAdapter(mSelectDateAdapter);
            mDates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectDateAdapter.setSelected(position);

                    // Same cut as the date cells: for a k of 8 characters, the first 6 become the
                    // date text.
                    mDate = mResult.get(position).k.substring(0, mResult.get(position).k.length() - 2);
                    date = position;
                    // Setting -1 means no position matches in getView, so no slot on the new day
                    // is highlighted and mHour stays empty until a new slot is drawn as selected.
                    hour = -1;
                    mHour = "";

                    mV = mAppointCalendar.data.result.get(position).v;
                    // mV must be swapped before the refresh, so the grid counts and draws the new
                    // day's slots.
                    mTimeAdapter.notifyDataSetChanged();
                    mTimeAdapter.setSelected(hour);
                }
            });

            mTimes = (GridView) layout.findViewById(R.id.gv_dialog_select_appoint_time_time);
            // Seeds mDate from the starting day, so confirming without tapping a day still sends
            // that day's text.
            mDate = mAppointCalendar.data.result.get(date).k.substring(0, mAppointCalendar.data.result.get(date).k.length() - 2);
            if (mTimeAdapter == null) {
                mTimeAdapter = new SelectTimeAdapter();
                mTimeAdapter.setSelected(hour);
            } else
                mTimeAdapter.notifyDataSetChanged();
            mTimes.setAdapter(mTimeAdapter);
            // Without an item listener, tapping a slot does nothing; only the hour preselected
            // through the constructor can then be confirmed.
            if (itemClickListener != null) {
                mTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mStatus = mV.get(position).status;
                        // Status "0" is a free slot: it is only highlighted, and
                        // SelectTimeAdapter.getView then stores mHour and hour when it redraws.
                        // Status "1" skips selection and hands the date plus hour text, the day
                        // index and the tapped position to the listener. Its onClick then receives
                        // the position as the button value. Statuses "2" and "3" do nothing.
                        if (mStatus.equals("0")) {
                            mTimeAdapter.setSelected(position);
                        } else if (mStatus.equals("1")) {
                            mHour = mV.get(position).hour;
                            itemClickListener.exchangeOthers(mDate + mHour, date, position);
                            itemClickListener.onClick(dialog, position);
                        } else if (mStatus.equals("2")) {

                        } else if (mStatus.equals("3")) {

                        }
                    }
                });
            }


            // When the calendar's now flag is "1", the grid scrolls to its last slot.
            if (TextUtils.equals(mAppointCalendar.data.now, "1"))
                mTimes.setSelection(mV.size() - 1);

            // set the confirm button
            if (confirmButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.bt_dialog_select_appoint_time_confirm))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(mDate)) {
                                    mDate = mAppointCalendar.data.result.get(1).k.substring(0, mAppointCalendar.data.result.get(1).k.length() - 2);
                                    date = 1;
                                }
                                // With no hour chosen, a toast is shown and the dialog stays open;
                                // mHour is only set by drawing a selected slot or by a status "1"
                                // tap.
                                if (TextUtils.isEmpty(mHour)) {
                                    MToast.show("请选择预约时间");
                                    return;
                                }
                                // The time string is the date text directly followed by the hour
                                // text. This method does not dismiss the dialog, so closing it is
                                // up to the listener's onClick.
                                confirmButtonClickListener.refreshActivity(mDate+mHour,date,hour);
                                confirmButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.SelectAppointTimeDialog);

            WindowManager wm = window.getWindowManager();
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is as wide as the display minus 56 scaled by WIDTH_RATE: a 1080 px
            // display with a rate of 1.0 gives 1024 px.
            lp.width = (int) (d.getWidth() - 56.0 * UnicornApplication.WIDTH_RATE);
            window.setAttributes(lp);
            return dialog;
        }

        /**
         * Draws the slots of mV. Only the selected index is drawn highlighted, and that drawing is
         * what writes the choice back into mHour and hour.
         */
        class SelectTimeAdapter extends BaseAdapter {
            private int selected = -1;

            private SelectTimeAdapter() {}

            public void setSelected(int position) {
                selected = position;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mV.size();
            }

            @Override
            public Object getItem(int position) {
                return mV.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the holder stored in the view's tag, so each recycled cell needs only one
                // findViewById pass.
                TimesViewHolder timesHolder;
                if (convertView == null) {
                    timesHolder = new TimesViewHolder();
                    convertView = View.inflate(context, R.layout.item_select_time, null);
                    timesHolder.ll_appoint = (LinearLayout) convertView.findViewById(R.id.ll_item_select_time_appoint);
                    timesHolder.tv_hour = (TextView) convertView.findViewById(R.id.tv_item_select_time_hour);
                    timesHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_item_select_time_status);
                    timesHolder.iv_status = (ImageView) convertView.findViewById(R.id.iv_item_select_time_status);
                    convertView.setTag(timesHolder);
                } else {
                    timesHolder = (TimesViewHolder) convertView.getTag();
                }

                // A highlighted slot always shows the free label in white, whatever its status.
                if (selected == position) {
                    timesHolder.iv_status.setVisibility(View.INVISIBLE);
                    timesHolder.ll_appoint.setBackground(context.getResources().getDrawable(R.drawable.appoint_chosetime_btn_press));
                    timesHolder.tv_status.setText("可预约");
                    timesHolder.tv_hour.setText(mV.get(position).hour);
                    timesHolder.tv_hour.setTextColor(context.getResources().getColor(R.color.white));
                    timesHolder.tv_status.setTextColor(context.getResources().getColor(R.color.white));

                    // The choice takes effect here, at draw time, rather than when the slot is
                    // tapped, so the Builder's fields stay empty until the grid renders the
                    // selected row.
                    mHour = mV.get(position).hour;
                    hour = position;
                } else {
                    // Each status sets every field it shows, because recycled views keep the text,
                    // colours and background of the row they drew before.
                    if (mV.get(position).status.equals("0")) {
                        timesHolder.iv_status.setVisibility(View.INVISIBLE);
                        timesHolder.ll_appoint.setBackground(context.getResources().getDrawable(R.drawable.appoint_chosetime_btn_unpress));
                        timesHolder.tv_hour.setText(mV.get(position).hour);
                        timesHolder.tv_status.setText("可预约");
                        timesHolder.tv_hour.setTextColor(context.getResources().getColor(R.color.black));
                        timesHolder.tv_status.setTextColor(context.getResources().getColor(R.color.black));
                    } else if (mV.get(position).status.equals("1")) {
                        // A flag other than 0 or 1 leaves the icon as the recycled view had it.
                        if (flag == 0)
                            timesHolder.iv_status.setVisibility(View.INVISIBLE);
                        else if (flag == 1)
                            timesHolder.iv_status.setVisibility(View.VISIBLE);
                        timesHolder.tv_hour.setText(mV.get(position).hour);
                        timesHolder.tv_status.setText("已预约");
                        timesHolder.tv_hour.setTextColor(context.getResources().getColor(R.color.gray));
                        timesHolder.tv_status.setTextColor(context.getResources().getColor(R.color.gray));
                        timesHolder.ll_appoint.setBackground(context.getResources().getDrawable(R.drawable.appoint_chosetime_btn_disabled));
                    } else if (mV.get(position).status.equals("2")) {
                        timesHolder.iv_status.setVisibility(View.INVISIBLE);
                        timesHolder.ll_appoint.setBackground(context.getResources().getDrawable(R.drawable.appoint_chosetime_btn_disabled));
                        // Status "2" and "3" cells share the disabled background; they differ only
                        // in the label text.
                        convertView.setClickable(false);
                        timesHolder.tv_hour.setText(mV.get(position).hour);
                        timesHolder.tv_status.setText("不可预约");
                        timesHolder.tv_hour.setTextColor(context.getResources().getColor(R.color.gray));
                        timesHolder.tv_status.setTextColor(context.getResources().getColor(R.color.gray));
                    } else if (mV.get(position).status.equals("3")) {
                        timesHolder.iv_status.setVisibility(View.INVISIBLE);
                        timesHolder.ll_appoint.setBackground(context.getResources().getDrawable(R.drawable.appoint_chosetime_btn_disabled));
                        convertView.setClickable(false);
                        timesHolder.tv_hour.setText(mV.get(position).hour);
                        timesHolder.tv_status.setText("已预约");
                        timesHolder.tv_hour.setTextColor(context.getResources().getColor(R.color.gray));
                        timesHolder.tv_status.setTextColor(context.getResources().getColor(R.color.gray));
                    }
                }

                return convertView;
            }
        }

        /**
         * Draws one cell per day in mResult. selected starts at 0, but create() sets it to the
         * constructor's date index, and a dot marks the chosen day.
         */
        class SelectDateAdapter extends BaseAdapter {
            private int selected = 0;

            private SelectDateAdapter() {}

            public void setSelected(int position) {
                selected = position;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mResult.size();
            }

            @Override
            public Object getItem(int position) {
                return mResult.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DatesViewHolder datesHolder;
                if (convertView == null) {
                    datesHolder = new DatesViewHolder();
                    convertView = View.inflate(context, R.layout.item_select_date, null);
                    LinearLayout ll_date = (LinearLayout) convertView.findViewById(R.id.ll_dialog_selcet_appoint_time_date);
                    RelativeLayout.LayoutParams ll_date_params = (RelativeLayout.LayoutParams) ll_date.getLayoutParams();
                    // Each date cell is 99 scaled by WIDTH_RATE wide, for example 99 px at a rate
                    // of 1.0.
                    ll_date_params.width = (int) (99.0 * UnicornApplication.WIDTH_RATE);
                    ll_date.setLayoutParams(ll_date_params);
                    datesHolder.week = (TextView) convertView.findViewById(R.id.tv_dialog_selcet_appoint_time_week);
                    datesHolder.day = (TextView) convertView.findViewById(R.id.tv_dialog_selcet_appoint_time_day);
                    datesHolder.dot = (ImageView) convertView.findViewById(R.id.iv_dialog_selcet_appoint_time_dot);
                    convertView.setTag(datesHolder);
                } else {
                    datesHolder = (DatesViewHolder) convertView.getTag();
                }

                // For a k of 7 characters, the week label is character 7 and the day text is
                // characters 1 to 5; character 6 is dropped.
                datesHolder.week.setText(mResult.get(position).k.substring(mResult.get(position).k.length() - 1));
                datesHolder.day.setText(mResult.get(position).k.substring(0, mResult.get(position).k.length() - 2));
                if (selected == position)
                    datesHolder.dot.setVisibility(View.VISIBLE);
                else
                    datesHolder.dot.setVisibility(View.INVISIBLE);

                return convertView;
            }
        }

        /**
         * On confirm, refreshActivity is called before onClick, so the caller gets the choice
         * before any dismiss it performs there.
         */
        public interface ConfirmListener extends DialogInterface.OnClickListener {
            void refreshActivity(String time,int date, int hour);
        }

        /**
         * The dialog itself calls only exchangeOthers and then onClick; the inherited onItemClick
         * is never called from this code.
         */
        public interface ExchangeOthersListener extends DialogInterface.OnClickListener, AdapterView.OnItemClickListener{
            void exchangeOthers(String time,int date, int hour);
        }
    }
}
