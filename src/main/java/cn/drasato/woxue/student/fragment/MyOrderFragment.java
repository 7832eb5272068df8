/*
 * Shows the order list as two swipeable pages, unfinished orders first and finished orders second,
 * under a two-button tab bar. The tab bar and the ViewPager mirror each other: a checked tab moves
 * the pager, and a selected page checks its tab. The "Type" argument picks the starting page, and
 * every value other than "finished", including a missing argument, opens the unfinished page. Page
 * start and end are reported to the analytics agent on resume and pause.
 */
package cn.drasato.woxue.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.drasato.woxue.student.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单：未完成（未支付，UnFinishedFragment）与已完成（已支付，FinishedFragment）两页，
 * 参数 Type（"unfinished"/"finished"）决定先显示哪一页
 */
public class MyOrderFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {
	private RadioGroup mTabs;
	private ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_my_order, container, false);
		mTabs = (RadioGroup) parentView.findViewById(R.id.order_tabs);
		mViewPager = (ViewPager) parentView.findViewById(R.id.order_viewpager);
		// The fragment manager passed here owns the two page fragments, which the adapter adds
		// under its own tags.
		mViewPager.setAdapter(new OrderPagerAdapter(getFragmentManager()));
		mViewPager.setOnPageChangeListener(this);

		String type = getArguments() == null ? null : getArguments().getString("Type");
		// Page index 1 is the finished page and 0 the unfinished one, the same mapping getItem and
		// both listeners use.
		int page = "finished".equals(type) ? 1 : 0;
		mViewPager.setCurrentItem(page);
		// The starting tab is checked before the listener is attached at the next line, so this
		// first check does not call onCheckedChanged and move the pager a second time.
		mTabs.check(page == 1 ? R.id.order_tab_finished : R.id.order_tab_unfinished);
		mTabs.setOnCheckedChangeListener(this);
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyOrderFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyOrderFragment");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the finished tab goes to page 0.
		mViewPager.setCurrentItem(checkedId == R.id.order_tab_finished ? 1 : 0);
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar in step when the user swipes instead of tapping a tab.
		mTabs.check(position == 1 ? R.id.order_tab_finished : R.id.order_tab_unfinished);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 两页的 adapter。页面开始加载于 setUserVisibleHint(true)，而 FragmentPagerAdapter 在页面加入 Activity
	 * 之前就调用它，所以当前页在 finishUpdate 加入页面之后才设为可见。
	 */
	private class OrderPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The page object passed to the last setPrimaryItem call, held until finishUpdate; null
		 * until the pager first reports one.
		 */
		private Object primaryItem;

		OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a new fragment only when none is attached yet under
			// this position's tag.
			return position == 1 ? new FinishedFragment() : new UnFinishedFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Only records the page and does not call super, so the page's user-visible hint is
			// not set yet.
			primaryItem = object;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			if (primaryItem != null) {
				// Runs after super.finishUpdate has added the pages. The hint is applied to the
				// pager's current item at that point.
				super.setPrimaryItem(container, mViewPager.getCurrentItem(), primaryItem);
			}
		}
	}
}
