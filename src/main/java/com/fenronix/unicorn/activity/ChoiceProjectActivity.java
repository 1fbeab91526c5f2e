/*
 * Shows a list of selectable projects built from a JSON string in the launching Intent, and
 * returns the tapped one to the caller. onCreate reads the extras and then fills items. Templates
 * "1" and "4" take items straight from the JSON; templates "2" and "3" build a row of tabs, and
 * the chosen tab's results become items; any other template leaves the list empty. ItemAdapter
 * draws items and marks the row whose pl_id equals the pl_id field, which holds the current
 * selection. A row tap writes the choice into a result Intent with code 200 and closes the screen.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.ChoiceProjectBean;
import com.fenronix.unicorn.bean.ChoiceProjectBean2;
import com.fenronix.unicorn.bean.ItemBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.FlowLayout;
import com.fenronix.unicorn.view.MCheckedTextView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 选择项目的界面
 */

public class ChoiceProjectActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mTitle;
    private ListView mListView;
    private FlowLayout flTopTab;
    private ArrayList<ItemBean> items;
    /**
     * Id of the currently selected item; compared with each ItemBean.pl_id both to draw the check
     * mark and to decide what a tap returns.
     */
    private String pl_id;
    private ItemAdapter itemAdapter;
    /**
     * Name of the chosen tab. It starts as the TABNAME extra, is used to preselect a tab by
     * substring match and is sent back with the result.
     */
    private String tabName;
    private boolean single;//是否单选，true是单选，false是多选,

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choiceproject);
        iniTitle();
        items = new ArrayList<ItemBean>();
        mListView = (ListView) findViewById(R.id.lv_content);
        Intent intent = getIntent();
        String json = intent.getStringExtra("JSON");
        String tpl = intent.getStringExtra("TPL");
        pl_id = intent.getStringExtra("PL_ID");

        // A missing or empty PL_ID becomes "-99", so no row is drawn as selected unless some item
        // really carries that id.
        if (TextUtils.isEmpty(pl_id))
            pl_id = "-99";

        single = intent.getBooleanExtra("single", false);
        tabName = intent.getStringExtra("TABNAME");
        flTopTab = (FlowLayout) findViewById(R.id.fl_toptab);
        // Row spacing of the tab bar scales with the screen: 40 times HEIGHT_RATE, truncated to
        // whole pixels.
        flTopTab.setVerticalSpacing((int) (UnicornApplication.HEIGHT_RATE * 40));

        if (TextUtils.equals("1", tpl)) {//没有顶部tab
            noTopGuide(json);
        } else if (TextUtils.equals("2", tpl)) {//有顶部tab
            hasTopGuide(json);
        } else if (TextUtils.equals("3", tpl)) {//有顶部tab
            hasTopGuide(json);
        } else if (TextUtils.equals("4", tpl)) {//没有顶部tab
            noTopGuide(json);
        }
        // hasTopGuide may already have created the adapter, in which case this call only refreshes
        // it.
        updateAdapter();
        mListView.setOnItemClickListener(this);
    }

    /**
     * Creates and attaches the adapter on the first call only; later calls just report that items
     * changed, so items must be updated before calling.
     */
    private void updateAdapter() {
        if (itemAdapter == null) {
            itemAdapter = new ItemAdapter();
            mListView.setAdapter(itemAdapter);
        } else
            itemAdapter.notifyDataSetChanged();
    }

    private void iniTitle() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_title_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }

    }

    /**
     * Tab views built by hasTopGuide, kept so a tab click can uncheck every tab before checking
     * itself.
     */
    private ArrayList<MCheckedTextView> containers;

    /**
     * 没有顶部Tab栏目
     *
     * @param json
     */
    private void noTopGuide(String json) {
        // Both the tab bar and its divider line are hidden when a template has no tabs.
        flTopTab.setVisibility(View.GONE);
        findViewById(R.id.iv_choiceproject_line).setVisibility(View.GONE);
        ChoiceProjectBean projectBean = JsonUtils.parseJsonToBean(json, ChoiceProjectBean.class);
        // A null parse result leaves the title unset and items empty, so the screen shows an empty
        // list.
        if (projectBean != null) {
            mTitle.setText(projectBean.data.title);
            if (projectBean.data.item != null)
                items.addAll(projectBean.data.item);
        }
    }

    /**
     * 有顶部Tab栏目
     *
     * @param json
     */
    private void hasTopGuide(String json) {
        ChoiceProjectBean2 choiceProjectBean2 = JsonUtils.parseJsonToBean(json, ChoiceProjectBean2.class);
        if (choiceProjectBean2 != null) {
            mTitle.setText(choiceProjectBean2.data.title);
            final List<ChoiceProjectBean2.DataBean.ResultBean> item = choiceProjectBean2.data.item;
            if (item != null && item.size() > 0) {
                // Reused and cleared if it already exists, so it holds only this call's tabs.
                if (containers == null)
                    containers = new ArrayList<MCheckedTextView>();
                else
                    containers.clear();
                int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.x40);

                for (final ChoiceProjectBean2.DataBean.ResultBean resultBean : item) {
                    final MCheckedTextView tv = new MCheckedTextView(this);
                    final String name = resultBean.name;
                    tv.setText(name);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * UnicornApplication.FONT_SIZE_RATE);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
                    tv.setMinimumHeight((int) (66 * UnicornApplication.HEIGHT_RATE));
                    flTopTab.addView(tv);
                    containers.add(tv);
                    // A tab click makes it the only checked tab, records its name in tabName and
                    // replaces items with that tab's result list.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (MCheckedTextView view : containers)
                                view.setChecked(false);

                            tabName = name;
                            tv.setChecked(true);
                            items.clear();
                            items.addAll(resultBean.result);
                            updateAdapter();
                        }
                    });
                    // Preselection is a substring test: a tabName of "AB" matches tabs named "A"
                    // and "AB". Each match replaces items, so the last matching tab supplies the
                    // list.
                    if (tabName.contains(name)) {
                        tabName = name;
                        tv.setChecked(true);
                        items.clear();
                        items.addAll(resultBean.result);
                    }

                }
                // Falls back to the first tab when no name matched, and also when the matched
                // tab's result list was empty.
                if (items.size() == 0) {
                    items.addAll(item.get(0).result);
                    tabName = item.get(0).name;
                    for (MCheckedTextView view : containers)
                        view.setChecked(false);
                    containers.get(0).setChecked(true);

                }
                updateAdapter();
            } else {
                // With no tabs in the JSON, the bar and divider are hidden and items stays empty.
                flTopTab.setVisibility(View.GONE);
                findViewById(R.id.iv_choiceproject_line).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns without doing anything when Tools.notClick() reports true.
        if (Tools.notClick())
            return;
        Intent intent = new Intent();
        ItemBean itemBean = items.get(position);
        // Tapping a new item returns its PRICE, its NAME and the current TABNAME, and makes it the
        // selection. Tapping the already selected item returns only PLID: unchanged in single
        // mode, or "" in multi mode, which clears the selection.
        if (!TextUtils.equals(pl_id, itemBean.pl_id)) {
            intent.putExtra("PRICE", itemBean.price);
            intent.putExtra("NAME", itemBean.name);
            intent.putExtra("TABNAME", tabName);
            pl_id = itemBean.pl_id;
        } else if (!single) {
            pl_id = "";
        }
        // Example: with pl_id "7", tapping the row with pl_id "7" while single is false sends PLID
        // "" and no PRICE or NAME.
        intent.putExtra("PLID", pl_id);
        // The list is redrawn with the new pl_id just before the result is set and the screen
        // finishes.
        itemAdapter.notifyDataSetChanged();
        setResult(200, intent);
        finish();

    }

    /**
     * getItem and getItemId are placeholders; onItemClick reads items by position directly.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_choiceproject, null);
                holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_item_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemBean itemBean = items.get(position);

            // The check icon is chosen on every bind, so a recycled row never keeps a stale
            // selection.
            if (TextUtils.equals(pl_id, itemBean.pl_id)) {
                holder.ivChecked.setImageResource(R.drawable.common_icon_chose_single_press);
            } else {
                holder.ivChecked.setImageResource(R.drawable.common_icon_chose_single_unpress);
            }
            holder.tvDesc.setText(itemBean.name);
            holder.tvMoney.setText(itemBean.price);


            return convertView;
        }


    }

    class ViewHolder {
        ImageView ivChecked;
        TextView tvMoney;
        TextView tvDesc;
        RelativeLayout rl;
    }
}
