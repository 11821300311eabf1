/*
 * Shared plumbing for tabbed screens: a main-thread handler that runs reload requests, a popup
 * menu toggled by key events passed to showPopmenu, and TabsAdapter, which keeps a TabHost and a
 * ViewPager in step. TabsAdapter registers itself as tab listener, pager adapter and page listener
 * in its constructor, so it must be built once both widgets exist. Each tab change also restyles
 * the indicators through switchTabBackground.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jaldedex.util.CustomMenu;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.inter.AdapterReloader;
import com.lansavio.android.R;

import java.util.ArrayList;

/**
 * Base of the tabbed screens. A subclass sets mTabHost and mViewPager from its layout, makes a
 * TabsAdapter over them and adds one tab per page, each with an indicator from createTabView.
 * The MENU key opens the popup menu through showPopmenu.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public TabHost mTabHost;
	public ViewPager mViewPager;
	public TabsAdapter mTabsAdapter;
	public View[] tabIndicators;
	/**
	 * A handler on the main thread. The list fragments hand it to their adapters, which pass it on
	 * to the app market's listeners; they send it the adapter to reload when a download changes.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose obj is not an AdapterReloader are ignored, whatever their what code.
			if (msg.obj instanceof AdapterReloader) {
				((AdapterReloader) msg.obj).onReload();
			}
		}
	};
	private PopupWindow mPopMenu;

	public View createTabView(String text) {
		// Inflated without a parent, so the tab_item root's own layout_ attributes are not applied
		// here.
		View tab = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		setTabView(tab, text);
		return tab;
	}

	public void setTabView(View tab, String text) {
		((TextView) tab.findViewById(R.id.tv_tab)).setText(text);
	}

	/**
	 * Every key event comes here: MainActivityGroup passes on those of the tab it shows, the other
	 * screens their own. Releasing MENU opens the popup menu, or closes it when it is open.
	 * While it is open the popup holds the focus, so its own key listener closes it then.
	 */
	public void showPopmenu(KeyEvent event) {
		// Everything but the MENU key's release is ignored, so each press toggles the menu once.
		if (event.getKeyCode() != KeyEvent.KEYCODE_MENU || event.getAction() != KeyEvent.ACTION_UP) {
			return;
		}
		if (mPopMenu != null && mPopMenu.isShowing()) {
			mPopMenu.dismiss();
		} else {
			// A touch outside the popup closes it by itself, so no touch listener is needed.
			mPopMenu = CustomMenu.getMenu(this, menuClickListener, null, menuKeyListener);
			// The popup is anchored to the window's decor view at the bottom edge, and a new one
			// is built for each opening.
			mPopMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	private View.OnKeyListener menuKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
				// Consuming the release keeps anything else from reacting to the same press. Other
				// keys pass on.
				mPopMenu.dismiss();
				return true;
			}
			return false;
		}
	};

	/**
	 * The menu items do what the panels of the same name do on the "more" page.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed first, so it is gone before any new screen starts.
			mPopMenu.dismiss();
			Context ctx = BaseFragmentActivity.this;
			switch (v.getId()) {
			case R.id.menu_ver:
				// The update check runs on a new thread, not the main one.
				new Thread(new MainActivityGroup.UpdateRunnable(ctx, DuoCommond.getUpdateHandler(ctx, true), false)).start();
				break;
			case R.id.menu_feedback:
				startActivity(new Intent(ctx, MoreFeedbackActivity.class));
				break;
			case R.id.menu_setting:
				startActivity(new Intent(ctx, MoreSettingActivity.class));
				break;
			case R.id.menu_gonggao:
				Intent intent = new Intent(ctx, MoreItemActivity.class);
				intent.putExtra("title", "系统公告");
				// The page address is the host from DuoCommond.getHost followed by a fixed path.
				intent.putExtra("url", DuoCommond.getHost(ctx) + "client/more/gonggao");
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Joins a TabHost and a ViewPager: choosing a tab turns the pager to its page and turning the
	 * pager chooses the tab. Each page's fragment is made once and kept, so getItem(i) returns the
	 * fragment that page i shows.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, TabHost.TabContentFactory {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		/**
		 * One entry per tab, in the order added, so index i is both tab i and page i.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		static final class TabInfo {
			final Class<?> clss;
			final Bundle args;
			/**
			 * The fragment the page shows, made lazily by getItem or taken from the fragment
			 * manager by instantiateItem.
			 */
			Fragment fragment;

			TabInfo(Class<?> clss, Bundle args) {
				this.clss = clss;
				this.args = args;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		/**
		 * Adds a tab whose page is a fragment of class clss with the arguments args (may be null).
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// The pages are in the pager; the tab host only shows an empty view.
			tabSpec.setContent(this);
			mTabs.add(new TabInfo(clss, args));
			// The pager learns of the new page before the tab host adds the tab, because the
			// host's first addTab selects tab 0 and calls onTabChanged, which turns the pager to
			// that page.
			notifyDataSetChanged();
			mTabHost.addTab(tabSpec);
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			if (info.fragment == null) {
				// Fragment.instantiate builds the class by name with args, so clss needs a public
				// no-argument constructor.
				info.fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			}
			return info.fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restart the fragment manager hands back the fragment it kept for the page
			// instead of calling getItem; that one is shown, so that one is kept.
			TabInfo info = mTabs.get(position);
			info.fragment = (Fragment) super.instantiateItem(container, position);
			return info.fragment;
		}

		@Override
		public void onTabChanged(String tabId) {
			// Tab index and page index match, since tabs and pages are added together in one
			// order.
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
			switchTabBackground(mTabHost);
		}

		@Override
		public void onPageSelected(int position) {
			// The tab host calls onTabChanged, which turns the pager to this page.
			mTabHost.setCurrentTab(position);
		}

		/**
		 * Scroll progress is not used; only the settled page matters.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Gives the current tab's indicator the pressed background and the others the normal one.
		 */
		public void switchTabBackground(TabHost tabHost) {
			TabWidget tabs = tabHost.getTabWidget();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// Example: with three tabs and tab 1 current, tabs 0 and 2 get tabbg_normal and
				// tab 1 gets tabbg_pressed.
				tabs.getChildTabViewAt(i).setBackgroundResource(
						i == tabHost.getCurrentTab() ? R.drawable.tabbg_pressed : R.drawable.tabbg_normal);
			}
		}
	}
}
