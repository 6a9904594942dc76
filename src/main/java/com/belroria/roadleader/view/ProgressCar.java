/*
 * Draws a horizontal timeline of nICount segments between nICount + 1 tick circles labelled with
 * times from lstTime, and lets the user pick one segment by touch. Segments whose time range holds
 * at least one item of the current mode get a coloured line, the selected segment is highlighted,
 * and a rounded bar carrying the strTimeNum and strTimeDes text sits over it. Touch down and move
 * map x to a segment through calXPos and setISelect, which moves the bar and reports the
 * "start-end" range to the listener; goNext and goPrev move without reporting. All sizes scale
 * with ratio, so settingSize runs before the paint is configured.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.ItemCarDetailManager;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.view.inter.Item;
import com.belroria.roadleader.view.inter.OnProgressChangedListener;

import java.util.LinkedList;

public class ProgressCar extends ImageView {

	private String TAG = "ProgressCar";
	private Context context;
	private LinkedList<Item> lstItem;
	protected Paint paint;
	
	/**
	 * Left edge of the highlight bar in px; 0 means not yet placed, and onDraw then puts it over
	 * segment 0.
	 */
	float fXPos;
	private float ratio;
	RectF rectF;
	/**
	 * Vertical offset of the track from the top, leaving room above it for the bar text.
	 */
	private float yOffset;
	private int lineX;
	private int lineY;
	private String strTimeNum = "3";
	private String strTimeDes = "分钟前";
    private boolean isPic=true;
	private int circleBig;
	int clrBlue;
	/**
	 * Index of the selected segment; onDraw skips the selection highlight when it is -1.
	 */
	int nISelect;
	int nICount;
	
	/**
	 * Tick labels in "HH:MM" form; entry i is the start of segment i and entry i + 1 its end.
	 */
	LinkedList<String> lstTime;
	private int textSize_14;
	private int textSize_16;
	private int textSize_20;
	
	public ProgressCar(Context context) {
		super(context);
		initUI(context);
	}
	
	public ProgressCar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	
	public ProgressCar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	OnProgressChangedListener listenerProgress;

	public void setProgressChangedListener(OnProgressChangedListener listener)
    {
        listenerProgress = listener;
    }
    public OnProgressChangedListener getListenerProgress() {
        return listenerProgress;
    }

    public void setItemDetailPics(LinkedList<Item> lstItem)
	{
		this.lstItem = lstItem;
	}
	
	public void initUI(Context context) {
		this.context = context;
		settingSize();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize_16);
		
		Rect rect = new Rect(0, 0, 10, 20);
		rectF = new RectF(rect);
		fXPos=0;
		
		yOffset = 18.0f * ratio;
		
		clrBlue = getResources().getColor(R.color.green_dark);
		nICount = 5;
		nISelect = 0;
		
		lstTime = new LinkedList<String>();
		// Six placeholders for the default five segments, since n segments need n + 1 boundaries.
		for (int i = 0; i < nICount + 1; i++)
            lstTime.add("00:00");
	}

	// Scales sizes against a 480x800 reference screen
	private void settingSize()
	{
		DisplayMetrics displayMetrics = RoadApplication.displayMetrics;
		float ratioWidth = displayMetrics.widthPixels / 480.0f;
		float ratioHeight = displayMetrics.heightPixels / 800.0f;
		ratio = Math.min(ratioWidth, ratioHeight);
		
		textSize_14 = (int)(14*ratio);
		textSize_16 = (int)(16*ratio);
		textSize_20 = (int)(20*ratio);
		
		lineX =(int) (20*ratio);
		lineY = (int)(5*ratio);
		circleBig = (int)(5*ratio);
	}
	
	/**
	 * e.g. with ticks 08:00 and 09:00 and nISelect 0 this returns "08:00-09:00".
	 */
	public String getTimeRange()
	{
		return lstTime.get(nISelect) + "-" + lstTime.get(nISelect + 1);
	}

	public LinkedList<String> getLstTime()
	{
		return lstTime;
	}

	// Copies the given times in reverse order and selects the last segment
	public void setTimeRange(LinkedList<String> lstTime_param)
    {
        // With six stored times, parameter index 5 goes to slot 0 and index 0 to slot 5; null
        // entries keep the old label, and selection 6 - 2 = 4 is applied without notifying the
        // listener.
        int idx_To = lstTime.size();
        for (int i = 0; i < idx_To; i++)
        {
            String str = lstTime_param.get(idx_To - i - 1);
            if(str != null)
                lstTime.set(i, str);
        }
        setISelect(idx_To - 2,false);

        invalidate();
    }
	public void setTimeString(String str_TimeNum,String str_TimeDes)
	{
		strTimeNum = str_TimeNum;
		strTimeDes = str_TimeDes;
	}
	public void drawItemCircle(Canvas canvas, int nXPos,int idx,int clrBlue)
	{
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(clrBlue);
		paint.setStrokeWidth(circleBig);
		// The radius is a fixed 5 px while the stroke width scales, and the white outline drawn
		// last rings the coloured disc.
		canvas.drawCircle(nXPos, lineY + yOffset, 5, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1*ratio);
		paint.setTextSize(textSize_14);
		// The label sits centred under its tick because the paint aligns text to the centre.
		canvas.drawText(lstTime.get(idx), nXPos, 25*ratio + yOffset, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2*ratio);
		canvas.drawCircle(nXPos, lineY + yOffset, 5, paint);
	}
	
	public void drawItemLineItem(Canvas canvas, int fXPos, int fXPos_Right,int clrBlue)
	{
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(clrBlue);
		paint.setStrokeWidth(5*ratio);
		canvas.drawLine(fXPos, lineY + yOffset, fXPos_Right, lineY + yOffset, paint);
	}
	
	// Counts items inside (s, e) that match the current mode: type 1 for pictures, type 2 otherwise
	public int includeImg(long s, long e)
	{
		int count = 0;
		
		for (Item anLstItem : lstItem)
		{
			// Each item is cast to ItemCarRaw; times are compared strictly, so an item exactly on
			// a tick counts for neither neighbouring segment.
			ItemCarDetailManager.ItemCarRaw item = (ItemCarDetailManager.ItemCarRaw) anLstItem;
			long time = DateUtil.getLong_HSM(item.strTime);
			if(time>s&&time<e){
				
		    if(item.nRT==1&&isPic) count++;	
			if(item.nRT==2&&!isPic) count++;			
			}

		}

		return count;		
	}
    public void changeMode(boolean isPic){
    	this.isPic=isPic;
    	
    }
	@Override
	protected void onDraw(Canvas canvas) {
		int nWidth = getWidth();
		int nHeight = getHeight();
		
		drawItemLineItem(canvas, lineX, nWidth - lineX, Color.GRAY);
		
		// Integer division, e.g. width 520 and lineX 20 give (520 - 40) / 5 = 96 px per segment.
		int nWidth_Item = (nWidth - 2 * lineX) / (nICount);
		for (int i = 0; i < (nICount + 1); i++) {
			int nXPos = lineX + i * nWidth_Item;
			
			drawItemCircle(canvas, nXPos, i,Color.GRAY);
		}
		
		if (fXPos == 0.0)
			fXPos = lineX + 10;
		
		String s;
		String e;
		
		for (int i = 0; i < (lstTime.size()-1); i++) {
			if(lstItem!=null){
			// Ticks become "HH:MM:00" so DateUtil.getLong_HSM puts them on the same scale as the
			// item times.
			s=lstTime.get(i)+":00";
			e=lstTime.get(i+1)+":00";
			s=DateUtil.getLong_HSM(s)+"";
			e=DateUtil.getLong_HSM(e)+"";
			
			int size=includeImg(Long.parseLong(s),Long.parseLong(e));
			if(size<=0){
				continue;
			}
		
			int nXPos = lineX + i * nWidth_Item;
			drawItemLineItem(canvas, nXPos + circleBig, nXPos + nWidth_Item - circleBig,
					clrBlue);}
			
		}
		
		// Drawn after the grey ticks and coloured segments so the selection lies on top.
		if (nISelect != -1) 
		{
			int nXPos = lineX + nISelect * nWidth_Item;
			drawItemLineItem(canvas, nXPos, nXPos + nWidth_Item, clrBlue);
			drawItemCircle(canvas, nXPos, nISelect,clrBlue);
			drawItemCircle(canvas, nXPos + nWidth_Item, nISelect+1,clrBlue);
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(clrBlue);
		
		float blueBar_startY = yOffset - 1*ratio;
		float blueBar_endY = yOffset + 20;
		// Starting 10 px inside the segment and being 20 px shorter centres the bar, e.g. a 96 px
		// segment starting at 212 gives a bar from 222 to 298.
		rectF.set(fXPos, blueBar_startY, fXPos + (float)nWidth_Item-20, blueBar_endY);
		canvas.drawRoundRect(rectF, lineY, lineY, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize_14);
		paint.setTypeface(Typeface.DEFAULT);
		
		canvas.drawText(strTimeDes, rectF.centerX() + 5, -3*ratio + yOffset, paint);
		
		float wa = paint.measureText(strTimeDes);
		
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize_20);
		paint.setTypeface(Typeface.DEFAULT_BOLD); 
		float wb = paint.measureText(strTimeNum);
		
		// With centre-aligned text the number sits just left of the description, their centres
		// wa/2 + wb/2 apart, so both read as one line.
		canvas.drawText(strTimeNum, rectF.centerX() + 5 - wa / 2 - wb / 2, -3*ratio + yOffset, paint);
		
		float cxpos = fXPos + (nWidth_Item - 20) / 2;
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2*ratio);
		// Three white vertical strokes 8 px apart at the bar's middle.
		for (int i = -1; i < 2; i++)
			canvas.drawLine(cxpos + i * 8, blueBar_startY+2*ratio, cxpos + i * 8, blueBar_endY-2*ratio,
					paint);
		
		super.onDraw(canvas);
	}
	
	public void calXPos(float xpos) {
		int nWidth = getWidth();
		int nWidth_Item = (nWidth - 2 * lineX) / nICount;
		// e.g. x = 250 with lineX 20 and 96 px segments gives (250 - 20) / 96 = 2; the check keeps
		// the index below nICount and skips repeat notifications for the same segment.
		int xtab = (int) ((xpos - lineX ) / nWidth_Item);
		if(xtab < nICount && xtab != nISelect)
			setISelect(xtab,true);
	}

	public void setICount(int nI)
	{
		nICount = nI;
	}
	
	public void setISelect(int nI,boolean isUserTouch)
	{
		int nWidth = getWidth();
		int nWidth_Item = (nWidth - 2 * lineX) / nICount;
		nISelect = nI;
		// Same 10 px inset as the default fXPos in onDraw, so the bar lines up with its segment.
		fXPos = lineX + 10 + nISelect * nWidth_Item;
		if(listenerProgress != null && isUserTouch == true)
		{
			listenerProgress.onProgressChanged(getTimeRange());
		}
	}
	
	public void goNext()
	{
		int nI = nISelect + 1;
		// Wraps from the last segment to 0; goPrev wraps 0 to nICount - 1.
		if(nI>=nICount) nI = 0;
		
		setISelect(nI, false);

		invalidate();
	}
	
	public void goPrev()
	{
		int nI = nISelect - 1;
		if(nI<0) nI = nICount - 1;
		setISelect(nI, false);
		
		invalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float nXPos = event.getX();

		Log.i("onTouchEvent", "=================xxxxxxxxxxxx");

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
		calXPos(nXPos);
        	
			invalidate();
		}
			break;
		case MotionEvent.ACTION_DOWN: 
		{
			calXPos(nXPos);
			    invalidate();

		}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}
}
