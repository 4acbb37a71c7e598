package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

import com.talrinor.wepay.R;

/**
 * The EditText's own text is transparent. onDraw repaints it one character at a time, evenly
 * spaced, and draws an optional title on the left taken from the view tag.
 */
public class CPMsgHintInput extends CPEditText {

	/** Draw show the msg Text*/
	private Paint paint = null;
	
	/** titleText shown on the left of the edittext */
	private String titleText = null;
	
	private ForegroundColorSpan hintColorSpan = null;
	
	/**
	 * Instantiates a new cP msg hint input.
	 *
	 * @param context the context
	 */
	public CPMsgHintInput(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Instantiates a new cP msg hint input.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public CPMsgHintInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected void init() {
		paint = new Paint();
		// Text size must be set before setTitleText, because the left padding comes from
		// measureText.
		paint.setTextSize(getTextSize());
		
		/*
		 * 将设置的Tag当成Title说明的文字
		 */
		titleText = (String) getTag();
		setTitleText(titleText);
		
		/*
		 * 字体大小
		 */
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getTextSize());
		paint.setFakeBoldText(true);
		
		setTextColor(getContext().getResources().getColor(R.color.wepay_txt_main));
		// The 1.9 scale widens the invisible text layout. setHint cancels it for the hint with a
		// 1/1.9 ScaleXSpan.
		setTextScaleX(1.9f);
		
		addTextChangedListener(hintWatcher);
	}
	
	private TextWatcher hintWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable;
			if (null != (editable = getText()) && editable instanceof Spannable) {
				if (null == hintColorSpan) {
					hintColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(android.R.color.transparent));
				}
				editable.removeSpan(hintColorSpan);
				// The span is removed and re-added so that one span always covers the whole
				// current text.
				editable.setSpan(hintColorSpan, 0, editable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Sets the hint. The span of hint text is set by this method.
	 *
	 * @param hint the hint text
	 * @param subHint the subhint of the hint text
	 */
	public void setHint(String hint, String subHint) {
		/*
		 * 设置Hint的Span信息
		 * 1、缩放 2、字体
		 */
//		main text
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(hint)){
			SpannableStringBuilder mainSpannableStringBuilder = new SpannableStringBuilder(hint);
			// Scales the hint back to normal width, for example 1 / 1.9 ≈ 0.53.
			mainSpannableStringBuilder.setSpan(
					new ScaleXSpan(1.0f / getTextScaleX()), 0, mainSpannableStringBuilder.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			mainSpannableStringBuilder.setSpan(new TypefaceSpan("default"), 0, mainSpannableStringBuilder.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(mainSpannableStringBuilder);
		}
//		sub text
		if(!TextUtils.isEmpty(subHint)){
			SpannableStringBuilder subSpannableStringBuilder = new SpannableStringBuilder(subHint);
			subSpannableStringBuilder.setSpan(
					new ScaleXSpan(1.0f / getTextScaleX()), 0, subSpannableStringBuilder.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The sub hint is drawn at 80% of the main hint size.
			subSpannableStringBuilder.setSpan(new RelativeSizeSpan(0.8f), 0, subSpannableStringBuilder.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			subSpannableStringBuilder.setSpan(new TypefaceSpan("default"), 0, subSpannableStringBuilder.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(subSpannableStringBuilder);
		
		}
		setHint(spannableStringBuilder);

	}
	
	@Override
	public void setTextColor(int color) {
		// The view's text always stays transparent; the requested color goes to the paint. The
		// title and the input therefore share one color.
		super.setTextColor(getContext().getResources().getColor(android.R.color.transparent));
		/*
		 * 文字本身设为透明，实际颜色交给paint，在onDraw中绘制
		 */
		if (paint == null) {
			paint = new Paint();
		}
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Sets the title text.
	 *
	 * @param titleText the new title text
	 */
	public void setTitleText(String titleText) {
		if(TextUtils.isEmpty(titleText)){
			return;
		}
		this.titleText = titleText;
		// Left padding is the title width plus 25 px on each side. Example: a 100 px title gives
		// 150. The title itself is drawn at x = 20.
		int width = (int) paint.measureText(titleText) + 25 * 2;
		setPadding(width, getCompoundPaddingTop(), getCompoundPaddingRight(), getCompoundPaddingBottom());
		invalidate();
	}

	/**
	 * Change the title text's color.
	 *
	 * @param color the color of the title text
	 */
	public void setTitleTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/*
		 * 绘制说明性文字
		 */
		float x;
		float y;
		
		if (!TextUtils.isEmpty(titleText)) {
			x = 20;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// This baseline centres the text vertically in the view.
			y = getHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2;
			canvas.drawText(titleText, x, y, paint);
		}
		
		/*
		 * 绘制输入的内容
		 * 各个文字之间的间隔是一样的
		 */
		String text = getText().toString();
		if (!TextUtils.isEmpty(text)) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			y = getHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2;
			
			// With a title the input starts after the left padding that setTitleText reserved.
			float firstLeftPadding = TextUtils.isEmpty(titleText) ? 0 : getPaddingLeft();
			float scaledTextWidth = measureScaledWidth(getText().toString(), getTextScaleX());
			float unScaledTextWidth = measureScaledWidth(getText().toString(), 1);
			
			int length = text.length();
			
			for (int i = 0; i < length; i++) {
				// Each character is centred in a slot of scaledTextWidth / length. Example: 4
				// chars, scaled 200, unscaled 80 put char 0 at 25 − 10 = 15.
				canvas.drawText(String.valueOf(text.charAt(i)), (float)(firstLeftPadding + scaledTextWidth / length * (i + 0.5) - unScaledTextWidth / length / 2), y, paint);
			}
		}
	}
	
	
	/**
	 * 按首字符宽度估算文字在给定缩放下的总宽度
	 *
	 * @param text the text
	 * @param testScaleX the test scale x
	 * @return the float
	 */
	private float measureScaledWidth(String text, float testScaleX) {
		// Estimates width as first-character width times length, with scale applied through text
		// size. Text must be non-empty, or substring throws.
		Paint tmpPaint = new Paint();
		tmpPaint.setTextSize(getTextSize() * testScaleX);
		return tmpPaint.measureText(text.substring(0, 1)) * text.length();
	}
}
