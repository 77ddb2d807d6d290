/*
 * Pages a list of scenes two per page through a ViewPager, with one indicator dot per page below
 * it. The constructor computes the page count, builds the dots, then inflates every page up front;
 * the adapter only adds and removes those prebuilt views. The selected page is kept in the static
 * MainActivity.SCENE_INDEX so a newly built group reopens where the last one was. Touches are held
 * back from the activity's sliding menu so horizontal swipes turn pages.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SceneViewGroup extends RelativeLayout {
	private List<SceneInfo> sceneInfoList = new ArrayList<SceneInfo>();// 场景数据信息
	private List<View> sceneViewList = new ArrayList<View>();// 子View数组

	private int COUNT_SCENE_ONEPAGE = 2;// 每页显示多少个场景
	private ViewPager viewPager;
	private ImageView[] iv_index_list;// 指示圆点图标
	private ViewGroup indexViewGroup;// 指示圆点图标
	private int iPage = -1;// 总共页数

	/**
	 * Builds an empty group: no layout is inflated and no pager is set up.
	 */
	public SceneViewGroup(Context context) {
		super(context);
	}

	public SceneViewGroup(Context context, AttributeSet attrs,
			List<SceneInfo> infoList, boolean isAfterAdd) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.llayout_scene_viewgroup, this, true);
		sceneInfoList = infoList;
		// With two per page, 5 scenes give ceil(2.5) = 3 pages and 4 give 2; an empty list gives
		// 0.
		iPage = (int) Math.ceil(sceneInfoList.size() * 1f
				/ COUNT_SCENE_ONEPAGE);// 计算总页数;向上取整
		viewPager = (ViewPager) findViewById(R.id.viewPager_sceneViewGroup);
		indexViewGroup = (ViewGroup) findViewById(R.id.llayout_viewPager_indexGroup);
		// The dots are built before the page listener is attached, since onPageSelected indexes
		// iv_index_list.
		InitIndexViewGroup();// 初始化底部的indexViewGroup

		InitPagerViewGruop();

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOffscreenPageLimit(3);// viewPager预加载界面的个数
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.scene_viewPage_margin));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// After an add the last page is shown, where the new scene sits at the end of the list;
		// otherwise the saved page is restored, clamped so SCENE_INDEX 3 with 2 pages opens page
		// 1.
		if (isAfterAdd) {
			viewPager.setCurrentItem(iPage - 1);
		} else {
			if (MainActivity.SCENE_INDEX <= (iPage - 1)) {
				viewPager.setCurrentItem(MainActivity.SCENE_INDEX);
			} else {
				viewPager.setCurrentItem(iPage - 1);
			}
		}
	}

	public SceneViewGroup(Context context, List<SceneInfo> infoList,
			boolean isAfterAdd) {
		this(context, null, infoList, isAfterAdd);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Requires the context to be MainActivity. On every event, before normal dispatch, each
		// ViewGroup child of the sliding menu is told not to intercept, so drags inside this group
		// reach the ViewPager instead of the menu.
		SlidingMenu sm = ((MainActivity) getContext()).getSlidingMenu();
		for (int i = 0; i < sm.getChildCount(); i++) {
			if (sm.getChildAt(i) instanceof ViewGroup) {
				((ViewGroup) sm.getChildAt(i))
						.requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int indexPage) {
			// Storing the index here is what the constructor reads back to restore the page.
			MainActivity.SCENE_INDEX = indexPage;
			// All dots are reset first, then only the selected one is marked.
			for (int i = 0; i < iv_index_list.length; i++) {
				iv_index_list[i]
						.setBackgroundResource(R.drawable.main_scene_point_unselected);
			}
			iv_index_list[indexPage]
					.setBackgroundResource(R.drawable.main_scene_point_selected);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

	}

	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return iPage;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int indexPage) {
			// Pages come from the prebuilt list, so no view is inflated while swiping; the view
			// itself is the key, matching isViewFromObject.
			container.addView(sceneViewList.get(indexPage));
			return sceneViewList.get(indexPage);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(sceneViewList.get(position));

		}

	}

	// 初始化viewpager的内容,通过sceneInfoList与COUNT_SCENE_ONEPAGE计算每个界面的场景数,设置控件内容
	private void InitPagerViewGruop() {
		sceneViewList.clear();
		Log.i("SceneViewGroup", "InitPagerViewGroup: " + sceneInfoList.size());
		for (int i = 0; i < iPage; i++) {
			View paperView = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.llayout_paper_scenegroup, null);
			SceneIconView view0 = (SceneIconView) paperView
					.findViewById(R.id.sceneIcon_0_paperSceneGroup);// 设置控件
			// Slot 0 holds scene 2i, which exists for each page below iPage.
			SceneInfo info0 = sceneInfoList.get(COUNT_SCENE_ONEPAGE * i);
			view0.SetSceneNo(info0.getSceneNo());
			view0.SetSceneName(info0.getSceneName());
			view0.ShowSceneIconImg(info0.getIcon());
			// The +2 matches two scenes per page: with 5 scenes, page 2 holds only scene 4 because
			// 5 < 6, and the second icon keeps its layout visibility.
			if (sceneInfoList.size() >= (COUNT_SCENE_ONEPAGE * i + 2)) {// 本页有第二个场景
				SceneIconView view1 = (SceneIconView) paperView
						.findViewById(R.id.sceneIcon_1_paperSceneGroup);
				SceneInfo info1 = sceneInfoList.get(COUNT_SCENE_ONEPAGE * i
						+ 1);
				view1.setVisibility(VISIBLE);
				view1.SetSceneNo(info1.getSceneNo());
				view1.SetSceneName(info1.getSceneName());
				view1.ShowSceneIconImg(info1.getIcon());
			}

			sceneViewList.add(paperView);
		}
	}

	// 初始化底部的indexViewGroup
	private void InitIndexViewGroup() {
		// With no scenes nothing is built and iv_index_list keeps its previous value.
		if (sceneInfoList.size() > 0) {
			indexViewGroup.removeAllViews();
			iv_index_list = null;
			iv_index_list = new ImageView[iPage];
			for (int i = 0; i < iPage; i++) {
				ImageView iv_index = new ImageView(getContext());
				// This LayoutParams resolves to RelativeLayout.LayoutParams; sizes and padding are
				// in pixels.
				iv_index.setLayoutParams(new LayoutParams(28, 14));
				iv_index.setPadding(14, 0, 14, 0);

				if (i == 0) {// 初始设为第一个指示点为选中
					iv_index
							.setBackgroundResource(R.drawable.main_scene_point_selected);
				} else
					iv_index
							.setBackgroundResource(R.drawable.main_scene_point_unselected);
				iv_index_list[i] = iv_index;
				indexViewGroup.addView(iv_index_list[i]);
			}
		}
	}
}
