/*
 * A right-side drawer fragment that lets the user filter items by category, gender, length (for
 * type 1 only) and price. update(type) clears the selections, sets the title and logo, and
 * requests the option lists with Volley; the parsed lists feed a left group list and a right
 * option list. Taps on options write indices into positionSettings and dots, and Confirm turns
 * those indices into ids in dataSetting for the host's callback. Opening the drawer snapshots the
 * selections, and closing it without Confirm restores them. setUp must run before any call that
 * uses mDrawerLayout.
 */
package com.fenronix.unicorn.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.SlidingMenuBean;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.NetworkUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.List;

/**
 * 分类筛选侧滑菜单
 */
public class NavigationDrawerFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Root view of this fragment in the activity layout, set by setUp and used to open, close and
	 * query the drawer.
	 */
	private View mFragmentContainerView;

	/**
	 * Index of the highlighted left-menu group. It also picks which option list the right list
	 * shows and where the split lines are drawn.
	 */
	private int mCurrentSelectedPosition = 0;
	private boolean mFromSavedInstanceState;

	private TextView mTvReset;
	private TextView mTvSure;
	private ListView mLvMenu;
	/**
	 * Group labels: four when type is 1 and three otherwise, so price is group 3 for type 1 and
	 * group 2 for the rest.
	 */
	private String[] menuName;
	private DrawderMenuAdapter menuAdapter;
	/**
	 * upLine covers the rows above the selected group and currentLine covers the selected row;
	 * setSplitLine resizes both through the params captured in measure().
	 */
	private View upLine;
	private View currentLine;
	private ViewGroup.LayoutParams upParams;
	private ViewGroup.LayoutParams currentParams;

	private ListView lvDrawer;
	private SubMenuAdapter subMenuAdapter;
	private DrawerLayout mDrawerLayout;
	private View mDrawerListView;
	private TextView mDrawerTitle;
	private ImageView mIvDrawerLog;
	/**
	 * Option lists from the latest parsed response. They are null before any response and after a
	 * reset while offline, and then every group shows zero options.
	 */
	private List<SlidingMenuBean.DataBean.CategoryBean> categoryBeans;
	private List<SlidingMenuBean.DataBean.GenderBean> genderBeans;
	private List<SlidingMenuBean.DataBean.LengthBean> lengthBeans;
	private List<SlidingMenuBean.DataBean.PriceBean> priceBeans;
	/**
	 * 记录每个菜单项选中的子项位置，初始值为-1，表示未选中，
	 * 美发 0类型、1性别、2长度、3价格
	 * 其他 0类型、1性别、2价格
	 */
	private int[] positionSettings = new int[5];
	/**
	 * 记录选中后提交的参数，0表示不限，
	 * 美发 0类型、1性别、2长度、3固定为0、4价格
	 * 其他 0类型、1性别、2固定为0、3价格
	 */
	private int[] dataSetting = new int[5];
	/**
	 * 1美发、2美甲、3美妆
	 */
	public int type = -1;
	/**
	 * Set by Confirm and cleared when the drawer opens. If it is still false when the drawer
	 * closes, the snapshot taken at opening is restored.
	 */
	private boolean hasCommit;
	/**
	 * Natural pixel height of one left-menu row, used to size the split lines.
	 */
	private int itemHeight;
	/**
	 * Per-group marker: the chosen option index, or -1 when nothing is chosen or the chosen
	 * option's text is "不限". Any other value shows that group's dot.
	 */
	private int[] dots = new int[5];
	/**
	 * Copy of positionSettings taken when the drawer opens.
	 */
	private int[] prePositionSettings = new int[5];
	/**
	 * Copy of dots taken when the drawer opens.
	 */
	private int[] preDots = new int[5];

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the group index is restored. onCreateView then runs update(1), whose resetSetting
		// sets the index back to 0.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}


		// Select either the default item (0) or the last selected item.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions
		// in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The root's own id matches no case in onClick, so a tap on the root falls through both
		// cases.
		mDrawerListView = inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnClickListener(this);
		initView(mDrawerListView);
		// initData calls update(1), so type 1 options start loading as soon as the views exist,
		// before setUp has been called.
		initData();
		return mDrawerListView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tv_reset:
				reset();
				break;
			case R.id.tv_sure:
				// Confirm only acts while the right drawer is open. hasCommit is set before
				// closeDrawer so that onDrawerClosed keeps the new selections. The host then
				// receives the dataSetting array itself, not a copy.
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					userSetting();
					hasCommit = true;
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
					if (mCallbacks != null) {
						mCallbacks.update(dataSetting);
					}
				}
				break;
		}
	}

	/**
	 * 网络请求侧滑菜单数据
	 */
	public void update(int temp) {
		// type is set first because resetSetting and setTitleAndLog both branch on it. Selections
		// are cleared and the lists are redrawn before the response arrives. For example,
		// update(2) requests type=2 and the menu shows three groups. If parsing yields null, the
		// old option lists stay.
		type = temp;
		resetSetting();
		setTitleAndLog();
		VolleySingleton.getVolleySingleton(getActivity()).volleyRequestString(String.format("http://api.shop.example/api_v1/Index/item?type=%s", type),
				getActivity(), "", new VolleySingleton.CallBack() {
					@Override
					public void runOnUiThread(String result) {
						SlidingMenuBean bean = JsonUtils.parseJsonToBean(result, SlidingMenuBean.class);
						if (bean != null) {
							initMenu();
							initMenuDetail(bean);
							initMenuListView();

						}
					}
				});
	}

	/**
	 * 设置侧滑layout的标题和左侧logo
	 */
	private void setTitleAndLog() {
		// Any type other than 1, 2 or 3 leaves the title and logo unchanged.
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

	private void userSetting() {
		// Each -1 becomes 0; any other value looks up the chosen bean's id. Type 1 example:
		// positionSettings {2,-1,0,1} gives {id of category 2, 0, id of length 0, 0, id of price
		// 1}. For other types price goes to index 3, and index 4 is not written here.
		if (type == 1) {
			// 类型
			dataSetting[0] = (positionSettings[0] == -1) ? 0 : Tools.toInt(categoryBeans.get(positionSettings[0]).oi_id);
			// 性别
			dataSetting[1] = (positionSettings[1] == -1) ? 0 : Tools.toInt(genderBeans.get(positionSettings[1]).sex_id);
			// 长度
			dataSetting[2] = (positionSettings[2] == -1) ? 0 : Tools.toInt(lengthBeans.get(positionSettings[2]).oh_id);
			dataSetting[3] = 0;
			// 价格
			dataSetting[4] = (positionSettings[3] == -1) ? 0 : Tools.toInt(priceBeans.get(positionSettings[3]).pr_id);
		} else {
			// 类型
			dataSetting[0] = (positionSettings[0] == -1) ? 0 : Tools.toInt(categoryBeans.get(positionSettings[0]).oi_id);
			// 性别
			dataSetting[1] = (positionSettings[1] == -1) ? 0 : Tools.toInt(genderBeans.get(positionSettings[1]).sex_id);
			// 长度
			dataSetting[2] = 0;
			// 价格
			dataSetting[3] = (positionSettings[2] == -1) ? 0 : Tools.toInt(priceBeans.get(positionSettings[2]).pr_id);
		}
	}



	/**
	 * 初始化控件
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
	 * 根据type初始化菜单
	 */
	private void initMenu() {
		// The label count must match getDetailCount's mapping, since the left list shows one row
		// per label.
		if (type == 1) {
			menuName = new String[]{"类型", "性别", "长度", "价格"};

		} else {
			menuName = new String[]{"类型", "性别", "价格"};

		}
	}

	/**
	 * 初始化item数据
	 */
	public void initData() {

		update(1);
		mLvMenu.setOnItemClickListener(this);

	}


	/**
	 * The first call creates and attaches both adapters and later calls only refresh them. Each
	 * call then re-measures and repositions the split lines for the current group.
	 */
	private void initMenuListView() {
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
	 * 测量分割线所在的位置
	 */
	public void measure() {
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports the height it wants without a
		// parent.
		View itemView = View.inflate(UnicornApplication.context, R.layout.item_drawder_menu, null);
		itemView.measure(0, 0);
		itemHeight = itemView.getMeasuredHeight();
		currentLine.measure(0, 0);
		currentParams = currentLine.getLayoutParams();
		upLine.measure(0, 0);
		upParams = upLine.getLayoutParams();
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied the DrawerLayout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;


		// setDrawerListener replaces any listener set on this DrawerLayout before.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Snapshot all five slots so that a cancelled session can be rolled back.
				for (int i = 0; i < prePositionSettings.length; i++) {
					prePositionSettings[i] = positionSettings[i];
					preDots[i] = dots[i];
				}
				hasCommit = false;
				// If the current group has no options, for example after an offline reset, opening
				// the drawer requests again. That also clears the selections just snapshotted.
				if (subMenuAdapter != null && subMenuAdapter.getCount() == 0) {
					// 没有数据时重新请求
					update(type);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Without Confirm, the opening snapshot is restored and both lists are redrawn,
				// which also undoes a Reset made during this session.
				if (!hasCommit) {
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
	 * 重置所有选项状态
	 */
	private void resetSetting() {
		// All five slots of both arrays become -1 and the first group is selected. The lists are
		// cleared only while offline; when online, the old options stay until the response
		// replaces them.
		for (int i = 0; i < positionSettings.length; i++) {
			positionSettings[i] = -1;
		}
		for (int i = 0; i < dots.length; i++) {
			dots[i] = -1;
		}
		mCurrentSelectedPosition = 0;
		if (!NetworkUtils.isNetworkAvailable()) {
			categoryBeans = null;
			genderBeans = null;
			lengthBeans = null;
			priceBeans = null;
		}
		initMenu();
		initMenuListView();
	}

	/**
	 * 重置
	 */
	private void reset() {
		// Reset does not call the host, so the cleared selections take effect only after Confirm.
		resetSetting();
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
		if (subMenuAdapter != null) {
			subMenuAdapter.notifyDataSetChanged();
		}
		setSplitLine(mCurrentSelectedPosition);
	}


	public void openDrawerMenu() {
		// Needs setUp to have run first, because mDrawerLayout and mFragmentContainerView are only
		// set there.
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	private void selectItem(int position) {
		// When called from onCreate, mDrawerLayout is still null, so only the position is
		// recorded.
		mCurrentSelectedPosition = position;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that doesn't implement the callbacks fails here with a clearer message.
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
		// Only the group index is saved; the selections and dots are not.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adds no items of its own.
	 */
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
		// Tapping the group that is already selected does nothing. Otherwise the highlight, the
		// split lines and the option list all switch to the new group.
		if (position != mCurrentSelectedPosition) {
			mCurrentSelectedPosition = position;
			menuAdapter.notifyDataSetChanged();
			setSplitLine(position);
			subMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据选中的标记，设置splitline高度和位置
	 */
	public void setSplitLine(int position) {
		try {
			// Example with itemHeight 100: position 2 gives a visible upLine 199 px tall and a
			// currentLine 100 px tall, while position 0 hides upLine and makes currentLine 99 px.
			// Any exception, such as one from params not yet set by measure(), is ignored.
			if (position == 0) {
				upLine.setVisibility(View.GONE);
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
	 * One row per label. The selected row gets a white background and its edge lines, and the
	 * first row's top line is always hidden.
	 */
	class DrawderMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (menuName == null) ? 0 : menuName.length;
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_drawder_menu, null);
				holder.upLine = convertView.findViewById(R.id.item_up_line);
				holder.downLine = convertView.findViewById(R.id.item_down_line);
				holder.ivDot = (ImageView) convertView.findViewById(R.id.iv_drawder_memu_dot);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_drawder_menu_desc);
				holder.llBackgroud = (LinearLayout) convertView.findViewById(R.id.ll_drawder_menu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvDesc.setText(menuName[position]);
			if (mCurrentSelectedPosition == position) {
				holder.upLine.setVisibility(View.VISIBLE);
				holder.downLine.setVisibility(View.VISIBLE);
				holder.llBackgroud.setBackgroundColor(Color.WHITE);
			} else {
				holder.upLine.setVisibility(View.INVISIBLE);
				holder.downLine.setVisibility(View.INVISIBLE);
				holder.llBackgroud.setBackgroundColor(0);
			}
			// Reads dots by row index, so dots must hold at least as many slots as there are
			// labels.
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

	/**
	 * Both the count and the rows come from the group in mCurrentSelectedPosition, so notifying
	 * after a group change swaps the whole list.
	 */
	class SubMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			CheckedTextView ctv = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_menu_detail, null);
				ctv = (CheckedTextView) convertView.findViewById(R.id.tv_menu_option);
				convertView.setTag(ctv);
			} else {
				ctv = (CheckedTextView) convertView.getTag();
			}
			getDetailItemView(ctv, mCurrentSelectedPosition, position);
			return convertView;
		}

	}

	/**
	 * 获取item的数量
	 * 美发 0类型、1性别、2长度、3价格
	 * 其他 0类型、1性别、2价格
	 */
	public int getDetailCount(int position) {
		// Maps a group index to its list size according to type. A null list or an unknown index
		// gives 0.
		int count = 0;
		if (type == 1) {
			switch (position) {
				case 0:
					if(categoryBeans!=null){
						count=categoryBeans.size();
					}

					break;
				case 1:
					if(genderBeans!=null){
						count=genderBeans.size();
					}
					break;
				case 2:
					if(lengthBeans!=null){
						count=lengthBeans.size();
					}
					break;
				case 3:
					if(priceBeans!=null){
						count=priceBeans.size();
					}
					break;

				default:
					break;
			}
		} else {
			switch (position) {
				case 0:
					if(categoryBeans!=null){
						count=categoryBeans.size();
					}
					break;
				case 1:
					if(genderBeans!=null){
						count=genderBeans.size();
					}
					break;
				case 2:
					if(priceBeans!=null){
						count=priceBeans.size();
					}
					break;
				default:
					break;
			}
		}
		return count;
	}



	/*
	 * 解析网络请求的json数据
	 */
	public void initMenuDetail(SlidingMenuBean bean) {
		// Takes the four lists from the response's data object.
		categoryBeans = bean.data.类别;
		genderBeans = bean.data.性别;
		lengthBeans = bean.data.长度;
		priceBeans = bean.data.价格;
	}

	/**
	 * 设置item
	 */
	public CheckedTextView getDetailItemView(CheckedTextView ctv,
											 int groupPosition, int position) {
		//美发 0类型、1性别、2长度、3价格
		//其他 0类型、1性别、2价格
		if (type == 1) {
			// In the price group the first entry is shown as-is and each later one gets a "￥  "
			// prefix. For example, entry 1 with range "50-100" shows "￥  50-100". An unmapped
			// group leaves the recycled view's old text.
			switch (groupPosition) {
				case 0:
					ctv.setText(categoryBeans.get(position).item.trim());
					break;
				case 1:
					ctv.setText(genderBeans.get(position).name.trim());
					break;
				case 2:
					ctv.setText(lengthBeans.get(position).hair.trim());
					break;
				case 3:
					if (position == 0) {
						ctv.setText(priceBeans.get(position).price_range.trim());
					} else {
						ctv.setText("￥  " + priceBeans.get(position).price_range.trim());
					}
					break;
			}
		} else {
			switch (groupPosition) {
				case 0:
					ctv.setText(categoryBeans.get(position).item.trim());
					break;
				case 1:
					ctv.setText(genderBeans.get(position).name.trim());
					break;
				case 2:
					if (position == 0) {
						ctv.setText(priceBeans.get(position).price_range.trim());
					} else {
						ctv.setText("￥  " + priceBeans.get(position).price_range.trim());
					}
					break;
			}
		}
		setCheckedTextViewState(ctv, groupPosition, position);
		return ctv;
	}

	public void setCheckedTextViewState(final CheckedTextView tv, final int groupPosition, final int position) {
		// The listener is replaced on every bind so that it captures this row's group and
		// position. Example: tapping option 3 in group 1 sets positionSettings[1] and dots[1] to
		// 3, and tapping it again sets both to -1.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (positionSettings[groupPosition] == position) {
					// 选中之后，再次被点击，实现不选中
					positionSettings[groupPosition] = -1;
					dots[groupPosition] = -1;
				} else {
					String tvDesc = tv.getText().toString().trim();
					if (TextUtils.equals("不限", tvDesc)) {
						dots[groupPosition] = -1;
					} else {
						dots[groupPosition] = position;
					}
					// 选中新的选项
					positionSettings[groupPosition] = position;
				}
				menuAdapter.notifyDataSetChanged();
				subMenuAdapter.notifyDataSetChanged();
			}
		});
		// The check mark follows positionSettings, so a recycled view always reflects the current
		// choice.
		if (positionSettings[groupPosition] == position) {
			tv.setChecked(true);
		} else {
			tv.setChecked(false);
		}
	}

	/**
	 * Returns the live array of option indices rather than the ids that Confirm sends.
	 */
	public int[] getUserSetting() {
		return positionSettings;
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerCallbacks {

		/**
		 * Called when the selected filter settings are confirmed.
		 */
		public void update(int[] settings);

	}

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		View upLine;
		View downLine;
		ImageView ivDot;
		TextView tvDesc;
		LinearLayout llBackgroud;


	}
}
