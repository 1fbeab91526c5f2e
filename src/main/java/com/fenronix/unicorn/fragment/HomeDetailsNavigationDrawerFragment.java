/*
 * Runs a right-side filter drawer with two lists: a left column of filter groups and a right list
 * of options for the selected group, loaded per type over Volley. update(type, isreset) sets the
 * groups, title and icon, then fetches and parses the option lists and refreshes both adapters.
 * Tapping an option writes its id into positionSettings and dots for that group. The drawer
 * listener snapshots both arrays on open and restores them on close unless the confirm button
 * committed them; a commit maps them into dataSetting for the host activity's update callback.
 * setUp must run before any drawer open, close or confirm, because only it sets mDrawerLayout.
 */
package com.fenronix.unicorn.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.SlidingMenuBean;
import com.fenronix.unicorn.bean.SlidingMenuBean.DataBean.CategoryBean;
import com.fenronix.unicorn.bean.SlidingMenuBean.DataBean.GenderBean;
import com.fenronix.unicorn.bean.SlidingMenuBean.DataBean.LengthBean;
import com.fenronix.unicorn.bean.SlidingMenuBean.DataBean.PriceBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.volley.VolleySingleton;
import com.fenronix.unicorn.volley.VolleySingleton.CallBack;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class HomeDetailsNavigationDrawerFragment extends Fragment implements
		OnClickListener, OnItemClickListener {

	/**
	 * Option lists from the last parsed response. They stay null until a response arrives and are
	 * nulled by resetSetting when offline; getDetailCount then reports 0 for those groups.
	 */
	private List<CategoryBean> categoryBeans;
	private List<GenderBean> genderBeans;
	private List<LengthBean> lengthBeans;
	private List<PriceBean> priceBeans;
	/**
	 * Set by the confirm button before closing so onDrawerClosed keeps the new choices; cleared on
	 * every drawer open.
	 */
	private boolean hasCommit;
	/**
	 * Speichert das Interface der Activity.
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Auszuwählende Position.
	 */
	private int mCurrentSelectedPosition = 0;
	/**
	 * Aus gespeichertem Zustand wiederhergestellt.
	 */
	private boolean mFromSavedInstanceState;
	/**
	 * container des Fragments.
	 */
	private View mFragmentContainerView;

	/**
	 * Der Hauptcontainer des Drawerlayout.
	 */
	private DrawerLayout mDrawerLayout;

	/**
	 * das listview welches im DrawerLayout ist.
	 */
	private ListView lvDrawer;
	private View mDrawerListView;
	private DrawderMenuAdapter menuAdapter;
	private String[] menuName;
	private int itemHeight;
	/**
	 * Chosen option id per group, with -1 meaning none. The index matches the left-column row, so
	 * the price group is index 3 for type 1 and index 2 for other types.
	 */
	private int[] positionSettings = new int[5];
	/**
	 * Snapshot of positionSettings taken in onDrawerOpened and copied back in onDrawerClosed when
	 * nothing was committed.
	 */
	private int[] prePositionSettings = new int[5];
	/**
	 * Copy of dots taken when the drawer opens.
	 */
	private int[] preDots = new int[5];
	/**
	 * Drawer type passed to update: 1 builds four groups, any other value three. Starting at -1
	 * means initMenu builds three groups until update runs.
	 */
	public int type = -1;
	// 底部确定
	private TextView mTvSure;
	// 重置
	private TextView mTvReset;

	/**
	 * Array handed to the callback, with -1 turned into 0. Its slots follow a fixed layout that
	 * differs from the group order; see userSetting.
	 */
	private int[] dataSetting = new int[5];
	private ImageView mIvDrawerLog;
	private TextView mDrawerTitle;
	private SubMenuAdapter subMenuAdapter;
	private LayoutParams currentParams;
	private LayoutParams upParams;
	private View upLine;
	private View currentLine;
	/**
	 * Per-group marker holding the chosen id, or -1 when nothing or the "不限" option is chosen.
	 * DrawderMenuAdapter shows a dot for each group whose entry is not -1.
	 */
	private int[] dots = new int[5];
	private ListView mLvMenu;// 分类显示的列表

	public interface NavigationDrawerCallbacks {
		void update(int[] data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the selected group index survives recreation; option choices and loaded lists are
		// not saved.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

		// 选择一个默认
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawerListView = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);
		mDrawerListView.setOnClickListener(this);
		initView(mDrawerListView);
		initData(); 
		return mDrawerListView; 
	}

	/**
	 * 持久化数据的key值.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Clears every choice, then preselects a category id in group 0 without fetching. dots[0]
	 * stays -1 here; a later update with isreset false sets it only if the fetched category list
	 * contains that id.
	 */
	public void setOIID(int oi_id) {
		resetSetting();
		positionSettings[0] = oi_id;
		initMenu();
		initMenuListView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_reset:
			reset();
			break;
		case R.id.tv_sure:
			// hasCommit is set before closeDrawer so the close listener does not roll the choices
			// back.
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				hasCommit = true;
				userSetting();
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
				if (mCallbacks != null)
					mCallbacks.update(dataSetting);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Refreshes the lists at once with the lists already held, then again in the callback once the
	 * response for this type is parsed. With isreset false, earlier choices are kept across the
	 * fetch.
	 */
	public void update(int temp, final boolean isreset) {
		type = temp;
		if (isreset) {
			resetSetting();
		}
		initMenu();
		initMenuListView();
		setTitleAndLog();
		VolleySingleton.getVolleySingleton(getActivity()).volleyRequestString(
				String.format("http://api.shop.example/api_v1/Index/item?type=%s", type), getActivity(), "",
				new CallBack() {
					@Override
					public void runOnUiThread(String result) {

						SlidingMenuBean bean = JsonUtils.parseJsonToBean(
								result, SlidingMenuBean.class);
						// An unparseable response leaves the previously loaded lists in place.
						if (bean == null)
							return;
						initMenu();
						initMenuDetail(bean);
						// Restores the group-0 dot only when the kept category id exists in the
						// new list; the other groups' dots are not re-checked.
						if (!isreset && categoryBeans != null) {
							for (CategoryBean categoryBean : categoryBeans) {
								if (Tools.toInt(categoryBean.oi_id) == positionSettings[0]) {
									dots[0] = positionSettings[0];
									break;
								}
							}
						}

						initMenuListView();
					}
				});
	}

	/**
	 * 改变title和右上角的小图标.
	 */
	private void setTitleAndLog() {
		// Types other than 1 to 3 leave the title and icon unchanged.
		switch (type) {
		case 1:
			mDrawerTitle.setText("美发");
			mIvDrawerLog.setImageResource(R.drawable.hairstyle);
			break;
		case 2:
			mDrawerTitle.setText("美甲");
			mIvDrawerLog.setImageResource(R.drawable.manicure);
			break;
		case 3:
			mDrawerTitle.setText("美妆");
			mIvDrawerLog.setImageResource(R.drawable.makeup);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: type 1 with positionSettings {5,-1,2,7,-1} gives dataSetting {5,0,2,0,7}. Another
	 * type with {5,1,3,-1,-1} gives {5,1,0,3,x}, where slot 4 keeps whatever it held before.
	 */
	private void userSetting() {
		if (type == 1) {
			dataSetting[0] = positionSettings[0] == -1 ? 0 : positionSettings[0];
			dataSetting[1] = positionSettings[1] == -1 ? 0 : positionSettings[1];
			dataSetting[2] = positionSettings[2] == -1 ? 0 : positionSettings[2];
			dataSetting[3] = 0;
			dataSetting[4] = positionSettings[3] == -1 ? 0 : positionSettings[3];
		} else {
			dataSetting[0] = positionSettings[0] == -1 ? 0 : positionSettings[0];
			dataSetting[1] = positionSettings[1] == -1 ? 0 : positionSettings[1];
			dataSetting[2] = 0;
			dataSetting[3] = positionSettings[2] == -1 ? 0 : positionSettings[2];
		}
	}

	/**
	 * init View.
	 */
	public void initView(View view) {
		mTvReset = (TextView) view.findViewById(R.id.tv_reset);
		mTvSure = (TextView) view.findViewById(R.id.tv_sure);
		mLvMenu = (ListView) view.findViewById(R.id.lv_drawer_menu);
		upLine = view.findViewById(R.id.up_line);
		lvDrawer = (ListView) view.findViewById(R.id.lv_drawer);
		currentLine = view.findViewById(R.id.current_line);
		mTvReset.setOnClickListener(this);
		mTvSure.setOnClickListener(this);
		mDrawerTitle = (TextView) view.findViewById(R.id.tv_drawer_title);
		mIvDrawerLog = (ImageView) view.findViewById(R.id.iv_drawer_log);
	}

	/**
	 * menuName drives DrawderMenuAdapter.getCount, so it has to be rebuilt whenever type changes,
	 * before the adapters are refreshed.
	 */
	private void initMenu() {
		if (type == 1) {
			menuName = new String[] { "类型", "性别", "长度","价格" };
		} else {
			menuName = new String[] { "类型", "性别", "价格" };
		}
	}

	public void initData() {
		mLvMenu.setOnItemClickListener(this);
	}

	//获取了数据之后调用此方法
	private void initMenuListView() {
		// Both adapters are created together on first use; later calls only notify them, because
		// they read the fragment's fields directly.
		if (menuAdapter == null) {
			menuAdapter = new DrawderMenuAdapter();
			mLvMenu.setAdapter(menuAdapter);
			subMenuAdapter = new SubMenuAdapter();
			lvDrawer.setAdapter(subMenuAdapter);
		} else {
			menuAdapter.notifyDataSetChanged();
			subMenuAdapter.notifyDataSetChanged();
		}
		measure();
		setSplitLine(mCurrentSelectedPosition);
	}
	 
	/**
	 * Inflates one left-column row and measures it with unspecified specs (0, 0) to get the row
	 * height that setSplitLine multiplies. It keeps the line views' own LayoutParams objects so
	 * setSplitLine can resize them.
	 */
	public void measure() {
		View itemView = View.inflate(UnicornApplication.context, R.layout.item_drawder_menu,
				null);
		itemView.measure(0, 0);
		itemHeight = itemView.getMeasuredHeight();
		currentLine.measure(0, 0);
		currentParams = currentLine.getLayoutParams();
		upLine.measure(0, 0);
		upParams = upLine.getLayoutParams();
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 * 
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The drawer is opened and closed by the fragment's container view, looked up in the
		// activity, so this must run after the activity's layout is set.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout
				.setDrawerListener(new DrawerLayout.DrawerListener() {
					@Override
					public void onDrawerStateChanged(int newState) {
					}

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {

					}

					@Override
					public void onDrawerOpened(View drawerView) {
						// Snapshot taken so an uncommitted close can restore the choices in force
						// when the drawer opened.
						for (int i = 0; i < prePositionSettings.length; i++) {
							prePositionSettings[i] = positionSettings[i];
							preDots[i] = dots[i];
						}
						hasCommit = false;
						// An empty option list, for example after an offline reset nulled the
						// lists, triggers a fresh fetch that also clears the choices.
						if (subMenuAdapter != null
								&& subMenuAdapter.getCount() == 0) {
							update(type, true);

						}
					}

					@Override
					public void onDrawerClosed(View drawerView) {

						/**
						 * 关闭的时候,如果点击确认可直接按用户选择进行操作.需要调用用户选择所以的接口,
						 * 标识是否手动点击关闭. 否则就回到未更改之前的选项.
						 */
						if (!hasCommit) {
							// Without a commit, the snapshot from onDrawerOpened is copied back
							// and both lists are redrawn.
							for (int i = 0; i < prePositionSettings.length; i++) {
								positionSettings[i] = prePositionSettings[i];
								dots[i] = preDots[i];
							}
							initMenuListView();
						}
					}
				});
	}

	/**
	 * Clears every group's choice and dot and selects the first group.
	 */
	private void resetSetting() {
		for (int i = 0; i < positionSettings.length; i++) {
			positionSettings[i] = -1;
		}
		for (int i = 0; i < dots.length; i++) {
			dots[i] = -1;
		}
		mCurrentSelectedPosition = 0;
		// When offline, the loaded lists are dropped so every group shows no options and the next
		// drawer open fetches again.
		if (!NetworkUtils.isNetworkAvailable()) {
			categoryBeans = null;
			genderBeans = null;
			lengthBeans = null;
			priceBeans = null;
		}

	}

	/**
	 * 重置.
	 */
	private void reset() {
		resetSetting();
		initMenu();
		initMenuListView();
	}

	public void openDrawerMenu() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	/**
	 * Called from onCreate, where mDrawerLayout is still null, so there only the position is
	 * stored.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the group already shown does nothing; otherwise the highlight, split line and
		// option list all follow the new group.
		if (position != mCurrentSelectedPosition) {
			mCurrentSelectedPosition = position;
			menuAdapter.notifyDataSetChanged();
			setSplitLine(position);
			subMenuAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Resizes the divider lines so they leave a gap beside the selected row. Example: itemHeight
	 * 50 and position 2 make upLine 99 high and currentLine 50; position 0 hides upLine and makes
	 * currentLine 49.
	 */
	public void setSplitLine(int position) {
		try {
			if (position == 0) {
				upLine.setVisibility(View.GONE);
				// Any exception here is caught and ignored, for example when measure has not yet
				// filled currentParams.
				currentParams.height = itemHeight - 1;
				currentLine.setLayoutParams(currentParams);
			} else {
				upLine.setVisibility(View.VISIBLE);
				upParams.height = itemHeight * position - 1;
				upLine.setLayoutParams(upParams);
				currentParams.height = itemHeight;
				currentLine.setLayoutParams(currentParams);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 侧滑下方的二级分类数据.
	 */
	public void initMenuDetail(SlidingMenuBean bean) {
		// bean.data is dereferenced directly, so a response without a data object throws here.
		categoryBeans = bean.data.类别;
		genderBeans = bean.data.性别;
		lengthBeans = bean.data.长度;
		priceBeans = bean.data.价格;
	}

	/**
	 * Fills the option view of the given menu group and position.
	 * 
	 * @param ctv
	 * @param groupPosition
	 * @param position
	 * @return
	 */
	public CheckedTextView getDetailItemView(final CheckedTextView ctv,
			final int groupPosition, final int position) {
		// Picks the list by type and group: type 1 uses category, gender, length, price for groups
		// 0 to 3; other types use category, gender, price for 0 to 2. Unknown groups keep the id
		// "-1".
		String tempId = "-1";
		if (type == 1) {
			switch (groupPosition) {
			case 0:
				ctv.setText(categoryBeans.get(position).item.trim());
				tempId = categoryBeans.get(position).oi_id;
				break;
			case 1:
				ctv.setText(genderBeans.get(position).name.trim());
				tempId = genderBeans.get(position).sex_id;
				break;
			case 2:
				ctv.setText(lengthBeans.get(position).hair.trim());
				tempId = lengthBeans.get(position).oh_id;
				break;
			case 3:
				if (position == 0) {
					ctv.setText(priceBeans.get(position).price_range.trim());
					tempId = priceBeans.get(position).pr_id;
				} else {
					ctv.setText("￥  " + priceBeans.get(position).price_range);
					tempId = priceBeans.get(position).pr_id;
				}
				break;
			default:
				break;
			}
		} else {
			switch (groupPosition) {
			case 0:
				ctv.setText(categoryBeans.get(position).item.trim());
				tempId = categoryBeans.get(position).oi_id;
				break;
			case 1:
				ctv.setText(genderBeans.get(position).name.trim());
				tempId = genderBeans.get(position).sex_id;
				break;
			case 2:
				if (position == 0) {
					ctv.setText(priceBeans.get(position).price_range.trim());
					tempId = priceBeans.get(position).pr_id;
				} else {
					ctv.setText("￥  "
							+ priceBeans.get(position).price_range.trim());
					tempId = priceBeans.get(position).pr_id;
				}
				break;

			default:
				break;
			}
		}

		// The string id is converted with Tools.toInt so it can be compared with the int entries
		// of positionSettings.
		setCheckedTextViewState(ctv, groupPosition, Tools.toInt(tempId));
		return ctv;
	}
 

	public void setCheckedTextViewState(final CheckedTextView tv,
			final int groupPosition, final int tempId) {
		// The label is captured here to recognise the "不限" option inside the click handler.
		final String tvDesc = tv.getText().toString().trim();
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the chosen option clears the group; tapping another option selects it.
				// Choosing "不限" still stores its id but leaves the dot hidden.
				if (positionSettings[groupPosition] == tempId) {
					positionSettings[groupPosition] = -1;
					dots[groupPosition] = -1;
				} else {
					if (TextUtils.equals("不限", tvDesc)) {
						dots[groupPosition] = -1;
					} else {
						dots[groupPosition] = tempId;
					}
					positionSettings[groupPosition] = tempId;
				}
				menuAdapter.notifyDataSetChanged();
				subMenuAdapter.notifyDataSetChanged();
			}
		});
		if (positionSettings[groupPosition] == tempId) {
			tv.setChecked(true);
		} else {
			tv.setChecked(false);
		}
	}

	/**
	 * Uses the same group-to-list mapping as getDetailItemView and returns 0 for a null list or an
	 * unknown group.
	 */
	public int getDetailCount(int position) {
		int count = 0;
		if (type == 1) {
			switch (position) {
			case 0:
				if (categoryBeans != null) {
					count = categoryBeans.size();
				}
				break;
			case 1:
				if (genderBeans != null) {
					count = genderBeans.size();
				}
				break;
			case 2:
				if (lengthBeans != null) {
					count = lengthBeans.size();
				}
				break;
			case 3:
				if (priceBeans != null) {
					count = priceBeans.size();
				}
				break;
			default:
				break;
			}

		} else {
			switch (position) {
			case 0:
				if (categoryBeans != null) {
					count = categoryBeans.size();
				}
				break;
			case 1:
				if (genderBeans != null) {
					count = genderBeans.size();
				}
				break;
			case 2:
				if (priceBeans != null) {
					count = priceBeans.size();
				}
				break;
			default:
				break;
			}
		}
		return count;
	}

	/**
	 * Returns the live array, so callers see and can change the fragment's current choices.
	 */
	public int[] getUserSetting() {
		return positionSettings;
	}

	class DrawderMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from menuName, which initMenu fills.
			return menuName.length;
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_drawder_menu, null);
				holder.upLine = convertView.findViewById(R.id.item_up_line);
				holder.downLine = convertView.findViewById(R.id.item_down_line);
				holder.ivDot = (ImageView) convertView
						.findViewById(R.id.iv_drawder_memu_dot);
				holder.tvDesc = (TextView) convertView
						.findViewById(R.id.tv_drawder_menu_desc);
				holder.llBackgroud = (LinearLayout) convertView
						.findViewById(R.id.ll_drawder_menu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvDesc.setText(menuName[position]);
			// The selected group gets a white background and both divider lines; the other groups
			// get a transparent background.
			if (mCurrentSelectedPosition == position) {
				holder.upLine.setVisibility(View.VISIBLE);
				holder.downLine.setVisibility(View.VISIBLE);
				holder.llBackgroud.setBackgroundColor(0xffffffff);
			} else {
				holder.upLine.setVisibility(View.INVISIBLE);
				holder.downLine.setVisibility(View.INVISIBLE);
				holder.llBackgroud.setBackgroundColor(0x0000000);
			}

			// dots is indexed by row, so a row beyond its five entries would throw.
			if (dots[position] != -1) {
				holder.ivDot.setVisibility(View.VISIBLE);
			} else {
				holder.ivDot.setVisibility(View.INVISIBLE);
			}
			if (position == 0) {
				holder.upLine.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	class SubMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The right list always shows the options of the group currently selected on the left.
			return getDetailCount(mCurrentSelectedPosition);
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
			CheckedTextView ctv;
			if (convertView == null) {
				convertView = View
						.inflate(getActivity(), R.layout.item_menu_detail,
								null);
				ctv = (CheckedTextView) convertView
						.findViewById(R.id.tv_menu_option);
				convertView.setTag(ctv);
			} else {
				ctv = (CheckedTextView) convertView.getTag();
			}
			// The click listener and checked state are rebound on every call, so a recycled view
			// takes on its new group and option id.
			getDetailItemView(ctv, mCurrentSelectedPosition, position);
			return convertView;
		}
	}

	/**
	 * Caches one left-column row's child views in the row's tag so they are not looked up again on
	 * reuse.
	 */
	static class ViewHolder {
		View upLine;
		View downLine;
		ImageView ivDot;
		TextView tvDesc;
		LinearLayout llBackgroud;
	}
}
