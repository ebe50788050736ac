/*
 * Builds the Android view for an ad feed: getFeedView picks a layout from the feed's style and
 * fills a new FeedView with either a swipeable pager holding one view per promoter or a horizontal
 * strip of item boxes. It sizes that content from dimension resources and wires clicks and
 * impression reporting to the feed's ExchangeDataService. Impressions are deduplicated through
 * feed.reportedPositions, which the page-change, global-layout and posted-runnable callbacks all
 * share. The static context must be assigned before any builder or getImageFetcher runs, because
 * item views, the data service and resources are all obtained through it. adapterStyle turns a
 * layout name and resource type into the style that getFeedView branches on.
 */
package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.UFPResType;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.imagecache.utils.ImageCache;
import com.taobao.newxp.imagecache.utils.ImageFetcher;
import com.taobao.newxp.view.AbsHorizontalStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members: the shared context, the lazily built image fetcher and the
 * click-error listener, plus the builders that read them.
 */
public final class FeedViewFactory {

	/**
	 * Serves a fixed list of already-built page views to a ViewPager. Each page object is the view
	 * itself, so the pager needs no separate page model.
	 */
	public static class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Page views in pager order; index i is page i, and getCount reflects the list's current
		 * size.
		 */
		List<View> views;

		public ViewPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the view, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// Tags the page with its boxed position so the impression callbacks can find it again
			// with findViewWithTag(Integer). An Integer tag matches by equals, so page 2 is found
			// by findViewWithTag(2).
			view.setTag(position);
			container.addView(views.get(position));
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position rather than through the passed object; both refer to the same
			// view because instantiateItem returned views.get(position).
			container.removeView(views.get(position));
		}
	}

	/**
	 * Builds the small-image app pager and adds it to parent. It follows the same steps as the
	 * single big-image branch of getFeedView: one FeedPagerSmallImgApp per promoter, a fixed
	 * height from resources, clicks mapped by index, and once-per-position impressions. The
	 * caller's params object is modified, since its height is overwritten.
	 */
	public static void getSmallAppView(FeedView parent,
			final List<Promoter> promoters,
			final ExchangeDataService dataService, final Feed feed,
			FrameLayout.LayoutParams params, final Activity activity) {

		// Uses the static context, not activity, so context must already be set.
		final DragViewPager pager = new DragViewPager(context);
		pager.setScrollAble(feed.isScrollAble());
		List<View> views = new ArrayList<View>();
		for (Promoter p : promoters) {
			FeedPagerSmallImgApp item = new FeedPagerSmallImgApp(context, p,
					dataService);
			item.setService(dataService);
			views.add(item);
		}

		// The height comes entirely from the small-image app dimension, whatever height params had
		// on entry.
		params.height = (int) (context.getResources().getDimension(
				FeedRes.dimen_taobao_xp_feed_pager_smallimg_app_height(activity)));

		pager.setLayoutParams(params);

		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		pager.setAdapter(adapter);
		pager.setOnItemClickListener(new ItemClickViewPager.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int index) {
				// A click index outside the promoter list leaves promoter null, and the click is
				// then dropped silently.
				Promoter promoter = null;
				try {
					promoter = promoters.get(index);
				} catch (IndexOutOfBoundsException ex) {

				}
				if (promoter != null) {
					// Every click passes the shared static listener, so a later
					// setmClickErrorListener call affects pagers that were built earlier.
					dataService.clickOnPromoter(activity, promoter,
							mClickErrorListener);
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Reports the newly selected page only if its view is a FeedPagerSmallImgApp with
				// a promoter and the position has not been reported yet. Marking the position
				// right after reporting stops the layout and post callbacks from reporting it
				// again.
				View selectedView = pager.findViewWithTag(position);
				if (selectedView instanceof FeedPagerSmallImgApp) {
					FeedPagerSmallImgApp selectedFeedView = (FeedPagerSmallImgApp) selectedView;
					if (selectedFeedView.promoter != null
							&& !feed.reportedPositions.contains(Integer
									.valueOf(position))) {
						dataService
								.reportImpression(new Promoter[] { selectedFeedView.promoter });
						feed.reportedPositions.add(Integer.valueOf(position));
					}

				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// This listener is never removed, so it runs on every layout pass of the pager. Only the
		// reportedPositions check keeps each relayout from sending a repeat impression.
		pager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int p = pager.getCurrentItem();
						View selectedView = pager.findViewWithTag(p);
						if (selectedView instanceof FeedPagerSmallImgApp) {
							FeedPagerSmallImgApp selectedFeedView = (FeedPagerSmallImgApp) selectedView;
							if (selectedFeedView.promoter != null
									&& !feed.reportedPositions.contains(Integer
											.valueOf(p))) {
								dataService
										.reportImpression(new Promoter[] { selectedFeedView.promoter });
								feed.reportedPositions.add(Integer.valueOf(p));
							}

						}
					}
				});

		// Runs after parent has been queued for its first pass, so the initially shown page is
		// reported even though no page-selected event fires for it.
		parent.post(new Runnable() {

			@Override
			public void run() {
				int p = pager.getCurrentItem();
				View selectedView = pager.findViewWithTag(p);
				if (selectedView instanceof FeedPagerSmallImgApp) {
					FeedPagerSmallImgApp selectedFeedView = (FeedPagerSmallImgApp) selectedView;
					if (selectedFeedView.promoter != null
							&& !feed.reportedPositions.contains(Integer
									.valueOf(p))) {
						dataService
								.reportImpression(new Promoter[] { selectedFeedView.promoter });
						feed.reportedPositions.add(Integer.valueOf(p));
					}

				}
			}
		});

		// Added last, after all listeners are in place, so no layout can happen before the
		// impression hooks exist.
		parent.addView(pager);
	}

	/**
	 * Same flow as getSmallAppView but for item promoters: it builds FeedPagerSmallImgItem pages,
	 * uses the small-image item height dimension, and checks for FeedPagerSmallImgItem in the
	 * impression callbacks.
	 */
	public static void getSmallItemView(FeedView parent,
			final List<Promoter> promoters,
			final ExchangeDataService dataService, final Feed feed,
			FrameLayout.LayoutParams params, final Activity activity) {

		final DragViewPager pager = new DragViewPager(context);
		pager.setScrollAble(feed.isScrollAble());
		List<View> views = new ArrayList<View>();
		for (Promoter p : promoters) {
			FeedPagerSmallImgItem item = new FeedPagerSmallImgItem(context, p,
					dataService);
			item.setService(dataService);
			views.add(item);
		}

		// Overwrites the caller's params height with the item dimension, whatever height params
		// had on entry.
		params.height = (int) (context.getResources().getDimension(
				FeedRes.dimen_taobao_xp_feed_pager_smallimg_item_height(activity)));

		pager.setLayoutParams(params);

		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		pager.setAdapter(adapter);
		pager.setOnItemClickListener(new ItemClickViewPager.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int index) {
				// As in the other pagers, an index outside promoters yields no click at all rather
				// than an error.
				Promoter promoter = null;
				try {
					promoter = promoters.get(index);
				} catch (IndexOutOfBoundsException ex) {

				}
				if (promoter != null) {
					dataService.clickOnPromoter(activity, promoter,
							mClickErrorListener);
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only a FeedPagerSmallImgItem page with a promoter is reported, and only when its
				// position is not yet in feed.reportedPositions.
				View selectedView = pager.findViewWithTag(position);
				if (selectedView instanceof FeedPagerSmallImgItem) {
					FeedPagerSmallImgItem selectedFeedView = (FeedPagerSmallImgItem) selectedView;
					if (selectedFeedView.promoter != null
							&& !feed.reportedPositions.contains(Integer
									.valueOf(position))) {
						dataService
								.reportImpression(new Promoter[] { selectedFeedView.promoter });
						feed.reportedPositions.add(Integer.valueOf(position));
					}

				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Fires on every layout and is not removed; the shared position set is what turns repeats
		// into no-ops.
		pager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int p = pager.getCurrentItem();
						View selectedView = pager.findViewWithTag(p);
						if (selectedView instanceof FeedPagerSmallImgItem) {
							FeedPagerSmallImgItem selectedFeedView = (FeedPagerSmallImgItem) selectedView;
							if (selectedFeedView.promoter != null
									&& !feed.reportedPositions.contains(Integer
											.valueOf(p))) {
								dataService
										.reportImpression(new Promoter[] { selectedFeedView.promoter });
								feed.reportedPositions.add(Integer.valueOf(p));
							}

						}
					}
				});

		// Posted to parent so the page that is current on first display is reported without
		// waiting for a swipe.
		parent.post(new Runnable() {

			@Override
			public void run() {
				int p = pager.getCurrentItem();
				View selectedView = pager.findViewWithTag(p);
				if (selectedView instanceof FeedPagerSmallImgItem) {
					FeedPagerSmallImgItem selectedFeedView = (FeedPagerSmallImgItem) selectedView;
					if (selectedFeedView.promoter != null
							&& !feed.reportedPositions.contains(Integer
									.valueOf(p))) {
						dataService
								.reportImpression(new Promoter[] { selectedFeedView.promoter });
						feed.reportedPositions.add(Integer.valueOf(p));
					}

				}
			}
		});

		parent.addView(pager);
	}

	    /**
	     * Shared by every builder and getImageFetcher; it must be assigned before the first call,
	     * since it is read directly and never checked for null.
	     */
	    public static Context context;
	    /**
	     * Created on the first getImageFetcher call and then reused for the life of the class.
	     */
	    private static ImageFetcher mImageFetcher;
	    /**
	     * Passed to every clickOnPromoter call made by every feed view; it stays null until
	     * setmClickErrorListener is called.
	     */
	    private static ExchangeDataService.ClickErrorListener mClickErrorListener;

	    /**
	     * Creates a FeedView for feed and fills it according to feed.getStyle(), writing the
	     * computed height into params. Styles without a branch here, such as SINGLE_TUAN and
	     * SINGLE_APP, return an empty FeedView. The params object is the caller's, and its height
	     * field is changed in place.
	     */
	    public static FeedView getFeedView(final Activity activity, final Feed feed, FrameLayout.LayoutParams params)
	    {

	        final FeedView parent = new FeedView(activity);
	        final List<Promoter> promoters = feed.getPromoters();
	        // The data service is fetched once, and the same instance is captured by every
	        // listener below, so clicks and impressions from this view all go through it.
	        final ExchangeDataService dataService = feed.getDataService(context);

	        Feed.STYLE style = feed.getStyle();

	        if (Feed.STYLE.SINGLE_BIGIMG == style)
	        {
	            // Single big-image style: a pager with one FeedPager per promoter.
	            final DragViewPager pager = new DragViewPager(context);
	            pager.setScrollAble(feed.isScrollAble());
	            int h = 0;
	            int rh = 0;
	            List<View> views = new ArrayList<View>();
	            for (Promoter p : promoters)
	            {
	                FeedPager item = new FeedPager(context, p, dataService);
	                item.setService(dataService);

	                // h ends as the imageHeight of the last item only, while rh keeps the largest
	                // mReduceHeight across all items. With an empty promoter list both stay 0.
	                h = item.imageHeight;
	                if (rh < item.mReduceHeight)
	                {
	                    rh = item.mReduceHeight;
	                }
	                views.add(item);
	            }

	            // 高
	            params.height = (int) (context.getResources().getDimension(FeedRes.dimen_taobao_xp_feed_pager_height(activity)) + (h - rh));

	            pager.setLayoutParams(params);

	            ViewPagerAdapter adapter = new ViewPagerAdapter(views);
	            pager.setAdapter(adapter);
	            pager.setOnItemClickListener(new ItemClickViewPager.OnItemClickListener()
	            {
	                @Override
	                public void onItemClick(View view, int index)
	                {
	                    // An out-of-range index leaves promoter null, so the click is ignored.
	                    Promoter promoter = null;
	                    try
	                    {
	                        promoter = promoters.get(index);
	                    }
	                    catch (IndexOutOfBoundsException ex)
	                    {

	                    }
	                    if (promoter != null)
	                    {
	                        dataService.clickOnPromoter(activity, promoter, mClickErrorListener);
	                    }
	                }
	            });
	            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	            {
	                @Override
	                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	                {

	                }

	                @Override
	                public void onPageSelected(int position)
	                {
	                    // The tag set in instantiateItem lets the page be found by position. Each
	                    // position is reported at most once per Feed, because it is added to
	                    // reportedPositions in the same step as the report.
	                    View selectedView = pager.findViewWithTag(position);
	                    if (selectedView instanceof FeedPager)
	                    {
	                        FeedPager selectedFeedView = (FeedPager) selectedView;
	                        if (selectedFeedView.promoter != null && !feed.reportedPositions.contains(Integer.valueOf(position)))
	                        {
	                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                            feed.reportedPositions.add(Integer.valueOf(position));
	                        }

	                    }

	                }

	                @Override
	                public void onPageScrollStateChanged(int state)
	                {

	                }
	            });
	            pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	            {

	                @Override
	                public void onGlobalLayout()
	                {
	                    // Reads the current item rather than a callback position, because a layout
	                    // pass carries no page index.
	                    int p = pager.getCurrentItem();
	                    View selectedView = pager.findViewWithTag(p);
	                    if (selectedView instanceof FeedPager)
	                    {
	                        FeedPager selectedFeedView = (FeedPager) selectedView;
	                        if (selectedFeedView.promoter != null && !feed.reportedPositions.contains(Integer.valueOf(p)))
	                        {
	                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                            feed.reportedPositions.add(Integer.valueOf(p));
	                        }

	                    }
	                }
	            });

	            // Catches the first page, which gets no onPageSelected call, once parent has been
	            // queued for its first pass.
	            parent.post(new Runnable()
	            {

	                @Override
	                public void run()
	                {
	                    int p = pager.getCurrentItem();
	                    View selectedView = pager.findViewWithTag(p);
	                    if (selectedView instanceof FeedPager)
	                    {
	                        FeedPager selectedFeedView = (FeedPager) selectedView;
	                        if (selectedFeedView.promoter != null && !feed.reportedPositions.contains(Integer.valueOf(p)))
	                        {
	                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                            feed.reportedPositions.add(Integer.valueOf(p));
	                        }

	                    }
	                }
	            });

	            parent.addView(pager);
	        }
	        else if (Feed.STYLE.GROUP_ICON_TB == style)
	        {
	            // Taobao icon group: a strip of three columns per screen width inside a
	            // LazyLoadView. Its height comes either from the entity's landing_size or from the
	            // simple-height dimension.
	            LazyLoadView container = new LazyLoadView(context);
	            int column = 3;
	            // landing_size is read as "<width>x<height>", and only the part after the first
	            // "x" is used, as a dp height.
	            if (!TextUtils.isEmpty(dataService.getEntity().landing_size))
	            {
	                try
	                {
	                    String[] landingSize = dataService.getEntity().landing_size.split("x");
	                    float scale = context.getResources().getDimension(FeedRes.dimen_taobao_xp_feed_simple_text_height(activity));

	                    // When the first promoter has neither ad_words nor price, there is no text
	                    // row, so only the image height is used. Otherwise, and when promoters is
	                    // null or empty, the text-row height is added on top.
	                    if (promoters != null && promoters.size() > 0) {
	                         if (TextUtils.isEmpty(promoters.get(0).ad_words) && TextUtils.isEmpty(promoters.get(0).price)) {
	                             // For example, landing_size "300x120" gives landingSize[1] =
	                             // "120", which is converted from dp to pixels by
	                             // FeedPager.dip2px.
	                             params.height = FeedPager.dip2px(activity, Integer.parseInt(landingSize[1]));
	                         } else {
	                             params.height = (int) scale + FeedPager.dip2px(activity, Integer.parseInt(landingSize[1]));
	                         }
	                    } else {
	                        params.height = (int) scale + FeedPager.dip2px(activity, Integer.parseInt(landingSize[1]));
	                    }
	                    container.setLayoutParams(params);
	                    parent.addView(container, params);

	                }
	                catch (Exception ex)
	                {
	                    ex.printStackTrace();
	                }

	            }
	            else
	            {
	                // Without landing_size, the fixed simple height is used. The text-row height
	                // is subtracted when the first promoter has no ad_words and no price,
	                // mirroring the addition in the branch above.
	                float height = context.getResources().getDimension(FeedRes.dimen_taobao_xp_feed_simple_height(activity));
	                if (promoters != null && promoters.size() > 0) {
	                     if(TextUtils.isEmpty(promoters.get(0).ad_words) && TextUtils.isEmpty(promoters.get(0).price)) {
	                         height -= context.getResources().getDimension(FeedRes.dimen_taobao_xp_feed_simple_text_height(activity));
	                     }
	                }
	                params.height = (int) height;
	                container.setLayoutParams(params);
	                parent.addView(container, params);
	            }

	            // Inflated from the strip layout and cast to ItemClickStrip, so that layout's root
	            // must be an ItemClickStrip.
	            final ItemClickStrip horizontalStrip = (ItemClickStrip) View.inflate(context,
	            		 FeedRes.layout_taobao_xp_feed_horizontalstrip(activity), null);
	            horizontalStrip.setScrollAble(feed.isScrollAble());
	            horizontalStrip.setOnItemClickListener(new ItemClickStrip.OnItemClickListener()
	            {
	                @Override
	                public void onItemClick(View view, int index)
	                {
	                    // Unlike the pagers, the strip maps a click through the clicked view's own
	                    // promoter, not through the index. Views that are not FeedItemView are
	                    // ignored.
	                    if (view instanceof FeedItemView)
	                    {
	                        FeedItemView feedItemView = (FeedItemView) view;
	                        Promoter promoter = feedItemView.promoter;
	                        dataService.clickOnPromoter(activity, promoter, mClickErrorListener);
	                    }
	                }
	            });
	            horizontalStrip.setChildVisibleChanged(new AbsHorizontalStrip.OnChildVisibleChangedListener()
	            {

	                @Override
	                public void onChildVisibleChanged(int first, int last)
	                {
	                    // Walks the visible range from first to last inclusive. A position is
	                    // marked reported even when its child is not a FeedItemView or has no
	                    // promoter, so that position is never checked again.
	                    for (int i = first; i <= last; i++)
	                    {
	                        if (!feed.reportedPositions.contains(i))
	                        {
	                            View selectedView = horizontalStrip.getChildAt(i);
	                            // If getChildAt or reportImpression throws, the exception is
	                            // swallowed and the position stays unmarked, so a later callback
	                            // can retry it.
	                            try
	                            {
	                                if (selectedView instanceof FeedItemView)
	                                {
	                                    FeedItemView selectedFeedView = (FeedItemView) selectedView;
	                                    if (selectedFeedView.promoter != null)
	                                    {
	                                        dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                                    }
	                                }
	                                feed.reportedPositions.add(i);
	                            }
	                            catch (Exception ex)
	                            {

	                            }
	                        }
	                    }
	                }
	            });
	            horizontalStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	            {

	                @Override
	                public void onGlobalLayout()
	                {
	                    // Takes the first and last entries of the visible list as the bounds of an
	                    // inclusive range, and checks every index in between, not just the listed
	                    // ones.
	                    List<Integer> vp = horizontalStrip.getVisibleChild();
	                    if (vp != null && vp.size() > 0)
	                    {
	                        for (int i = vp.get(0); i <= vp.get(vp.size() - 1); i++)
	                        {
	                            if (!feed.reportedPositions.contains(i))
	                            {
	                                View selectedView = horizontalStrip.getChildAt(i);
	                                try
	                                {

	                                    if (selectedView instanceof FeedItemView)
	                                    {
	                                        FeedItemView selectedFeedView = (FeedItemView) selectedView;
	                                        if (selectedFeedView.promoter != null)
	                                        {
	                                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                                        }
	                                    }
	                                    feed.reportedPositions.add(i);
	                                }
	                                catch (Exception ex)
	                                {

	                                }
	                            }
	                        }
	                    }

	                }
	            });

	            // The strip fills the container, so its size follows the height computed above.
	            container.addView(horizontalStrip, new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.MATCH_PARENT));

	            // Sets the adapter only on the first measure with a nonzero width, because box
	            // width depends on the real width. The measured flag keeps later measures from
	            // replacing the adapter.
	            container.setMeasuredListener(new LazyLoadView.OnMeasuredListener()
	            {
	                boolean measured = false;

	                @Override
	                public void onMeasured(int widthMeasureSpec, int heightMeasureSpec)
	                {
	                    int w = View.MeasureSpec.getSize(widthMeasureSpec);

	                    if (!measured && w > 0)
	                    {
	                        // Box width = (width - 2 margins) / 3 with integer division. For
	                        // example, 720px wide with a 12px margin gives (720 - 24) / 3 = 232.
	                        int boxWidth = (w - horizontalStrip.getLayoutMargin() * 2) / column;
	                        horizontalStrip.setAdapter(new FeedStripAdapter(promoters, boxWidth, dataService));
	                        measured = true;
	                    }
	                }
	            });
	            // Reports whatever is visible once parent has been queued for its first pass, even
	            // if no scroll or visibility change has happened yet.
	            parent.post(new Runnable()
	            {

	                @Override
	                public void run()
	                {
	                    // The same range walk as in the global-layout listener, sharing
	                    // reportedPositions with it, so only one of them reports a given index.
	                    List<Integer> vp = horizontalStrip.getVisibleChild();
	                    if (vp != null && vp.size() > 0)
	                    {
	                        for (int i = vp.get(0); i <= vp.get(vp.size() - 1); i++)
	                        {
	                            if (!feed.reportedPositions.contains(i))
	                            {
	                                View selectedView = horizontalStrip.getChildAt(i);
	                                try
	                                {

	                                    if (selectedView instanceof FeedItemView)
	                                    {
	                                        FeedItemView selectedFeedView = (FeedItemView) selectedView;
	                                        if (selectedFeedView.promoter != null)
	                                        {
	                                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                                        }
	                                    }

	                                    feed.reportedPositions.add(i);
	                                }
	                                catch (Exception ex)
	                                {

	                                }
	                            }
	                        }
	                    }

	                }
	            });
	        }
	        else if (Feed.STYLE.GROUP_ICON_APP == style)
	        {
	            // App icon group: four columns per width and a fixed simple-height dimension, with
	            // no landing_size handling. The container is always attached to parent.
	            LazyLoadView container = new LazyLoadView(context);
	            int column = 4;
	            params.height = (int) context.getResources().getDimension(FeedRes.dimen_taobao_xp_feed_simple_height(activity));
	            container.setLayoutParams(params);
	            parent.addView(container, params);

	            final ItemClickStrip horizontalStrip = (ItemClickStrip) View.inflate(context,
	            		FeedRes.layout_taobao_xp_feed_horizontalstrip(activity), null);
	            horizontalStrip.setScrollAble(feed.isScrollAble());
	            horizontalStrip.setOnItemClickListener(new ItemClickStrip.OnItemClickListener()
	            {
	                @Override
	                public void onItemClick(View view, int index)
	                {
	                    // Only FeedItemViewApp children lead to a click, using the promoter stored
	                    // on the view.
	                    if (view instanceof FeedItemViewApp)
	                    {
	                        FeedItemViewApp feedItemView = (FeedItemViewApp) view;
	                        Promoter promoter = feedItemView.promoter;
	                        dataService.clickOnPromoter(activity, promoter, mClickErrorListener);
	                    }
	                }
	            });
	            horizontalStrip.setChildVisibleChanged(new AbsHorizontalStrip.OnChildVisibleChangedListener()
	            {

	                @Override
	                public void onChildVisibleChanged(int first, int last)
	                {
	                    // Inclusive walk over the newly visible range, marking every position,
	                    // including those whose child is not a FeedItemViewApp, so they are not
	                    // revisited.
	                    for (int i = first; i <= last; i++)
	                    {
	                        if (!feed.reportedPositions.contains(i))
	                        {
	                            View selectedView = horizontalStrip.getChildAt(i);
	                            try
	                            {
	                                if (selectedView instanceof FeedItemViewApp)
	                                {
	                                    FeedItemViewApp selectedFeedView = (FeedItemViewApp) selectedView;
	                                    if (selectedFeedView.promoter != null)
	                                    {
	                                        dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                                    }
	                                }
	                                feed.reportedPositions.add(i);
	                            }
	                            catch (Exception ex)
	                            {

	                            }
	                        }
	                    }
	                }
	            });
	            horizontalStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	            {

	                @Override
	                public void onGlobalLayout()
	                {
	                    // Uses the first and last visible entries as inclusive bounds and skips
	                    // positions that are already reported.
	                    List<Integer> vp = horizontalStrip.getVisibleChild();
	                    if (vp != null && vp.size() > 0)
	                    {
	                        for (int i = vp.get(0); i <= vp.get(vp.size() - 1); i++)
	                        {
	                            if (!feed.reportedPositions.contains(i))
	                            {
	                                View selectedView = horizontalStrip.getChildAt(i);
	                                try
	                                {
	                                    if (selectedView instanceof FeedItemViewApp)
	                                    {
	                                        FeedItemViewApp selectedFeedView = (FeedItemViewApp) selectedView;
	                                        if (selectedFeedView.promoter != null)
	                                        {
	                                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                                        }
	                                    }
	                                    feed.reportedPositions.add(i);
	                                }
	                                catch (Exception ex)
	                                {

	                                }
	                            }
	                        }
	                    }

	                }
	            });

	            container.addView(horizontalStrip, new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.MATCH_PARENT));
	            // Same one-time adapter setup as the Taobao strip, but with four columns and the
	            // two extra true flags passed to FeedStripAdapter.
	            container.setMeasuredListener(new LazyLoadView.OnMeasuredListener()
	            {
	                boolean measured = false;

	                @Override
	                public void onMeasured(int widthMeasureSpec, int heightMeasureSpec)
	                {
	                    int w = View.MeasureSpec.getSize(widthMeasureSpec);

	                    if (!measured && w > 0)
	                    {
	                        // Box width = (width - 3 margins) / 4. For example, 720px wide with a
	                        // 12px margin gives (720 - 36) / 4 = 171.
	                        int boxWidth = (w - horizontalStrip.getLayoutMargin() * 3) / column;
	                        horizontalStrip.setAdapter(new FeedStripAdapter(promoters, boxWidth, dataService, true, true));
	                        measured = true;
	                    }
	                }
	            });

	            // Posted so the icons that are visible on first display are reported without any
	            // scrolling.
	            parent.post(new Runnable()
	            {

	                @Override
	                public void run()
	                {
	                    // Reports each unreported index between the first and last visible child;
	                    // exceptions leave that index unmarked.
	                    List<Integer> vp = horizontalStrip.getVisibleChild();
	                    if (vp != null && vp.size() > 0)
	                    {
	                        for (int i = vp.get(0); i <= vp.get(vp.size() - 1); i++)
	                        {
	                            if (!feed.reportedPositions.contains(i))
	                            {
	                                View selectedView = horizontalStrip.getChildAt(i);
	                                try
	                                {

	                                    if (selectedView instanceof FeedItemViewApp)
	                                    {
	                                        FeedItemViewApp selectedFeedView = (FeedItemViewApp) selectedView;
	                                        if (selectedFeedView.promoter != null)
	                                        {
	                                            dataService.reportImpression(new Promoter[] { selectedFeedView.promoter });
	                                        }
	                                    }
	                                    feed.reportedPositions.add(i);
	                                }
	                                catch (Exception ex)
	                                {
	                                }
	                            }
	                        }
	                    }

	                }
	            });

	        } else if(Feed.STYLE.CUSTOM_STYLE_APP == style){

	        	// The small-image styles delegate to helpers that add their pager to parent
	        	// themselves.
	        	getSmallAppView(parent, promoters, dataService, feed, params, activity);

	        } else if(Feed.STYLE.CUSTOM_STYLE_TB == style) {

	        	getSmallItemView(parent, promoters, dataService, feed, params, activity);
	        }

	        // Returned with whatever children the chosen branch added; an unmatched style leaves
	        // it empty.
	        return parent;
	    }

	    /**
	     * Width fills the parent and height starts as WRAP_CONTENT. Each handled style overwrites
	     * that height before the view is shown.
	     */
	    public static View getFeedView(final Activity activity, final Feed feed)
	    {
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.MATCH_PARENT,
	                FrameLayout.LayoutParams.WRAP_CONTENT);
	        return getFeedView(activity, feed, params);
	    }

	    /**
	     * Maps a layout name and resource type to a style; any unknown or empty layout yields
	     * SINGLE_BIGIMG. The switch statements dereference type, so type must be non-null whenever
	     * layout is "bigImg", "icon" or "smallImg".
	     */
	    public static Feed.STYLE adapterStyle(String layout, UFPResType type)
	    {
	        Feed.STYLE style = Feed.STYLE.SINGLE_BIGIMG;

	        // The isEmpty checks are redundant with equals on a literal, which is false for null,
	        // but they leave the result unchanged.
	        if (!TextUtils.isEmpty(layout) && "bigImg".equals(layout))
	        {
	                // Under "bigImg", TUAN and APP get their own single styles; every other type
	                // falls back to SINGLE_BIGIMG.
	                switch (type)
	                {
	                	case TUAN : 
	                		style = Feed.STYLE.SINGLE_TUAN;
	                		break;
	                    case APP:
	                        style = Feed.STYLE.SINGLE_APP;
	                        break;
						case TB_ITEM :
	                        style = Feed.STYLE.SINGLE_BIGIMG;
	                        break;
	                    default:
	                        style = Feed.STYLE.SINGLE_BIGIMG;
	                }
	        } else if(!TextUtils.isEmpty(layout) && "icon".equals(layout)) {
	        	 // Under "icon", only TB_ITEM gives the Taobao group; any other type, including
	        	 // TUAN, falls to the app group.
	        	 switch (type)
	                {
	                case APP:
	                    style = Feed.STYLE.GROUP_ICON_APP;
	                    break;
	                case TB_ITEM:
	                    style = Feed.STYLE.GROUP_ICON_TB;
	                    break;
	                default:
	                    style = Feed.STYLE.GROUP_ICON_APP;
	                }
	        } else if(!TextUtils.isEmpty(layout) && "smallImg".equals(layout)) {
	        	 // Under "smallImg", the choice between the item pager and the app pager works the
	        	 // same way, with the app pager as the default.
	        	 switch (type)
	             {
	             case APP:
	                 style = Feed.STYLE.CUSTOM_STYLE_APP;
	                 break;
	             case TB_ITEM:
	                 style = Feed.STYLE.CUSTOM_STYLE_TB;
	                 break;
	             default:
	                 style = Feed.STYLE.CUSTOM_STYLE_APP;
	             }
	        }

	        return style;
	    }

	    /**
	     * Creates the fetcher on first use and caches it in a static field, so every later call
	     * returns the same instance. It reads the static context, which must be set first.
	     */
	    public static ImageFetcher getImageFetcher()
	    {
	        if (mImageFetcher == null)
	        {
	            mImageFetcher = new ImageFetcher(context, 0);
	            // Fade-in is turned off, so images appear at once when loaded.
	            mImageFetcher.setImageFadeIn(false);
	            // Backs the fetcher with a cache named "thumbs" that may use a quarter of the
	            // memory allowed for caching.
	            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
	            cacheParams.setMemCacheSizePercent(0.25f);
	            mImageFetcher.addImageCache(cacheParams);
	        }
	        return mImageFetcher;
	    }

	    public static ExchangeDataService.ClickErrorListener getmClickErrorListener()
	    {
	        return mClickErrorListener;
	    }

	    /**
	     * Replaces the listener used by every later click, including clicks on feed views built
	     * before this call, because the field is read only when a click happens.
	     */
	    public static void setmClickErrorListener(ExchangeDataService.ClickErrorListener mClickErrorListener)
	    {
	        FeedViewFactory.mClickErrorListener = mClickErrorListener;
	    }
}
