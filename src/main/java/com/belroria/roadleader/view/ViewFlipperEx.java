/*
 * Shows a list of pictures in a ViewFlipper, one child per ItemDetailPic, and fetches each image
 * through the Fresco pipeline only when it becomes current. Items are queued with addImageView;
 * goFirst then optionally sorts them, builds a tagged child for each and loads the first. Swipes,
 * goNext, goPrev and goTo work out a wrapping target index, load it with doLoadView and move the
 * optional ProgressCar to the time slot holding that item's time. Decoded bitmaps return through a
 * Handler message that carries the index they were requested for, so late results are ignored. In
 * play mode, each loaded image runs a scale animation whose end advances to the next image.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ItemDetailPic;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.inter.OnFlipToFirstListener;
import com.belroria.roadleader.view.inter.OnFlipToLastListener;
import com.belroria.roadleader.view.inter.OnFlipperClickListener;
import com.belroria.roadleader.view.inter.OnImageChangedListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ViewFlipperEx extends ViewFlipper
{
	Context mContext;
	/**
	 * When false, onTouchEvent consumes touches and does nothing with them. Entering play mode
	 * sets it to false.
	 */
	public boolean mCanTouch;
	private ImageView.ScaleType mScaleType;
	LinkedList<ItemDetailPic> lstItems;
	private String TAG = ViewFlipperEx.class.getSimpleName();
	/**
	 * Message code for auto-advance. Code 200 carries a loaded bitmap.
	 */
	public static final int PLAY = 100;
	private boolean isPlay = false;
	float startX;
	OnImageChangedListener mListener;
	OnFlipToFirstListener mListenerFirst;
	OnFlipToLastListener mListenerLast;
	OnFlipperClickListener mClickListener;
	private Handler handler;
	private int pos;// 当前显示的图片位置
	private ProgressCar progressCar;

	public void setProgressCar(ProgressCar progressCar)
	{
		this.progressCar = progressCar;
	}

	public void setCanTouch(boolean b)
	{
		mCanTouch = b;
	}

	/**
	 * Written by doLoadView and read by the handler when a bitmap arrives.
	 */
	ImageView iv;

	public ViewFlipperEx(Context context)
	{
		super(context);
		initUI(context);
	}

	public ViewFlipperEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	public void initUI(Context context)
	{
		mCanTouch = true;
		mContext = context;
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case PLAY:
					{
						// With one image or none, this returns early and skips
						// super.handleMessage, which ends the play chain.
						if (getImageCount() > 1)
						{
							calNext();
						}
						else
						{
							return;
						}
					}
					break;
					case 200:
					{
						// arg1 holds the index the request was made for. If the user has since
						// moved to another image, the bitmap is dropped.
						if (msg.arg1 != pos)
							break;
						Bitmap b = (Bitmap) msg.obj;
						iv.setImageBitmap(b);

						// The play loop runs like this: the animation ends, PLAY is sent, calNext
						// loads the next image, and that image's arrival starts another animation.
						if (isPlay)
						{
							Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
							iv.startAnimation(anim);
							anim.setAnimationListener(new Animation.AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation animation)
								{

								}

								@Override
								public void onAnimationRepeat(Animation animation)
								{

								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
									handler.sendEmptyMessage(PLAY);
								}
							});
						}
					}
					break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		lstItems = new LinkedList<ItemDetailPic>();
	}

	protected void onTimePlay()
	{
		if (getImageCount() > 1)
		{
			goNext();
		}
		else
		{
			if (mListenerLast != null)
				mListenerLast.onFlipToLast();
		}
	}

	public void switchPlay(View view)
	{
		if (isPlay == false)
		{
			// When called on the handler's thread, the message is handled only after isPlay is set
			// below.
			handler.sendEmptyMessage(PLAY);
			isPlay = true;
			mCanTouch = false;
			if (view != null)
			{
				// The arrow buttons are looked up in the view that was passed in, not in this
				// flipper.
				view.findViewById(R.id.imageButtonLeft).setVisibility(View.GONE);
				view.findViewById(R.id.ImageButtonRight).setVisibility(View.GONE);
			}
		}
		else
		{
			stopPlay();
			mCanTouch = true;
			if (view != null)
			{
				view.findViewById(R.id.imageButtonLeft).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ImageButtonRight).setVisibility(View.VISIBLE);
			}
		}
	}

	public void stopPlay()
	{
		// Only queued PLAY messages are removed.
		handler.removeMessages(PLAY);
		isPlay = false;
	}

	public void setOnImageChanged(OnImageChangedListener listener)
	{
		mListener = listener;
	}

	public void setOnFlipperClickListener(OnFlipperClickListener listener)
	{
		mClickListener = listener;
	}

	public void setOnFlipToLastListener(OnFlipToLastListener listener)
	{
		mListenerLast = listener;
	}

	public void setOnFlipToFirstListener(OnFlipToFirstListener listener)
	{
		mListenerFirst = listener;
	}

	public int getImageCount()
	{
		return getChildCount();
	}

	public List<ItemDetailPic> getItems()
	{
		return lstItems;
	}

	/**
	 * Reads nPos from the displayed child's tag, as set by goFirst. Returns 0 when no child is
	 * shown.
	 */
	public int getImagePos()
	{
		int nPos = 0;
		View vw = getCurrentView();
		if (vw != null)
		{
			ItemFlipper item = (ItemFlipper) vw.getTag();
			nPos = item.nPos;
		}
		return nPos;
	}

	public void addImageView(ItemFlipper item, ImageView.ScaleType scaleType)
	{
		// The cast requires the item to be an ItemDetailPic. The scale type passed last applies to
		// every child that goFirst creates.
		lstItems.add((ItemDetailPic) item);
		mScaleType = scaleType;
	}

	public void clearList()
	{
		removeAllViews();
		lstItems.clear();
	}

	public void goLast()
	{
		int pos = getImageCount() - 1;
		goTo(pos);
	}

	/**
	 * Orders items by t as strings, descending. For example "12:00" comes before "08:00". If
	 * either t is null, the two compare as equal.
	 */
	public class TreeNodeComparator implements Comparator<ItemDetailPic>
	{
		@Override
		public int compare(ItemDetailPic o1, ItemDetailPic o2)
		{
			int i = 0;
			if(o1.t!=null&&o2.t!=null) {
				int ret = o1.t.compareTo(o2.t);
				if (ret > 0) {
					i = -1;
				} else if (ret < 0) {
					i = 1;
				}
			}
			return i;
		}
	}

	/**
	 * 初始化View
	 * 
	 */
	public void goFirst(boolean sort)
	{
		if (sort)
			Collections.sort(lstItems, new TreeNodeComparator());

		// nPos is set to the list index so getImagePos can map a child back to its item. Children
		// are appended to any already present, so clearList before rebuilding keeps children and
		// items in step.
		for (int i = 0; i < lstItems.size(); i++)
		{
			ItemFlipper item = lstItems.get(i);
			item.nPos = i;
			View vw = LayoutInflater.from(mContext).inflate(R.layout.fliper_item, null);
			ImageView iv = (ImageView) vw.findViewById(R.id.img);
			iv.setScaleType(mScaleType);
			vw.setTag(item);
			addView(vw, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		setDisplayedChild(0);
		int ret = getImagePos();
		doLoadView(ret);
	}

	public void clearViews()
	{
		removeAllViews();
	}

	/**
	 * Returning true for every event keeps the whole gesture, ACTION_UP included. Moves under 10
	 * px count as a click: down at 100 and up at 105 clicks, up at 40 calls goNext, up at 160
	 * calls goPrev.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mCanTouch == false)
			return true;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				break;
			case MotionEvent.ACTION_UP: {
				float xpos = event.getX();
				if (Math.abs(xpos - startX) < 10)
				{
					if (mClickListener != null)
						mClickListener.onFlipperClick(pos);
				}
				else
				{
					if (xpos > startX)
					{
						goPrev();
					}
					else if (xpos < startX)
					{
						goNext();
					}
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	/**
	 * pos is a child index. For a missing child, the listener gets a null item. The listener is
	 * told synchronously, before the bitmap arrives.
	 */
	public void doLoadView(int pos)
	{
		this.pos = pos;
		final View vw = getChildAt(pos);
		if (vw != null)
		{
			final ItemDetailPic item = (ItemDetailPic) vw.getTag();
			// iv tracks the most recently loaded view; a late bitmap from an earlier request is
			// dropped.
			iv = (ImageView) vw.findViewById(R.id.img);

			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(item.img_url))
					.setProgressiveRenderingEnabled(true)
					.build();


			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, mContext);

			// the decoded bitmap is handed to the UI thread via the handler
			dataSource.subscribe(new BaseBitmapDataSubscriber()
			{
				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT)
				public void onNewResultImpl(Bitmap b) {
					Message message = handler.obtainMessage();
					// The subscriber's bitmap is only valid inside this callback, so a copy is
					// sent across.
					message.obj = b != null ? b.copy(b.getConfig(), false) : null;
					// This is the method parameter captured when the request was made, not the
					// field.
					message.arg1 = pos;
					message.what = 200;
					handler.sendMessage(message);
				}

				@Override
				public void onFailureImpl(DataSource dataSource) {
				}
			}, CallerThreadExecutor.getInstance());



			if (mListener != null)
				mListener.onImageChanged(pos, false, item);
		}
		else
		{
			if (mListener != null)
				mListener.onImageChanged(pos, false, null);
		}

	}

	public void goTo(int pos)
	{
		setDisplayedChild(pos);
		// The position comes from the tag of the now-displayed child rather than from the
		// argument.
		int ret = getImagePos();
		doLoadView(ret);
	}

	public void goNext()
	{
		if (getImageCount() > 1)
		{
			// In play mode the whole flipper runs the scale animation instead of the slide
			// transitions.
			if (isPlay)
			{
				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
				startAnimation(anim);
			}
			else
			{
				setInAnimation(mContext, R.anim.in_rightleft);
				setOutAnimation(mContext, R.anim.out_rightleft);
			}

			calNext();
		}
	}

	public void goPrev()
	{
		if (getImageCount() > 1)
		{
			setInAnimation(mContext, R.anim.in_leftright);
			setOutAnimation(mContext, R.anim.out_leftright);
			calPrev();
		}
	}

	/**
	 * Wraps around: with 5 images and the current at 4, the target is 0. showNext wraps the same
	 * way, so the loaded and displayed children agree while child order matches nPos.
	 */
	public void calNext()
	{
		int count = getImageCount();
		int now = getImagePos();
		int ret = now + 1;
		if (ret >= count)
		{
			ret = 0;
		}
		includeTime(lstItems.get(ret).t);
		doLoadView(ret);
		showNext();
	}

	/**
	 * With the current at 0 and 5 images, the target is 4.
	 */
	public void calPrev()
	{
		int count = getImageCount();
		int now = getImagePos();
		int ret = now - 1;
		if (ret < 0)
		{
			ret = count - 1;
		}
		includeTime(lstItems.get(ret).t);
		doLoadView(ret);
		showPrevious();
	}

	/**
	 * Requires an item after pos. It joins the first two colon fields of each time, so "08:15:00"
	 * and "08:30:00" give "08:15-08:30".
	 */
	public String getTimeRange()
	{
		String[] s = lstItems.get(pos).t.split(":");
		String[] e = lstItems.get(pos + 1).t.split(":");
		return s[0] + ":" + s[1] + "-" + e[0] + ":" + e[1];
	}

	/**
	 * Picks the slot i where the time lies strictly between lstTime[i] and lstTime[i+1], after
	 * ":00" is appended to each. If several match, the last one wins. With slots 08:00, 09:00,
	 * 10:00 and time "09:30:00", the slot is 1, while "09:00:00" matches none and falls back to 0.
	 */
	public void includeTime(String time)
	{
		if (progressCar != null)
		{
			LinkedList<String> times = progressCar.lstTime;
			long t = DateUtil.getLong_HSM(time);
			int selectIn = 0;
			for (int i = 0; i < times.size() - 1; i++)
			{
				long s = DateUtil.getLong_HSM(times.get(i) + ":00");
				long e = DateUtil.getLong_HSM(times.get(i + 1) + ":00");
				if (t > s && t < e)
				{
					selectIn = i;
				}
			}
			progressCar.setISelect(selectIn, false);
			progressCar.invalidate();
		}
	}

	public LinkedList<ItemDetailPic> getLstItems()
	{
		return lstItems;
	}
}
