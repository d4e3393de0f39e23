/*
 * Hosts a wizard model in a ViewPager: each page of the model's current sequence is one fragment,
 * and one extra position after them is the review list. The model calls back onPageTreeChanged and
 * onPageDataChanged. Both recompute the cut-off, the first required page not yet completed, which
 * limits how many positions the adapter offers and disables Next on that page. updateBottomBar
 * redraws the title, the buttons and the step strip after each change or swipe.
 */
package com.util.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.example.android.wizardpager.wizard.model.Page;
import com.example.android.wizardpager.wizard.model.ReviewItem;
import com.jalreno.R;
import com.util.gui.anotaciones.PageValue;
import com.util.gui.anotaciones.Wizard;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The wizard screen of the model named by the class's Wizard annotation: its pages, then the
 * review, with previous and next buttons. Finish calls onFinish; closing is left to it. The back
 * key closes the wizard.
 */
public class WizardActivity<M extends AbstractWizardModel> extends ActionBarActivity implements ModelCallbacks {
	protected ViewPager mPager;
	protected M mWizardModel;
	protected List<Page> mCurrentPageSequence;
	private MyPagerAdapter mPagerAdapter;
	private LinearLayout mStepPagerStrip;
	private Button mNextButton;
	private Button mPrevButton;
	/**
	 * The backgrounds the buttons had in the layout, kept so they can be restored after the review
	 * and Cancel colours replace them.
	 */
	private Drawable fondoNext;
	private Drawable fondoPrev;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before any page fragment exists.
		onInit();

		Wizard anot = getClass().getAnnotation(Wizard.class);
		// -1 in the annotation means no layout of its own, so the shared wizard layout is used; a
		// class without the annotation fails here with a NullPointerException.
		setContentView(anot.layout() != -1 ? anot.layout() : R.layout.wizard);
		try {
			// The model class needs an accessible no-argument constructor; any failure is rethrown
			// unchecked and onCreate stops.
			mWizardModel = (M) anot.model().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		mWizardModel.init(this);
		// From here on, tree and data changes in the model reach this activity; the first sequence
		// is read explicitly at the end of onCreate.
		mWizardModel.registerListener(this);

		// Until onPageTreeChanged runs, mCurrentPageSequence is null and the adapter's getCount
		// returns 0.
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		mStepPagerStrip = (LinearLayout) findViewById(R.id.strip);
		mNextButton = (Button) findViewById(R.id.next_button);
		mPrevButton = (Button) findViewById(R.id.prev_button);
		fondoNext = mNextButton.getBackground();
		fondoPrev = mPrevButton.getBackground();

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateBottomBar();
				Page p = getCurrent();
				if (p != null) p.onLoad();
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A position equal to the page count is the review step: there Next acts as Finish
				// and asks for confirmation first.
				if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
					new AlertDialog.Builder(WizardActivity.this).setMessage(R.string.submit_confirm_message)
							.setPositiveButton(R.string.submit_confirm_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									terminar();
								}
							}).setNegativeButton(R.string.cancel, null).show();
				} else {
					getCurrent().onNext();
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
		});

		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On the first page this button is Cancel.
				if (mPager.getCurrentItem() == 0) {
					onBackPressed();
				} else {
					goBack();
				}
			}
		});

		// Reads the sequence, sets the cut-off and draws the bar for the first time; until then
		// the pager offers no positions.
		onPageTreeChanged();
	}

	/**
	 * Runs first in onCreate, before the model and the pages exist.
	 */
	public void onInit() {
	}

	/**
	 * Called at Finish when the class has no onFinish overload with PageValue parameters.
	 */
	public void onFinish(List<Page> pages) {
	}

	/**
	 * Calls the onFinish overload whose parameters after the first carry PageValue, each filled
	 * with the value stored under its id in any page; a missing value is null, or false or 0 for a
	 * primitive. Without such an overload, onFinish(List).
	 */
	private void terminar() {
		// The subclasses' own methods only: getMethods() would also resolve the support classes'
		// methods, some of whose parameter types are not on the class path.
		for (Class<?> c = getClass(); c != WizardActivity.class; c = c.getSuperclass()) {
			// The first matching method found is the one called; with several such overloads, the
			// order of getDeclaredMethods decides, and that order is not specified.
			for (Method m : c.getDeclaredMethods()) {
				Annotation[][] anots = m.getParameterAnnotations();
				// An onFinish with fewer than two parameters, onFinish(List) included, is skipped,
				// so that one is reached through the plain call at the end.
				if (!m.getName().equals("onFinish") || anots.length < 2) continue;

				Class<?>[] tipos = m.getParameterTypes();
				Object[] args = new Object[tipos.length];
				args[0] = mCurrentPageSequence;
				for (int i = 1; i < args.length; i++) {
					for (Annotation a : anots[i]) {
						if (a instanceof PageValue) args[i] = getPageValue(((PageValue) a).id());
					}
					if (args[i] == null && tipos[i].isPrimitive()) {
						// 0 is boxed as an Integer, which invoke unboxes and widens for long,
						// float or double parameters; boolean gets false.
						args[i] = tipos[i] == boolean.class ? false : 0;
					}
				}

				try {
					m.invoke(this, args);
				} catch (Exception e) {
					// Exceptions thrown inside onFinish arrive wrapped in
					// InvocationTargetException and are rethrown unchecked.
					throw new RuntimeException(e);
				}
				return;
			}
		}

		onFinish(mCurrentPageSequence);
	}

	private Object getPageValue(String id) {
		for (Page p : mCurrentPageSequence) {
			// Pages are searched in sequence order; the first page whose data holds the key wins,
			// even when its stored value is null.
			if (p.getData().containsKey(id)) return p.getData().get(id);
		}
		return null;
	}

	public List<Page> getPages() {
		return mCurrentPageSequence;
	}

	public Page getPage(String key) {
		return mWizardModel.findByKey(key);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWizardModel.unregisterListener(this);
	}

	@Override
	public void onPageTreeChanged() {
		mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
		recalculateCutOffPage();
		mPagerAdapter.notifyDataSetChanged();
		updateBottomBar();
	}

	@Override
	public void onPageDataChanged(Page page) {
		// Only a required page can move the cut-off, and the adapter and bar are refreshed only
		// when it did move.
		if (page.isRequired() && recalculateCutOffPage()) {
			mPagerAdapter.notifyDataSetChanged();
			updateBottomBar();
		}
	}

	@Override
	public void goBack() {
		mPager.setCurrentItem(mPager.getCurrentItem() - 1);
	}

	@Override
	public Page getCurrent() {
		int i = mPager.getCurrentItem();
		return i < mCurrentPageSequence.size() ? mCurrentPageSequence.get(i) : null;
	}

	private void updateBottomBar() {
		int position = mPager.getCurrentItem();
		int total = mCurrentPageSequence.size();

		if (position == total) {
			setTitle(R.string.review);
			mNextButton.setText(R.string.finish);
			mNextButton.setBackgroundResource(R.color.review_green);
			mNextButton.setEnabled(true);
		} else {
			setTitle(mCurrentPageSequence.get(position).getTitle());
			mNextButton.setText(R.string.next);
			mNextButton.setBackgroundDrawable(fondoNext);
			// Next is off on the cut-off page itself. Example: with pages A (done), B (required,
			// not done) and C, the cut-off is 1, so Next is disabled on B and the adapter offers
			// only A and B.
			mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
		}

		// Cancel appears on the first page only when the model allows it; otherwise Previous is
		// hidden there.
		if (position == 0 && mWizardModel.isCancel()) {
			mPrevButton.setText(R.string.cancel);
			mPrevButton.setBackgroundResource(R.color.cancel_red);
			mPrevButton.setVisibility(View.VISIBLE);
		} else {
			mPrevButton.setText(R.string.prev);
			mPrevButton.setBackgroundDrawable(fondoPrev);
			mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
		}

		// The step strip: one tab per page and one for the review.
		mStepPagerStrip.removeAllViews();
		int espacio = getResources().getDimensionPixelSize(R.dimen.step_pager_tab_spacing);
		for (int i = 0; i <= total; i++) {
			View tab = new View(this);
			// Tabs before the current position take the previous colour and tabs after it the next
			// colour; the current tab has its own colour, and a different one again when it is the
			// review tab.
			tab.setBackgroundResource(i < position ? R.color.step_pager_previous_tab_color
					: i > position ? R.color.step_pager_next_tab_color
					: i == total ? R.color.step_pager_selected_last_tab_color : R.color.step_pager_selected_tab_color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(espacio, 0, espacio, 0);
			mStepPagerStrip.addView(tab, lp);
		}
	}

	/**
	 * Cuts the pager off at the first required page that is not completed.
	 */
	private boolean recalculateCutOffPage() {
		// size + 1 means no cut-off: getCount then gives size + 1, every page plus the review.
		int cutOffPage = mCurrentPageSequence.size() + 1;
		for (int i = 0; i < mCurrentPageSequence.size(); i++) {
			Page page = mCurrentPageSequence.get(i);
			if (page.isRequired() && !page.isCompleted()) {
				cutOffPage = i;
				break;
			}
		}

		if (mPagerAdapter.getCutOffPage() != cutOffPage) {
			mPagerAdapter.setCutOffPage(cutOffPage);
			return true;
		}

		return false;
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		private int mCutOffPage;
		private Fragment mPrimaryItem;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Any position past the pages is the review.
			if (i >= mCurrentPageSequence.size()) {
				return new ReviewFragment();
			}

			return mCurrentPageSequence.get(i).createFragment();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page but the one shown is made again.
			if (object == mPrimaryItem) {
				// POSITION_NONE makes notifyDataSetChanged drop and recreate those fragments, so a
				// changed page sequence leaves no stale fragment at a position.
				return POSITION_UNCHANGED;
			}

			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mPrimaryItem = (Fragment) object;
		}

		@Override
		public int getCount() {
			if (mCurrentPageSequence == null) {
				return 0;
			}
			// One past the cut-off, capped at the pages plus the review. Example: a cut-off of 2
			// in five pages gives min(3, 6) = 3 positions, so swiping stops at the blocking page.
			return Math.min(mCutOffPage + 1, mCurrentPageSequence.size() + 1);
		}

		public void setCutOffPage(int cutOffPage) {
			mCutOffPage = cutOffPage;
		}

		public int getCutOffPage() {
			return mCutOffPage;
		}
	}

	/**
	 * The last step: the review rows of every page, made again each time it is shown.
	 */
	public static class ReviewFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			refrescar();
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// getView is null while the pager sets the hint before the view exists;
			// onActivityCreated covers that case.
			if (isVisibleToUser && getView() != null) refrescar();
		}

		private void refrescar() {
			ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();
			for (Page p : ((WizardActivity<?>) getActivity()).getPages()) {
				p.getReviewItems(items);
			}

			// simple_list_item_2 with text1 as the adapter's text field; getView then overwrites
			// both lines from the ReviewItem.
			setListAdapter(new ArrayAdapter<ReviewItem>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
					((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getDisplayValue());
					return v;
				}
			});
		}
	}
}
